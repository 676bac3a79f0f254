/*
 * One gallery picture: title, picture URL, short description, description, link to its page,
 * and the gallery page and position it came from.
 */
package com.dravetro.hubble.model;

/**
 * The strings start as "", so an item built with no arguments never returns null from its getters;
 * the seven-argument constructor stores whatever it is given, null included.
 */
public class GalleryItem {
    private String title = "";
    private String imageUrl = "";
    private String shortDescription = "";
    private String description = "";
    private String link = "";
    /**
     * page and position are 0 unless a constructor or setter gives them.
     */
    private int page;
    private int position;

    public GalleryItem() {
    }

    public GalleryItem(String title, String imageUrl, String shortDescription, String description,
                       String link, int page, int position) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.shortDescription = shortDescription;
        this.description = description;
        this.link = link;
        this.page = page;
        this.position = position;
    }

    /**
     * Copies all seven fields. The strings are immutable, so later setter calls on either item
     * leave the other unchanged.
     */
    public GalleryItem(GalleryItem item) {
        this(item.title, item.imageUrl, item.shortDescription, item.description, item.link,
                item.page, item.position);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * description has no setter; only the constructors set it.
     */
    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
