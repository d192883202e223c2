/*
 * Gives the shared CardGameInfo framework its ChaosTCG settings: the data directory, how card
 * numbers map to local image names and download URLs, card size, deck creation, and the deck file
 * extension. The nested classes hold each screen's layout, menu and controller settings, and the
 * constructor puts one instance of each into the inherited slots. The screen classes that set up a
 * controller share one step: a headless controller fragment is added under the tag "MANAGER" only
 * when none exists yet. The count dialogs and count drawables read the deck being edited through
 * ChaosDeck.getEditDeck(), so that deck must exist before they are used.
 */
package net.dorrevio.archangel.android.utool.chaos.control;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import java.util.HashSet;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosDeck;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosDetailInfo;
import net.dorrevio.archangel.android.utool.chaos.view.dialog.ChaosCardCountInputDialog;
import net.dorrevio.archangel.android.utool.chaos.view.dialog.ChaosKemonoCardCountInputDialog;
import net.dorrevio.archangel.android.utool.chaos.view.dialog.ChaosMultiCardCountImputDialog;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.SimpleControllerFragment;
import net.dorrevio.archangel.android.utool.library.data.CardDetailInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.dialog.CardCountImputDialog;
import net.dorrevio.archangel.android.utool.library.view.dialog.MultiCardCountImputDialog;

/**
 * ChaosTCG用初期データ
 */
public class ChaosTCGCardGameInfo extends CardGameInfo {
    /**
     * Base card picture size in pixels, 200 wide by 279 high. getBaseCardSize returns this same
     * Point object on every call, so a change made through it affects later calls.
     */
    private Point mCardSize= new Point(200, 279);

    /**
     * Deck file extension, returned by both InitializeActivityInfoChaos and getExtensionString, so
     * the two always agree.
     */
    public static final String EXTENSION   = "chd";

    /**
     * Evaluated once when the class loads; the trailing slash lets file names be appended
     * directly.
     */
    static final String DATA_FILEPATH =
            Environment.getExternalStorageDirectory().getPath()+"/Bushiload/ChaosTCG/";

    /**
     * Prefix for card image downloads; getPictureUrl appends the card number to it.
     */
    protected String URL_PATH = "https://chaos-tcg.com/cardlist/cardimages/";
    protected String DECK_PROVIDDER_URL = "net.dorrevio.archangel.android.utool.chaos.deck";

    /**
     * コンストラクター
     */
    public ChaosTCGCardGameInfo() {
        // Puts the Chaos implementation into each per-screen info slot inherited from
        // CardGameInfo, created once per ChaosTCGCardGameInfo instance.
        mInitializeActivityInfo = new InitializeActivityInfoChaos();
        mSelectActionInfo = new SelectActionActivityInfoChaos();
        mShowCardListInfo = new ShowCardListActivityInfoChaos();
        mSelectRegulationActivityInfo = new SelectRegulationActivityInfoChaos();
        mSelectLoadDeckActivityInfo = new SelectLoadDeckActivityChaos();
        mDeckPrintoutActivityInfo = new DeckPrintoutActivityInfoChaos();
        mInputSearchInfoFragmentInfo = new InputSearchInfoFragmentInfoChaos();
        mSelectDeckActivityInfo = new SelectDeckActivityInfoChaos();
        mDeckDetailActivityInfo = new DeckDetailActivityInfoChaos();
    }

    // 【必須】データディレクトリ取得
    @Override
    public String getDataDirectory() {
        return DATA_FILEPATH;
    }

    @Override
    protected String getPictureFileName(String card_no) {
        String fileName = "";
        try {
            // Uses the text before the first ASCII hyphen as a subfolder, e.g. "AB-001" gives
            // "AB/AB-001.jpg"; with no ASCII hyphen indexOf returns -1 and substring(0, -1)
            // throws.
            fileName = card_no.substring(0, card_no.indexOf("-")) + "/" + card_no + ".jpg";
        }catch (IndexOutOfBoundsException ex) {
            // Retries with the full-width hyphen; if card_no has neither hyphen this substring
            // throws as well and the exception leaves the method, so card numbers must contain one
            // of the two.
            fileName = card_no.substring(0, card_no.indexOf("－")) + "/" + card_no + ".jpg";
        }
        return fileName;
    }


    @Override
    protected Point getBaseCardSize() {
        return mCardSize;
    }

    /******************************************************************************************
     * ChaosTCG 用クラス実体
     ******************************************************************************************/

    public static class InitializeActivityInfoChaos implements CardGameInfo.InitializeActivityInfo {
        @Override
        public String getExtention() {
            return EXTENSION;
        }
    }

