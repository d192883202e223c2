/*
 * Shows a list dialog for one card that offers a yome toggle plus separate count choices for the
 * deck and for the Extra, and reports the choice to the "MANAGER" controller fragment. Row 0 flips
 * the edit deck's yome. Rows 1 to 10 are all sent as CHANGE_DECK_COUNT_FINISH with which - 1, so
 * the receiver must tell deck counts (0 to 4) from Extra choices (5 to 9) by the value alone.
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

public class ChaosKemonoCardCountInputDialog extends DialogFragment {
    public static final String CARD_NO = "card_no";
    public static final String CARD_NAME = "card_name";
    public static final String CARD_YOME = "yome";
    /**
     * This field is set from the arguments in onCreateDialog and read later by the click listener.
     */
    protected String mCardNo = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title = "";
        String yome = "";
        Bundle extra = getArguments();
        if (extra != null && !extra.isEmpty()) {
            title = extra.getString(CARD_NAME, "");
            mCardNo = extra.getString(CARD_NO, "");
            yome = extra.getString(CARD_YOME, "");
        }
        String items[] = null;
        // Only the first label changes with the yome state; the ten count rows stay the same, and
        // their order fixes the numbers that get sent.
        if (mCardNo.equals(yome)) {
            items = new String[] {
                "嫁を替える", "0枚 - デッキ", "1枚 - デッキ", "2枚 - デッキ", "3枚 - デッキ", "4枚 - デッキ",
                "0枚 - Extra", "1枚 - Extra", "2枚 - Extra", "3枚 - Extra", "4枚 - Extra",
            };
        } else {
            items = new String[] {
                "嫁にする", "0枚 - デッキ", "1枚 - デッキ", "2枚 - デッキ", "3枚 - デッキ", "4枚 - デッキ",
                "0枚 - Extra", "1枚 - Extra", "2枚 - Extra", "3枚 - Extra", "4枚 - Extra",
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(items, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
        		CardGameControllerFragment target = (CardGameControllerFragment) getFragmentManager()
        		        .findFragmentByTag("MANAGER");
        		// With no "MANAGER" fragment present, a tap is dropped.
        		if (target != null) {
        		    // Row 0 checks the deck's current yome, not the argument, so it clears the
        		    // yome to "" when it is this card and sets this card as the yome otherwise.
        		    if (which == 0) {
        		        ChaosDeck deck = (ChaosDeck) ChaosDeck.getEditDeck();
        		        if (mCardNo.equals(deck.getYome())) {
        		            deck.setYome("");
        		        } else {
        		            deck.setYome(mCardNo);
        		        }
        		        target.sendEvent(CardGameControllerFragment.CardEvent.INVALID_DATA, null, null);
         		    } else {
         		        // As a worked example, row 3 "2枚 - デッキ" sends 2, while row 8 "2枚 - Extra"
         		        // sends 7.
         		        target.sendEvent(CardGameControllerFragment.CardEvent.CHANGE_DECK_COUNT_FINISH, mCardNo, new Integer(
         		                which - 1));
         		        // Rows 1 and 6 (0 in the deck, 0 in the Extra) also send event 10.
         		        if (which == 1 || which == 6) {
         		            target.sendEvent(CardGameControllerFragment.CardEvent.INVALID_DATA, null, null);
         		        }
         		    }
        		}
            }
        });
        
        return builder.create();
    }
}
