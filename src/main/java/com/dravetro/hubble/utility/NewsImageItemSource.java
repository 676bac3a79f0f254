package com.dravetro.hubble.utility;

import com.dravetro.hubble.model.NewsImageItem;

import java.util.ArrayList;
import java.util.List;

public enum NewsImageItemSource {
    INSTANCE;

    private List<NewsImageItem> newsImageItemList;

    /**
     * Created lazily so callers never get null.
     */
    public List<NewsImageItem> getNewsImageItemList() {
        if (newsImageItemList == null) {
            newsImageItemList = new ArrayList<>();
        }
        return newsImageItemList;
    }

    public void setNewsImageItemList(List<NewsImageItem> item) {
        if (newsImageItemList != null && newsImageItemList != item) {
            // The old list is cleared before being replaced, so any holder of the previous
            // reference sees it empty; the same list given again stays as it is.
            newsImageItemList.clear();
        }
        newsImageItemList = item;
    }

}
