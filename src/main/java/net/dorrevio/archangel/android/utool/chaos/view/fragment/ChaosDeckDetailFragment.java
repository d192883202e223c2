/*
 * Customizes the deck detail title icon: a ChaosDeck with a non-empty yome shows that card's
 * image, and any other deck shows its regulation picture. It also supplies the Chaos layout.
 */
package net.dorrevio.archangel.android.utool.chaos.view.fragment;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosDeck;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectDeckActivity;
import net.dorrevio.archangel.android.utool.library.view.fragment.DeckDetailFragment;

public class ChaosDeckDetailFragment extends DeckDetailFragment {
    
    @Override
    protected void setTitle(SelectDeckActivity.DeckDataHolder holder, Deck deck) {
        boolean isChaos = (holder != null && deck != null && deck instanceof ChaosDeck);
        ChaosDeck chaos = (ChaosDeck)deck;
        String yome = chaos.getYome();
        // The card image is used only when holder and deck are non-null, the deck is a ChaosDeck
        // and its yome is neither null nor "".
        isChaos = isChaos && (yome != null && !yome.equals(""));
        if (isChaos == false) {
            CardInfoTable.RegulationList.Regulation regulation = deck.getRegulation();
            // The regulation's type is the index into REGULATIO_PICTURE.
            holder.mIconView.setImageResource(SelectDeckActivity.REGULATIO_PICTURE[regulation.type]);
        } else {
            // The yome value is passed as the card identifier for loading that card's bitmap.
            holder.mIconView.setImageBitmap(CardGameInfo.getCardImageBitmap(holder.mIconView.getContext(), yome));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_chaos_deck_detail;
    }
}
