/*
 * Asks for a card count with a number picker bounded by 0 and a maximum taken from the arguments,
 * starting at the current count. On OK it reports the card number and the picked value to the
 * "MANAGER" fragment. When the value is zero, it also sends an invalid-data event.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;

public class MultiCardCountImputDialog extends DialogFragment {
	public static final String CARD_MAX = "card_max";
	public static final String CARD_COUNT = "card_count";
	public static final String CARD_NAME = "card_name";
	public static final String CARD_NO = "card_no";
	
	protected String mCardNo;
	/**
	 * Latest picker value, updated on each change so the OK handler can read it without holding
	 * the picker.
	 */
	protected int mCount;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String name = "";
		Bundle bundle = getArguments();
		if(bundle != null && !bundle.isEmpty()) {
			name = bundle.getString(CARD_NAME, "");
			mCardNo = bundle.getString(CARD_NO, "");
		}
		
		NumberPicker picker = new NumberPicker(getActivity());
		picker.setMinValue(0);
		// With no CARD_MAX key the maximum is 0, leaving 0 as the only selectable value.
		picker.setMaxValue(bundle.getInt(CARD_MAX, 0));
		mCount = bundle.getInt(CARD_COUNT, 0);
		picker.setValue(mCount);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mCount = newVal;
				
			}
			
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(name);
		builder.setView(picker);
		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
				if(fragment != null) {
					fragment.sendEvent(CardEvent.CHANGE_DECK_COUNT_FINISH, mCardNo, new Integer(mCount));
					// Zero is first reported as a count and then flagged, the same order
					// CardCountImputDialog uses.
					if(mCount == 0) {
						fragment.sendEvent(CardEvent.INVALID_DATA, null, null);
					}
				}
			}
		});
		
		return builder.create();
	}
}
