/*
 * Holds one Astronomy Picture of the Day entry as six immutable strings and builds one from a NASA
 * APOD JSON object. fromJson also derives the entry's page link from its date.
 */
package com.dravetro.hubble.model;

import org.json.JSONException;
import org.json.JSONObject;

public class APODItem {
    /**
     * The page link is this prefix, then the date as six digits, then ".html".
     */
    public static final String APOD_LINK_PREFIX = "https://apod.nasa.gov/apod/ap";

    private final String date;
    private final String explanation;
    private final String imageUrl;
    private final String title;
    private final String thumbUrl;
    private final String linkUrl;

    /**
     * Stores the values exactly as given, with no checks, so any field may be null when built
     * directly.
     */
    public APODItem(String date, String explanation, String imageUrl, String title, String thumbUrl, String linkUrl) {
        this.date = date;
        this.explanation = explanation;
        this.imageUrl = imageUrl;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.linkUrl = linkUrl;
    }
//Konstruktor za kopiranje
    public APODItem(APODItem apodItem){
        this.date = apodItem.date;
        this.explanation = apodItem.explanation;
        this.imageUrl = apodItem.imageUrl;
        this.title = apodItem.title;
        this.thumbUrl = apodItem.thumbUrl;
        this.linkUrl = apodItem.linkUrl;
    }
    public String getDate() {
        return date;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
    /**
     * The JSON "hdurl" becomes imageUrl and "url" becomes thumbUrl. A missing key yields an empty
     * string rather than an exception.
     */
    public static APODItem fromJson(JSONObject json) throws JSONException {
        // Extract data fields
        String date = json.optString("date", "");
        String explanation = json.optString("explanation", "");
        String imageUrl = json.optString("hdurl", "");
        String title = json.optString("title", "");
        String thumbUrl = json.optString("url", "");

        // Generate the link based on the date
        String formattedDate = date.replaceAll("-", "");
        // Removing the hyphens from a "YYYY-MM-DD" date leaves eight digits, and substring(2)
        // drops the first two, leaving "YYMMDD". If the date is missing, its empty default makes
        // substring(2) throw StringIndexOutOfBoundsException, which is not a JSONException.
        String linkUrl = APOD_LINK_PREFIX + formattedDate.substring(2) + ".html";

        // Create and return an APODItem instance
        return new APODItem(date, explanation, imageUrl, title, thumbUrl, linkUrl);
    }
}
