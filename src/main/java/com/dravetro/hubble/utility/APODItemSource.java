/*
 * Holds the APOD item list and the index of the current item, shared process-wide through the
 * single enum constant.
 */
package com.dravetro.hubble.utility;

import com.dravetro.hubble.model.APODItem;

import java.util.ArrayList;

/**
 * Implementacija Singleton design pattern.
 * Drzi listu APODItem i index trenutnog APOD-a.
 * */
public enum APODItemSource {
    INSTANCE;

    private int apodItemIndex;
    private ArrayList<APODItem> apodItemList;

    /**
     * The list is created on first call and the same instance is returned afterwards.
     */
    public ArrayList<APODItem> getItemList() {
        if (apodItemList == null) {
            apodItemList = new ArrayList<>();
        }
        return apodItemList;
    }

    public int getItemIndex() {
        return apodItemIndex;
    }

    public void setItemIndex(int apodItemIndex) {
        this.apodItemIndex = apodItemIndex;
    }
}
