/*
 * Static helpers that show and dismiss HubbleDialogFragment dialogs through the support
 * FragmentManager of the given context, which must be a FragmentActivity or the cast fails. Each
 * dialog is tagged with the decimal string of its string resource id, so a lookup by tag finds the
 * dialog an earlier show call added. Both dismiss helpers also call HubbleRotation.enableRotation.
 */
package com.dravetro.hubble.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.HubbleDialogFragment;

/**
 * Utility klasa sa statickim metodama zaduzena za rad sa dijalozima.
 *
 * */
public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * Display dijaloga.
     */
    public static void showProgresDialog(Context context) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A progress dialog that is already showing is dismissed first, so only one dialog with
        // this tag stays visible.
        DialogFragment dialFrag = (DialogFragment) fm.findFragmentByTag(""+R.string.dialog_progress);
        if (dialFrag != null) {
            dialFrag.dismiss();
        }
        DialogFragment dialog = HubbleDialogFragment.newInstance(R.string.dialog_progress);
        dialog.show(ft, ""+R.string.dialog_progress);
    }

    /**
     * Dismisovanje progress dijaloga.
     */
    public static void dismissProgressDialog(Context context) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        DialogFragment dialFrag = (DialogFragment) fm.findFragmentByTag(""+R.string.dialog_progress);
        if (dialFrag != null) {
            dialFrag.dismiss();
        }
        // This runs even when no dialog was found, so the rotation call always happens.
        HubbleRotation.enableRotation((Activity) context);
    }

    /**
     * Dismisovanje wallpaper progress dijaloga.
     */
    public static void dismissWallpaperProgressDialog(Context context) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        // This looks up the wallpaper progress tag, which differs from the tag that
        // showProgresDialog uses.
        DialogFragment dialFrag = (DialogFragment) fm.findFragmentByTag(""+R.string.dialog_progress_wallpaper);
        if (dialFrag != null) {
            dialFrag.dismiss();
        }
        HubbleRotation.enableRotation((Activity) context);
    }

    /**
     * Prikaz novog dijaloga, prethodni sa istim tagom se uklanja.
     */
    public static void showNewDialog(Context context, int title_id) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prevFrag = fm.findFragmentByTag(""+title_id);
        if (prevFrag != null) {
            // The removal and the show share one transaction, which show commits, so the old and
            // new dialogs are not both added under the same tag.
            ft.remove(prevFrag);
        }
        DialogFragment newFragment = HubbleDialogFragment.newInstance(title_id);
        newFragment.show(ft, ""+title_id);
        Log.i(TAG, "U showOdaberiGradDialog " + newFragment.getTag());
    }
}
