/*
 * Both builders create an AlertDialog with a message and one positive button labeled with the
 * confirm string, and show it at once. Neither returns the dialog, so callers cannot dismiss it
 * later.
 */
package com.ixvonia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvonia.R;

/**
 * The app's message dialogs: a message with one confirm button, or a message whose confirm
 * finishes the activity that shows it.
 */
public class DialogGroup {

	/**
	 * Cancelable by default, so back also closes it without running the listener.
	 */
	public static void oneBtnDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
		.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * context must be an Activity; it is finished on confirm.
	 */
	public static void activityFinish(final Context context, String message) {
		// Not cancelable, so back cannot close it and the activity ends only through the button.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
		.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the activity finishes so its window does not
				// outlive the activity.
				dialog.dismiss();
				((Activity) context).finish();
			}
		}).show();
	}
}
