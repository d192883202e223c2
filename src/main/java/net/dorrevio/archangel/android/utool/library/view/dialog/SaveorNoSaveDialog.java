/*
 * Asks whether to keep edits to the current deck before leaving. Either button sends a
 * finish-activity event to the "MANAGER" fragment, and the two choices differ only in the string
 * "save" or "nosave".
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;

public class SaveorNoSaveDialog extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("保存確認");
		builder.setMessage("現在編集中のデッキは更新されています。\nデッキ情報を保存しますか？");
		builder.setPositiveButton("反映する", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
				if(fragment != null) {
					// Only this literal separates the two outcomes in the event; the negative
					// button sends "nosave" in its place.
					fragment.sendEvent(CardEvent.FINISH_ACTIVITY, "save", null);
				}
			}
		});
		// No cancel listener is set, so closing the dialog any other way sends no event at all.
		builder.setNegativeButton("反映しない", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
				if(fragment != null) {
					fragment.sendEvent(CardEvent.FINISH_ACTIVITY, "nosave", null);
				}
			}
		});

		return builder.create();
	}
}
