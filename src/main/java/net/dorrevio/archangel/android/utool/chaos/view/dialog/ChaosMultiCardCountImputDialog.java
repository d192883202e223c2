/*
 * Asks for a card count with a NumberPicker from 0 to the "card_max" argument, starting at
 * "card_count", and offers a second button that toggles the card as the edit deck's yome. The
 * picker listener and the OK handler share the mCount field: each scroll updates it, and OK sends
 * its latest value to the "MANAGER" controller fragment.
 */
package net.dorrevio.archangel.android.utool.chaos.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.widget.NumberPicker;

import net.dorrevio.archangel.android.utool.chaos.data.ChaosDeck;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;

public class ChaosMultiCardCountImputDialog extends DialogFragment {
    public static final String CARD_NO = "card_no";
    public static final String CARD_NAME = "card_name";
    
    protected String mCardNo;
    /**
     * This field holds the picker's latest value, because the OK handler reads it instead of
     * querying the picker.
     */
    protected int mCount;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title = "";
        String yome = "";
        Bundle extra = getArguments();
        if (extra != null && !extra.isEmpty()) {
            title = extra.getString(CARD_NAME, "");
            mCardNo = extra.getString(CARD_NO, "");
            // The yome key comes from ChaosCardCountInputDialog's constant, so all three dialogs
            // read the same "yome" argument.
            yome = extra.getString(ChaosCardCountInputDialog.CARD_YOME, "");
            mCount = extra.getInt("card_count", 0);
        }

        NumberPicker countPicker = new NumberPicker(getActivity());
        countPicker.setMinValue(0);
        // "card_max" defaults to 0, and then 0 is the only selectable count.
        countPicker.setMaxValue(extra.getInt("card_max", 0));
        countPicker.setValue(mCount);
        countPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCount = newVal;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(countPicker);
        builder.setPositiveButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CardGameControllerFragment target = (CardGameControllerFragment) getFragmentManager()
                        .findFragmentByTag("MANAGER");
                if (target != null) {
                    // Unlike the list dialogs, the count is sent as-is with no row offset.
                    target.sendEvent(CardGameControllerFragment.CardEvent.CHANGE_DECK_COUNT_FINISH, mCardNo, new Integer(
                            mCount));
                    // A count of 0 also sends INVALID_DATA, just as choosing 0 does in the list
                    // dialogs.
                    if (mCount == 0) {
                        target.sendEvent(CardGameControllerFragment.CardEvent.INVALID_DATA, null, null);
                    }
                }
            }
        });
        // The button label is fixed when the dialog is built from the argument yome, but the click
        // handler decides from the deck's yome at click time.
        builder.setNegativeButton(mCardNo.equals(yome) ? "嫁を替える" : "嫁にする", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CardGameControllerFragment target = (CardGameControllerFragment) getFragmentManager()
                        .findFragmentByTag("MANAGER");
                // If this card is already the yome, the yome is cleared to ""; otherwise this card
                // becomes the yome. INVALID_DATA is then sent.
                ChaosDeck deck = (ChaosDeck)ChaosDeck.getEditDeck();
                if (mCardNo.equals(deck.getYome())) {
                    deck.setYome("");
                } else {
                    deck.setYome(mCardNo);
                }
                target.sendEvent(CardGameControllerFragment.CardEvent.INVALID_DATA, null, null);
            }
        });
        return builder.create();
    }
}
