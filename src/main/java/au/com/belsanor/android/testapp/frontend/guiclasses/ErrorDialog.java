package au.com.belsanor.android.testapp.frontend.guiclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialog {
	/**
	 * Pressing OK dismisses the dialog and finishes the given activity.
	 */
	public void displayServerError(final Activity activity){
		customErrorDialog(activity, "Server Error", "Sorry, we couldn't handle your request right now. Please try again later", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
	}
	
	/**
	 * Generates an AlertDialog using a custom message and a custom title.
	 * @param drawContext - The context in which to draw the Dialog on.
	 * @param dlgTitle - The Dialog title(With custom Text).
	 * @param dlgMsg - The Dialog message(With custom Text).
	 * @param okListener - The OK button's onClickListener
	 * @return - The AlertDialog, representation of the Dialog.
	 */
	public AlertDialog customErrorDialog(Context drawContext, String dlgTitle, String dlgMsg, DialogInterface.OnClickListener okListener) {
		// Returns null if building or showing fails, for example when the context can no longer
		// show windows; callers must check for null before using the dialog.
		AlertDialog dialog;
		try {
			dialog = new AlertDialog.Builder(drawContext).create();
			dialog.setTitle(dlgTitle);
			dialog.setMessage(dlgMsg);
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", okListener);
			dialog.show();
		} catch (Exception ex) {
			dialog = null;
		}
		return dialog;
	}
}
