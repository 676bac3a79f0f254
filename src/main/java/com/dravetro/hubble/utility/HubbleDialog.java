/*
 * Keeps one shared indeterminate progress dialog in a static field. newDialog builds and
 * configures it once, getDialog returns it or null, and emptyDialog dismisses and forgets it so
 * the next newDialog builds a fresh one.
 */
package com.dravetro.hubble.utility;

import android.app.ProgressDialog;
import android.content.Context;

import com.dravetro.hubble.R;

/**
 * Klasa za kreiranje dijaloga.
 * Implementira Singleton design pattern.
 * */
public class HubbleDialog extends ProgressDialog {

    private static HubbleDialog instance;

    public HubbleDialog(Context context) {
        super(context);
    }

    public static HubbleDialog getDialog() {
        return instance;
    }

    /**
     * Zatvaranje i brisanje dijaloga.
     */
    public static void emptyDialog() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * Kreiranje dijaloga ako jos ne postoji.
     */
    public static HubbleDialog newDialog(Context ctx) {
        // If a dialog already exists, the passed context is ignored and the existing dialog, tied
        // to its original context, is returned.
        if (instance == null) {
            instance = new HubbleDialog(ctx);
            instance.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            instance.setIndeterminate(true);
            instance.setCancelable(false);
            instance.setMessage(ctx.getString(R.string.dialog_progress));
        }
        return instance;
    }

}
