/*
 * Collects text in an EditText set up from the arguments with a title, initial text, input type
 * and tag. OK sends the tag and the entered text to the "MANAGER" fragment as a text-edit-finished
 * event, so one dialog class can serve several fields told apart by the tag. The keyboard is
 * pushed into view twice: through the window's soft-input mode and by an explicit request on
 * resume.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;

public class TextImpotDialog extends DialogFragment {
	public static final String TEXT_TITLE = "title";
	public static final String TEXT_IMPUTED = "input";
	public static final String TEXT_KEYBOARD_TYPE = "key_type";
	public static final String TEXT_FINISH_TAG = "tag";
	
	protected EditText mEdit;

	/**
	 * Tag echoed back unchanged with the result; it stays null when no arguments are given.
	 */
	protected String mTag;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String title = "";
		String text = "";
		int type = InputType.TYPE_CLASS_TEXT;
		Bundle bundle = getArguments();
		if(bundle != null && !bundle.isEmpty()) {
			title = bundle.getString(TEXT_TITLE, "");
			text = bundle.getString(TEXT_IMPUTED, "");
			mTag = bundle.getString(TEXT_FINISH_TAG, "");
			type = bundle.getInt(TEXT_KEYBOARD_TYPE, InputType.TYPE_CLASS_TEXT); 
		}
		
		mEdit = new EditText(getActivity());
		mEdit.setText(text);
		mEdit.setInputType(type);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setView(mEdit);
		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mEdit != null) {
					CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
					if(fragment != null) {
						fragment.sendEvent(CardEvent.FINISH_TEXT_EDIT, mTag, mEdit.getText().toString());
					}
				}
				
				// Clearing the field stops onResume from asking for the keyboard again if the
				// fragment resumes after OK.
				mEdit = null;
			}
		});
		
		Dialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (mEdit != null) {
			// 自動的にキーボード表示
			InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 requests the keyboard without the implicit or forced options.
			manager.showSoftInput(mEdit, 0);
		}
	}
}
