/*
 * Shares a link as plain text through the system's chooser.
 */
package com.dravetro.hubble.utility;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    public static void shareUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }
}
