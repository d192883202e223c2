/*
 * Shows a two-button dialog built from its argument Bundle and reports the choice to the fragment
 * tagged "MANAGER". createDialog packs the tag, title, message and button labels into the
 * arguments. onCreateDialog reads them back and keeps the tag in mTag. It then wires each button
 * to send a DIALOG_SELECT event carrying that tag and 1 for the positive button or 0 for the
 * negative one, which getSelectOK turns back into a boolean.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;

public class YesNoDialogDialog extends DialogFragment {
	protected static final String TEXT_TITLE = "title";
	protected static final String TEXT_MESSAGE = "message";
	protected static final String TEXT_TAG = "tag";
	protected static final String TEXT_OK = "ok";
	protected static final String TEXT_NG = "ng";
	
	/**
	 * Both button handlers pass this as the event key so the receiver can tell which dialog
	 * answered; it stays null when the dialog has no arguments.
	 */
	protected String mTag;


	/**
	 * onCreateDialog()
	 * 
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = "";
		String message = "";
		String ok = "";
		String ng = "";
		Bundle args = getArguments();
		// The defaults apply only when arguments exist; with none, the labels stay empty strings.
		// Bundle.getString returns the default for a stored null too, so a null label given to
		// createDialog becomes "OK" or "NG".
		if (args != null && !args.isEmpty()) {
			title = args.getString(TEXT_TITLE, "");
			message = args.getString(TEXT_MESSAGE, "");
			mTag = args.getString(TEXT_TAG, "");
			ok = args.getString(TEXT_OK, "OK");
			ng = args.getString(TEXT_NG, "NG");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
        	   // The manager is looked up at click time, so if no "MANAGER" fragment is attached
        	   // the choice is dropped.
        	   CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
        	   if (fragment != null) {
        	       	fragment.sendEvent(CardEvent.DIALOG_SELECT, mTag, 1);
        	   }
           }
       });
		builder.setNegativeButton(ng, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
        	   CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
        	   if (fragment != null) {
        	       	fragment.sendEvent(CardEvent.DIALOG_SELECT, mTag, 0);
        	   }
           }
       });
		return builder.create();
	}

	/**
	 * The result is true only for an Integer equal to 1, the value the positive button sends;
	 * null, 0 and any non-Integer give false.
	 */
	public static boolean getSelectOK(Object result) {
		return result != null && result instanceof Integer && ((Integer)result).intValue() == 1;
	}

	public static YesNoDialogDialog createDialog(String tag, String title, String message, String ok, String ng) {
		YesNoDialogDialog dialog = new YesNoDialogDialog();
		Bundle args = new Bundle();
		args.putString(TEXT_TITLE, title);
		args.putString(TEXT_MESSAGE, message);
		args.putString(TEXT_TAG, tag);
		args.putString(TEXT_OK, ok);
		args.putString(TEXT_NG, ng);
		dialog.setArguments(args);
		return dialog;
	}
}
