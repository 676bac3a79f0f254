/*
 * Locks the screen orientation while a download or slide show runs, and frees it afterwards.
 */
package com.dravetro.hubble.utility;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class HubbleRotation {

    public static void disableRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void enableRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
