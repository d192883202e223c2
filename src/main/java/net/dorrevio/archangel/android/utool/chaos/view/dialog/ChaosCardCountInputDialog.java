/*
 * Shows a list dialog for one card, titled with the card name, whose first row toggles the card as
 * the edit deck's yome and whose other rows set its deck count from 0 to 4. Each choice goes to
 * the fragment tagged "MANAGER" as a CardGameControllerFragment event, and the dialog itself
 * stores no counts.
 */
package net.dorrevio.archangel.android.utool.chaos.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.chaos.data.ChaosDeck;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;

public class ChaosCardCountInputDialog extends DialogFragment {
    public static final String CARD_NO = "card_no";
    public static final String CARD_NAME = "card_name";
    public static final String CARD_YOME = "yome";
    /**
     * The card number is read from the arguments in onCreateDialog and read again by the click
     * listener, so it must be set before any row is tapped.
     */
    protected String mCardNo = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title = "";
        String yome = "";
        Bundle extra = getArguments();
        // An absent or empty argument bundle leaves the title, card number and yome empty, and the
        // first row then shows the label for setting the yome.
        if (extra != null && !extra.isEmpty()) {
            title = extra.getString(CARD_NAME, "");
            mCardNo = extra.getString(CARD_NO, "");
            yome = extra.getString(CARD_YOME, "");
        }
        String items[] = null;
        // Only the first row's label depends on whether this card is the current yome; the count
        // rows are the same either way.
        if (mCardNo.equals(yome)) {
            items = new String[] { "嫁を替える", "0枚", "1枚", "2枚", "3枚", "4枚" };
        } else {
            items = new String[] { "嫁にする", "0枚", "1枚", "2枚", "3枚", "4枚" };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(items, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
        		CardGameControllerFragment target = (CardGameControllerFragment) getFragmentManager()
        		        .findFragmentByTag("MANAGER");
        		// If no "MANAGER" fragment is found, the tap does nothing at all.
        		if (target != null) {
        		    // Row 0 reads the yome again from the edit deck rather than from the argument,
        		    // so the toggle follows the deck's state at click time: the current yome is
        		    // cleared to "", and any other card becomes the yome.
        		    if (which == 0) {
        		        ChaosDeck deck = (ChaosDeck) ChaosDeck.getEditDeck();
        		        if (mCardNo.equals(deck.getYome())) {
        		            deck.setYome("");
        		        } else {
        		            deck.setYome(mCardNo);
        		        }
        		        target.sendEvent(CardGameControllerFragment.CardEvent.INVALID_DATA, null, null);
         		    } else {
         		        // Rows 1 to 5 map to counts 0 to 4 through which - 1, so tapping "3枚" (row
         		        // 4) sends count 3.
         		        target.sendEvent(CardGameControllerFragment.CardEvent.CHANGE_DECK_COUNT_FINISH, mCardNo, new Integer(
         		                which - 1));
         		        // Choosing 0 (row 1) also sends INVALID_DATA after the count change, as
         		        // the yome toggle does.
         		        if (which == 1) {
         		            target.sendEvent(CardGameControllerFragment.CardEvent.INVALID_DATA, null, null);
         		        }
         		    }
        		}
            }
        });
        
        return builder.create();
    }
}
