/*
 * Shows the deck held as Deck's edit deck and offers copy, rename and delete from the options
 * menu. Each menu choice opens a dialog, and its result comes back through onStateChange from the
 * controller fragment found under the tag "MANAGER". The activity should be opened with the static
 * startActivity, which sets the edit deck and the default regulation before launching. The edit
 * deck is written to the instance bundle and read back from it, so it is set again after the
 * activity is recreated.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.dialog.TextImpotDialog;
import net.dorrevio.archangel.android.utool.library.view.dialog.YesNoDialogDialog;

/**
 *   デッキ詳細アクティビティ
 *
 */
public class DeckDetailActivity extends Activity implements CardGameControllerFragment.CardStateChangeListener {

    /* 定数 */
    private static final String TAG = "DeckDetailActivity";

    /**
     * Passed as the first argument to the UtoolLog calls in onCreate.
     */
    private static final boolean DEBUG = true;

    /**
     * Dialog tags serve both as fragment tags and, in onStateChange, to tell which text dialog
     * finished.
     */
    private static final String COPY_DIALOG_TAG = "copy_name_input";
    private static final String RENAME_DIALOG_TAG = "rename_name_input";
    private static final String DELETE_DIALOG_TAG = "delete_dialog";

    /**
     * Menu type handed to mInfo.getMenuView when the options menu is built.
     */
    protected static final int TYPE_DECK_LIST = 0;

    /* メンバ変数 */

    /** 制御情報  */
    private CardGameInfo.DeckDetailActivityInfo mInfo;

    /** コントローラ */
    private CardGameControllerFragment mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        UtoolLog.LogI(DEBUG, TAG, "start onCreate");
        super.onCreate(savedInstanceState);

        FragmentManager fm = getFragmentManager();

        // mInfo must be set before setContentView, because the layout comes from it.
        mInfo = CardGameInfo.getDeckDetailActivityInfo();
        mInfo.setFragmentController(fm);

        setContentView(mInfo.getContentView());

        // When no controller exists under this tag, no listener is registered here.
        mController = (CardGameControllerFragment)fm.findFragmentByTag("MANAGER");
        if (mController != null) {
            // 7: テキスト入力, 16: Yes/No 選択
            mController.addEventListener(CardEvent.FINISH_TEXT_EDIT, this);
            mController.addEventListener(CardEvent.DIALOG_SELECT, this);
        }

        UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mController != null) {
            // Undoes the registration made in onCreate, so a destroyed instance is not called
            // back.
            mController.clearEventListner();
        }
    }

    /**
     * アクティビティ開始
     *
     * @param parent 呼び出し元
     * @param deck デッキ情報
     */
    public static void startActivity(Context parent, Deck deck) {
        // The deck must be non-null, since its regulation is read here.
        CardInfoTable.RegulationList.setDefaultRegulation(parent, deck.getRegulation().id);
        // The deck is passed through static state rather than the intent, and the new activity
        // reads it with Deck.getEditDeck.
        Deck.setEditDeck(deck);

        Intent intent = new Intent(parent, DeckDetailActivity.class);

        parent.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(mInfo.getMenuView(TYPE_DECK_LIST), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId()==R.id.copy_menu)  {
            // The tag in the arguments is the value onStateChange later compares with
            // COPY_DIALOG_TAG.
            TextImpotDialog dlg = new TextImpotDialog();
            Bundle arg = new Bundle();
            arg.putString("title", "複製先のデッキ名を入力して下さい");
            arg.putString("tag", COPY_DIALOG_TAG);
            dlg.setArguments(arg);
            dlg.show(getFragmentManager(), COPY_DIALOG_TAG);
        }
        else if (item.getItemId()==R.id.change_name_menu)  {
            TextImpotDialog dlg = new TextImpotDialog();
            Bundle arg = new Bundle();
            arg.putString("title", "変更後のデッキ名を入力して下さい");
            arg.putString("tag", RENAME_DIALOG_TAG);
            dlg.setArguments(arg);
            dlg.show(getFragmentManager(), RENAME_DIALOG_TAG);
        }
        else if (item.getItemId()==R.id.delete_menu)  {
            YesNoDialogDialog dlg = YesNoDialogDialog.createDialog(
                    DELETE_DIALOG_TAG,
                    getResources().getString(R.string.deck_delete_dialog_title),
                    getResources().getString(R.string.deck_delete_dialog_message),
                    getResources().getString(R.string.deck_delete_dialog_ok),
                    getResources().getString(R.string.deck_delete_dialog_ng) );
            // createDialog may return null, and then nothing is shown.
            if (dlg != null)
                dlg.show(getFragmentManager(), DELETE_DIALOG_TAG);
        }

        // Every item is reported as handled, including any not matched above.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Deck.onSaveInstanceState(Deck.getEditDeck(), savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved state is read into a fresh deck, which then becomes the edit deck again.
        Deck deck = CardGameInfo.createDeck();
        Deck.onRestoreInstanceState(deck, savedInstanceState);
        Deck.setEditDeck(deck);
    }

    @Override
    public void onStateChange(int eventId, String tag, Object arg) {
        if (eventId == CardEvent.FINISH_TEXT_EDIT) {
            String newName = (String)arg;
            // Target path is deck path, name, a dot, then the extension; if getExtension()
            // returned "dat", the name "Red" would give deckPath + "Red.dat".
            File file = new File(CardGameInfo.getDeckPath() + newName + "." + CardGameInfo.getExtension());
            // An existing file rejects the name for both copy and rename.
            if (file.exists()) {
                Toast.makeText(this, R.string.ng_new_deck_name, Toast.LENGTH_LONG).show();
            }
            else if (tag.equals(COPY_DIALOG_TAG)) {
                // The copy opens in a new detail screen, this one closes, and the deck list is
                // refreshed.
                Deck newDeck = Deck.copyDeck(this, Deck.getEditDeck(), file, newName);
                DeckDetailActivity.startActivity(this, newDeck);
                finish();
                SelectDeckActivity.changeList();
            }
            else if (tag.equals(RENAME_DIALOG_TAG)) {
                // Rename is a copy followed by removal of the old deck; removeDeck must run before
                // startActivity, because startActivity replaces the edit deck with the new copy.
                Deck newDeck = Deck.copyDeck(this, Deck.getEditDeck(), file, newName);
                Deck.removeDeck(this, Deck.getEditDeck());
                DeckDetailActivity.startActivity(this, newDeck);
                finish();
                SelectDeckActivity.changeList();
            }
        }
        else if (eventId == CardEvent.DIALOG_SELECT) {
            // Only an OK answer deletes; the dialog tag is not checked here.
            if (YesNoDialogDialog.getSelectOK(arg)) {
                Deck deck = Deck.getEditDeck();
                if (deck != null) {
                    Deck.removeDeck(this, deck);
                    SelectDeckActivity.changeList();
                    finish();
                }
            }
        }
    }
}
