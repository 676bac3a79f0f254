/*
 * Sends named events to Firebase Analytics using the application instance from HubbleApp, so
 * callers need no Context. The constants are the event names passed to logEvent.
 */
package com.dravetro.hubble.utility;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravetro.hubble.HubbleApp;

/**
 * Klasa za komuniciranje sa Firebase Analytics Event pracenjem.
 * */
public class HubbleAnalytics {
    public static final String DID_ENTER_MAIN_MENU = "DidEnterMainMenu";
    public static final String DID_ENTER_GALLERY = "DidEnterGallery";
    public static final String DID_ENTER_GALLERY_IMAGES = "DidEnterGalleryImages";
    public static final String DID_ENTER_NEWS = "DidEnterNews";
    public static final String DID_ENTER_NEWS_DETAILS = "DidEnterNewsDetails";
    public static final String DID_ENTER_INFO = "DidEnterInfo";
    public static final String DID_ENTER_APOD = "DidEnterAPOD";
    public static final String DID_ENTER_APOD_IMAGES = "DidEnterAPODImages";
    public static final String DID_SWIPE_GALLERY_IMAGES = "DidSwipeGalleryImages";

    public static void logEvent(String eventName) {
        // Events are logged with null parameters, so only the name is sent. The FirebaseAnalytics
        // instance is looked up on every call rather than kept.
        FirebaseAnalytics.getInstance(HubbleApp.getInstance()).logEvent(eventName, null);
    }
}
