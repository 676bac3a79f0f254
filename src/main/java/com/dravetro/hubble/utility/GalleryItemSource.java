/*
 * Holds the gallery item list and the index of the currently shown gallery image, shared
 * process-wide through the single enum constant.
 */
package com.dravetro.hubble.utility;

import com.dravetro.hubble.model.GalleryItem;

import java.util.ArrayList;

/**
 * Implementacija Singleton design pattern.
 * Drzi listu GalleryItem i indeks trenutne slike iz galerije (galleryItemIndex).
 * */
public enum GalleryItemSource {
    INSTANCE;

    private int galleryItemIndex;
    private ArrayList<GalleryItem> galleryItemList;

    /**
     * The list is created lazily on first call, and every caller gets that same instance.
     */
    public ArrayList<GalleryItem> getItemList() {
        if (galleryItemList == null) {
            galleryItemList = new ArrayList<>();
        }
        return galleryItemList;
    }

    public int getItemIndex() {
        return galleryItemIndex;
    }

    public void setItemIndex(int galleryItemIndex) {
        this.galleryItemIndex = galleryItemIndex;
    }
}
