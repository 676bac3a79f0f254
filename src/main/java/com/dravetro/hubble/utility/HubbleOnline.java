/*
 * Reports network availability using the ConnectivityManager fetched once at construction.
 */
package com.dravetro.hubble.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Klasa za proveru konekcije sa mrezom.
 * */
public class HubbleOnline {
    private ConnectivityManager cm;


    public HubbleOnline(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Vraca boolean koji oznacava da li je Android pametni mobilni uredjaj konektovan na mrezu ili nije.
     */
    public boolean isOnline() {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false, and a network that is
        // still connecting already counts as online.
        return (info != null && info.isConnectedOrConnecting());
    }
}
