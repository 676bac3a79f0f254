/*
 * Builds one of several dialogs, chosen by the string resource id stored as "title" in the
 * arguments; the same id also becomes the dialog's title or message. The slideshow direction and
 * delay dialogs read the current setting from the hosting HubbleGalleryImages activity, track the
 * tapped choice in the static pomInt, and write it back only when OK is pressed. The two progress
 * dialogs are spinners that the user cannot dismiss. The ad dialog records the user's answer in
 * shared preferences before closing, and an unrecognised id yields no dialog.
 */
package com.dravetro.hubble.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleMainMenu;

public class HubbleDialogFragment extends DialogFragment {
	
	private static final String TAG = "HubbleDialogFragment";
	/**
	 * Static, so every instance and both slideshow dialogs share this one pending choice; each
	 * slideshow dialog overwrites it with the activity's current value when it is created.
	 */
	private static int pomInt;

	/**
	 * Instances must be made here, because onCreateDialog reads the title from the arguments and
	 * getArguments() would otherwise be null.
	 */
	public static HubbleDialogFragment newInstance(int title) {
	
		HubbleDialogFragment frag = new HubbleDialogFragment();
	
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);

		pomInt = 0;
		
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		int title = getArguments().getInt("title");
		
		// Title ids are compared as plain ints, so each branch handles exactly one resource id.
		if (title == R.string.dialog_no_internet) {
			
			return new AlertDialog.Builder(getActivity())
			
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(title)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int which) {
								
								// OK closes the whole host activity, not only the dialog.
								getActivity().finish();
								
							}
						}).create();
			
		} else if (title == R.string.dialog_slide_direction) {
			
			// The cast needs the host to be HubbleGalleryImages or it throws ClassCastException;
			// the value is used as the checked index, so it must be a valid position in the
			// direction array.
			pomInt = ((com.dravetro.hubble.activities.HubbleGalleryImages) 
					getActivity()).getSlideShowDirection();
			
			return new AlertDialog.Builder(getActivity())
				
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(title)
				.setSingleChoiceItems(R.array.slideshow_direction_list_preference, pomInt, 
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int which) {
								
								// A tap only records the choice; nothing is applied until the
								// positive button runs.
								pomInt = which;

								Log.i(TAG, "U dialog slide show direction clicked: " + which);
							}
						})
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							
							// Applies whatever pomInt holds at this moment, which is the last
							// tapped row or, with no tap, the value read at creation.
							public void onClick(DialogInterface dialog, int which) {
								
								((com.dravetro.hubble.activities.HubbleGalleryImages) 
										getActivity()).setSlideShowDirection(pomInt);

								Log.i(TAG, "U dialog slide show direction clicked OK: " + pomInt);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							
							// Cancel applies nothing; the next dialog re-reads the activity's
							// setting, so a discarded tap is not carried over.
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();
	
		} else if (title == R.string.dialog_slide_delay) {
			
			// Same pattern as the direction dialog, with the current delay serving as the checked
			// index into the delay array.
			pomInt = ((com.dravetro.hubble.activities.HubbleGalleryImages) 
					getActivity()).getSlideShowDelay();
			
			return new AlertDialog.Builder(getActivity())
			
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(title)
			.setSingleChoiceItems(R.array.slideshow_delay_list_preference, pomInt, 
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog,
								int which) {
							
							pomInt= which;
						}
					})
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							((com.dravetro.hubble.activities.HubbleGalleryImages) 
									getActivity()).setSlideShowDelay(pomInt);
							
						}
					})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
			
		} else if (title == R.string.dialog_progress) {
			
			// Not cancelable, so the back key will not close it; the code that shows it must
			// dismiss it when the work ends.
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(com.dravetro.hubble.R.string.dialog_progress));

			return dialog;
		
		} else if (title == R.string.dialog_progress_wallpaper) {
			
			// Identical to the progress branch above except for the message text.
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(com.dravetro.hubble.R.string.dialog_progress_wallpaper));

			return dialog;

		} else if (title == R.string.dialog_space_memory_ad) {
			
			final Dialog adDialog = new Dialog(getActivity());
			// Window features must be requested before setContentView, so this order cannot be
			// swapped.
			adDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			adDialog.setContentView(R.layout.space_memory_ad);
			adDialog.setTitle("Space Memory");
			// With cancel disabled, only the two buttons below can close this dialog.
			adDialog.setCancelable(false);
			adDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.space_memory_icon);
			
			Button later = adDialog.findViewById(R.id.ad_later_btn);
			later.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Log.i(TAG, "Later clicked");
					
					adDialog.dismiss();
					
					// Stores the moment the user deferred, in milliseconds since the epoch;
					// commit() writes the change synchronously.
					SharedPreferences settings = getActivity().getSharedPreferences(HubbleMainMenu.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong("later_time", System.currentTimeMillis());
					// Commit the edits!
					editor.commit();
				}
			});

			Button checkNow = adDialog.findViewById(R.id.ad_now_btn);
			checkNow.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Log.i(TAG, "Check now clicked");
					
					// The flag is saved before the dialog closes and the store is opened, so it is
					// recorded even if no app can handle the link.
					SharedPreferences settings = getActivity().getSharedPreferences(HubbleMainMenu.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("check_clicked", true);
					// Commit the edits!
					editor.commit();
					
					adDialog.dismiss();
					
					// Go to Space Memory on Play Store
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.dravetro.memory"));
					// If no installed app handles the market link, the exception is swallowed and
					// the tap simply closes the dialog.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException exc) {
					}
				}
			});
			
			return adDialog;
			
		}
		// Any title id not matched above produces no dialog.
		return null;
	}
}
