/*
 * Presents a fixed list of five count choices for one card and reports the picked index to the
 * fragment tagged "MANAGER" as the new deck count. When zero is chosen, it follows that report
 * with an invalid-data event.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;

public class CardCountImputDialog extends DialogFragment {
	public static final String CARD_NAME = "card_name";
	public static final String CARD_NO = "card_no";
	
	/**
	 * Card number read from the arguments; it stays null when no arguments were given and is sent
	 * back unchanged with the chosen count.
	 */
	protected String mCardNo;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String name = "";
		Bundle bundle = getArguments();
		if(bundle != null && !bundle.isEmpty()) {
			name = bundle.getString(CARD_NAME, "");
			mCardNo = bundle.getString(CARD_NO, "");
		}
		
		final String[] items = { "0枚", "1枚", "2枚", "3枚", "4枚"};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(name);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
				if(fragment != null) {
					// The item index doubles as the count, so tapping the third entry sends 2.
					fragment.sendEvent(CardEvent.CHANGE_DECK_COUNT_FINISH, mCardNo, new Integer(which));
					if(which == 0) {
						fragment.sendEvent(CardEvent.INVALID_DATA, null, null);
					}
				}
			}
		});
		
		return builder.create();
	}
}