    public static class SelectActionActivityInfoChaos implements CardGameInfo.SelectActionActivityInfo {
        @Override
        public int getContentView() { return R.layout.activity_selectaction_dl; }
    }

    public static class ShowCardListActivityInfoChaos implements CardGameInfo.ShowCardListActivityInfo {

        @Override
        public void setFragmentController(FragmentManager fp) {
            // The controller is retained, so after recreation the restored one is used again.
            if (fp.findFragmentByTag("MANAGER") != null) return;
            // executePendingTransactions runs the commit at once, so the controller can be found
            // by the tag "MANAGER" as soon as this method returns.
            ChaosListControllerFragment controller = new ChaosListControllerFragment();
            fp.beginTransaction().add(controller, "MANAGER").commit();
            fp.executePendingTransactions();
        }

        @Override
        public int getContentView() {
            return R.layout.activity_showcardlist;
        }

        @Override
        public int getMenuView(boolean isEdit) {
            // Only edit mode gets a menu; otherwise 0 is returned in place of a menu resource id.
            if (isEdit == true) {
                return (R.menu.deck_edit_menu);
            }
            return (0);
        }

        @Override
        public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
            // Returning false leaves every menu item unhandled here.
            return (false);
        }

        @Override
        public DialogFragment getDialog(Bundle data) {
            DialogFragment dialog;
            // The bundle passed in gets extra keys and then becomes the dialog's arguments, so the
            // caller's bundle is changed too.
            String card_no = data.getString("card_no");
            ChaosDeck deck = (ChaosDeck) ChaosDeck.getEditDeck();
            // Chara cards also carry the deck's yome; at the default maximum count a card for
            // which isKemono is true gets its own dialog, and any other Chara card gets the plain
            // Chaos dialog.
            if ("Chara".equals(deck.getCardInfo(card_no))) {
                data.putString("yome", deck.getYome());
                if (deck.getMaxCount(card_no) == deck.getDefaultMaxCount()) {
                    if (deck.isKemono(card_no)) {
                        dialog = new ChaosKemonoCardCountInputDialog();
                    } else {
                        dialog = new ChaosCardCountInputDialog();
                    }
                } else {
                    // A card whose maximum differs from the deck default gets the multi-count
                    // dialog along with its maximum and current count, e.g. getMaxCount 1 and
                    // getCardCount 0 put card_max 1 and card_count 0.
                    data.putInt("card_max", deck.getMaxCount(card_no));
                    data.putInt("card_count", deck.getCardCount(card_no));
                    dialog = new ChaosMultiCardCountImputDialog();
                }
            } else {
                // Non-Chara cards use the library dialogs, chosen by the same maximum-count test,
                // with no yome value.
                if (deck.getMaxCount(card_no) == deck.getDefaultMaxCount()) {
                    dialog = new CardCountImputDialog();
                } else {
                    data.putInt("card_max", deck.getMaxCount(card_no));
                    data.putInt("card_count", deck.getCardCount(card_no));
                    dialog = new MultiCardCountImputDialog();
                }
            }
            dialog.setArguments(data);
            return dialog;
        }
    }

    public static class SelectRegulationActivityInfoChaos implements CardGameInfo.SelectRegulationActivityInfo {
        @Override
        public int getContentView() { return R.layout.activity_selectregulation; }

        @Override
        public void setFragmentController(FragmentManager fp, Intent intent) {
            // Same add-once step as the card list screen, with the generic
            // SimpleControllerFragment as the controller.
            if (fp.findFragmentByTag("MANAGER") != null) return;
            SimpleControllerFragment controller= new SimpleControllerFragment();
            fp.beginTransaction().add(controller, "MANAGER").commit();
            fp.executePendingTransactions();
        }
    }


    public static class SelectLoadDeckActivityChaos implements CardGameInfo.SelectLoadDeckActivityInfo {

        @Override
        public int getContentView() { return R.layout.load_deck_activity; }

        @Override
        public void setFragmentController(FragmentManager fp) {
            if (fp.findFragmentByTag("MANAGER") != null) return;
            SimpleControllerFragment controller= new SimpleControllerFragment();
            fp.beginTransaction().add(controller, "MANAGER").commit();
            fp.executePendingTransactions();
        }
    }

    public static class DetailDeckActivityChaos implements CardGameInfo.SelectLoadDeckActivityInfo {

        /**
         * Returns 0 in place of a layout resource id.
         */
        @Override
        public int getContentView() { return(0); }

        @Override
        public void setFragmentController(FragmentManager fp) {
            if (fp.findFragmentByTag("MANAGER") != null) return;
            SimpleControllerFragment controller= new SimpleControllerFragment();
            fp.beginTransaction().add(controller, "MANAGER").commit();
            fp.executePendingTransactions();

        }
    }

    public static class SelectDeckActivityInfoChaos implements CardGameInfo.SelectDeckActivityInfo {

        @Override
        public int getContentView() {
            return R.layout.activity_select_deck;
        }

        @Override
        public void setFragmentController(FragmentManager fp) {
            if (fp.findFragmentByTag("MANAGER") != null) return;
            SimpleControllerFragment controller= new SimpleControllerFragment();
            fp.beginTransaction().add(controller, "MANAGER").commit();
            fp.executePendingTransactions();
        }
    }


    public static class DeckDetailActivityInfoChaos implements CardGameInfo.DeckDetailActivityInfo {

        @Override
        public int getContentView() {
            return R.layout.activity_deck_detail;
        }

        @Override
        public int getMenuView(int id) {
            // The same menu is returned whatever id is passed.
            return R.menu.deck_detail_menu;
        }

        @Override
        public void setFragmentController(FragmentManager fp) {
            if (fp.findFragmentByTag("MANAGER") != null) return;
            SimpleControllerFragment controller= new SimpleControllerFragment();
            fp.beginTransaction().add(controller, "MANAGER").commit();
            fp.executePendingTransactions();
        }
    }

    @Override
    protected int getApplicationIconId() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected String getExtensionString() {
        return EXTENSION;
    }

    @Override
    protected int getNoImagePictureResource(String card_no) {
        return R.drawable.no_image;
    }

    @Override
    protected String getPictureUrl(String card_no) {
        // Turns each full-width slash in the card number into a path slash, e.g. "A／B" becomes
        // URL_PATH + "A/B"; unlike getPictureFileName, no subfolder is added.
        return URL_PATH+card_no.replace("／", "/");
    }

    @Override
    protected String getDeckProviderString() {
        return DECK_PROVIDDER_URL;
    }

    @Override
    protected Deck makeDeck() {
        return new ChaosDeck();
    }

    @Override
    protected int getCountImageDrawable(final String card_no, final int count, final String card_info) {
        // The card equal to the edit deck's yome is marked green whatever its count; for any other
        // card the drawable depends only on whether count is zero.
        if (card_no.equals(((ChaosDeck) ChaosDeck.getEditDeck()).getYome())){
            return (R.drawable.card_select_green);
        }
        return (count == 0) ? R.drawable.card_no_select :R.drawable.card_select;
    }


    @Override
    public CardDetailInfo getCardDetailInfo(Context context, String card_id) {
        return new ChaosDetailInfo(context, card_id);
    }

    public static class InputSearchInfoFragmentInfoChaos implements InputSearchInfoFragmentInfo {
        @Override
        public  void clearPreference(SharedPreferences.Editor perEdit) {
            // Resets the search form: an empty keyword, both search targets on, and "-" for each
            // attack and defence bound. The values only go into the editor, so nothing is stored
            // until the caller applies or commits it.
            perEdit.putString("search_keyword", "");
            perEdit.putBoolean("target_name", true);
            perEdit.putBoolean("target_text", true);
            perEdit.putString("atk_max", "-");
            perEdit.putString("atk_min", "-");
            perEdit.putString("def_max", "-");
            perEdit.putString("def_min", "-");
            // One empty set serves as the cleared value for all three multi-choice filters.
            HashSet<String> set = new HashSet<String>();
            perEdit.putStringSet("rarity", set);
            perEdit.putStringSet("sex", set);
            perEdit.putStringSet("zokusei", set);
        }

        @Override
        public int getPreferenceView() {
            return R.xml.searchinfo_input_preference;
        }
    }


    @Override
    protected String getTournamentUrlString() {
        return "http://utool.example/UTool/ChaosTournament.zip";
    }


    public  static class DeckPrintoutActivityInfoChaos implements DeckPrintoutActivityInfo {

        @Override
        public int getMenuView() {
            return R.menu.deck_printout_menu;
        }

        @Override
        public int getContentView() {
            // Returns 0 in place of a layout resource id for this screen.
            return 0;
        }

        @Override
        public int getPreference() {
            return R.xml.deckprintout_preference;
        }

        @Override
        public int getPrintBaseDrawable() {
            return R.drawable.deck_seet;
        }

        /**
         * The print sheet and deck picture sizes are fixed pixel constants and are not read from
         * the drawable.
         */
        @Override
        public int getPrintBaseWidth() {
            return 1240;
        }

        @Override
        public int getPrintBaseHeight() {
            return 1754;
        }

        @Override
        public int getDeckPictureWidth() {
            return 2000;
        }

        @Override
        public int getDeckPictureHeight() {
            return 1960;
        }
    };
}
