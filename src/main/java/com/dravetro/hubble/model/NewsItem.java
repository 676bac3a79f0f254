/*
 * One news story: title, link to its page, description, publication date, picture URL and, once
 * downloaded, the page itself. Every field starts empty, as not every source fills them all.
 */
package com.dravetro.hubble.model;

public class NewsItem {
    private String title = "";
    private String link = "";
    private String description = "";
    private String pubDate = "";
    private String imageUrl = "";
    private String webpage = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebpage() {
        return webpage;
    }

    public void setWebpage(String webpage) {
        this.webpage = webpage;
    }
}
