/*
 * Keeps one shared, mutable list of news items plus a current position into it. Setting or reading
 * the position turns a negative value into zero, and getItemByIndex returns the item at that
 * position.
 */
package com.dravetro.hubble.utility;

import java.util.ArrayList;
import java.util.List;

public enum NewsItemSource {
    INSTANCE;

    private List<Object> newsItemList;
    private int newsItemIndex;

    public List<Object> getItemList() {
        if (newsItemList == null) {
            newsItemList = new ArrayList<>();
        }
        return newsItemList;
    }

    public int getItemIndex() {
        if (newsItemIndex < 0) {
            newsItemIndex = 0;
        }
        return newsItemIndex;
    }

    public void setItemIndex(int newsItemIndex) {
        if (newsItemIndex < 0) {
            newsItemIndex = 0;
        }
        this.newsItemIndex = newsItemIndex;
    }

    public Object getItemByIndex() {
        // Only getItemList creates the list, so this returns null until it has been called; an
        // index of 3 with three items also yields null.
        if (newsItemList != null && newsItemList.size() > newsItemIndex) {
            return newsItemList.get(newsItemIndex);
        } else {
            return null;
        }
    }
}
