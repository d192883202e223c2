/*
 * Shows a deck's card list and, when the launching intent marks it editable, adds a menu for
 * saving, sharing, printing, analysing and uploading the edited deck. The layout, menu resources
 * and count dialog come from CardGameInfo's screen info. The controller fragment found under the
 * tag MANAGER carries the editable flag and regulation, and it delivers card events to
 * onStateChange. Deck-count changes open a count dialog and refresh the menu's deck info label,
 * while a finish event optionally writes the deck to file, ends the edit and closes the screen.
 * Back presses first ask the controller whether finishing is allowed, then offer a save dialog for
 * an edited deck.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardDownloadService;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardDetailInfoMap;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.dialog.AnalyzeDialog;
import net.dorrevio.archangel.android.utool.library.view.dialog.SaveorNoSaveDialog;

/**
 * Activity to show card list
 *
 */
public class ShowCardListActivity extends Activity implements CardGameControllerFragment.CardStateChangeListener {

    // ログタグ
    private static final String TAG = "ShowCardListActivity";
    // デバッグ設定
    private static final boolean DEBUG = true;

    // カードリスト画面情報
    private CardGameInfo.ShowCardListActivityInfo mInfo;

    /**
     * Controller fragment looked up by tag in onCreate. It stays null when none is registered, and
     * the lifecycle, menu-creation and back-press methods then fall back to plain activity
     * behaviour.
     */
    protected CardGameControllerFragment mController;

    // ダイアログのタグ
    public static final String COUNT_DIALOG = "count_dialog";
    /**
     * COUNT_DIALOG tags the card count dialog; FINISH_DIALOG tags the save-or-discard dialog shown
     * on back.
     */
    public static final String FINISH_DIALOG = "finish_dialog";

    // 保存、保存無しのタグ
    public static final String FINISH_SAVE = "save";
    /**
     * Compared against the argument of the FINISH_ACTIVITY event. Only FINISH_SAVE writes the deck
     * out, so FINISH_NO_SAVE, null or any other text discards the edits.
     */
    public static final String FINISH_NO_SAVE = "nosave";

    // インテントのタグ
    public static final String IS_EDITABLE = "IS_EDITABLE";
    /**
     * Intent extra keys read in onCreate. A missing IS_EDITABLE means read-only, and a missing
     * REGULATION means 0.
     */
    public static final String REGULATION = "REGULATION";

    // Closes this screen when InitializeActivity opens a deck file in a new one.
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtoolLog.LogI(DEBUG, TAG, "start onCreate");
        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            // A bundle holding saved deck data must be unmarshalled with the deck class's class
            // loader. It is set before super.onCreate, which reads the same bundle to restore
            // fragments.
            savedInstanceState.setClassLoader(CardGameInfo.createDeck().getClass().getClassLoader());
        }
        super.onCreate(savedInstanceState);

        FragmentManager manager = getFragmentManager();

        mInfo = CardGameInfo.getShowCardListActivityInfo();
        mInfo.setFragmentController(manager);

        // レイアウト設定
        setContentView(mInfo.getContentView());

        // インテントで各種設定を取得
        Intent baseIntent = getIntent();

        // Without a controller registered as MANAGER, none of the intent settings, event
        // listeners, default regulation or service request below are applied.
        mController = (CardGameControllerFragment)manager.findFragmentByTag("MANAGER");
        if ((mController != null) && (baseIntent != null)) {
            mController.setEditable(baseIntent.getBooleanExtra(IS_EDITABLE,false));
            mController.setRegulation(baseIntent.getIntExtra(REGULATION,0));

            // イベント受信
            mController.addEventListener(CardEvent.CHANGE_DECK_COUNT_START , this);
            mController.addEventListener(CardEvent.CHANGE_DECK_COUNT_FINISH , this);
            mController.addEventListener(CardEvent.FINISH_ACTIVITY , this);

            // デフォルトのレギュレーションを設定
            CardInfoTable.RegulationList.setDefaultRegulation(this, baseIntent.getIntExtra(REGULATION, 0));

            // サービスに更新を通知
            Intent updateIntent = new Intent(this,CardDownloadService.class);
            // The service is asked to interrupt its download for the id of the regulation object
            // the controller reports after setRegulation above.
            updateIntent.putExtra("download_state", CardDownloadService.DOWNLOAD_INTERRUPT_EXPANTION);
            updateIntent.putExtra("download_expantion", mController.getRegulation().id);
            startService(updateIntent);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver(mCloseReceiver, new IntentFilter(Intent.ACTION_DELETE));
        UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
    }

    @Override
    protected void onResume() {
        UtoolLog.LogI(DEBUG, TAG, "start onResume");
        super.onResume();
        // 更新信号
        invalidateOptionsMenu();
        UtoolLog.LogI(DEBUG, TAG, "end   onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // デッキ情報の保存
        if ((mController != null) && mController.getEditable()) {
            Deck.onSaveInstanceState(Deck.getEditDeck(), outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // mController was assigned in onCreate, which runs before this callback, so the same
        // editable check as in onSaveInstanceState applies here.
        if ((mController != null) && mController.getEditable()) {
            Deck.onRestoreInstanceState(Deck.getEditDeck(), savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        UtoolLog.LogI(DEBUG, TAG, "start onDestroy");
        super.onDestroy();
        unregisterReceiver(mCloseReceiver);
        // イベント停止
        if (mController != null) {
            // Listeners registered in onCreate are cleared on the controller when this screen goes
            // away.
            mController.clearEventListner();
        }
        // ダウンロード停止
        CardDetailInfoMap.prefetchCancel();

        UtoolLog.LogI(DEBUG, TAG, "end   onDestroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu and its deck info label exist only for editable sessions; read-only lists get
        // the default menu.
        if ((mController != null) && mController.getEditable()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(mInfo.getMenuView(true), menu);
            // The deck info item's action view holds the label. Tapping it opens the analysis
            // dialog for whatever edit deck exists at tap time, and does nothing if there is none.
            View v = menu.findItem(R.id.deck_info_menu).getActionView();
            TextView text = (TextView)v.findViewById(R.id.deck_info);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Deck deck = Deck.getEditDeck();
                    if (deck == null) return;
                    AnalyzeDialog.getInstance(deck.getAnalyzeString()).show(getFragmentManager(), "analyze");
                }
            });
            // A NullPointerException from fetching or filling in the edit deck is caught, so the
            // menu is still shown with the label as inflated.
            try {
                Deck.getEditDeck().updateDeckInfo(this , text);
            }
            catch (NullPointerException e) { }
            return true;
        }
        else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onBackPressed() {
        if (mController != null) {
            // ポップアップ制御
            CardGameControllerFragment.EventItem item = new CardGameControllerFragment.EventItem();
            item.flag = false;
            mController.sendEvent(CardEvent.CAN_FINISH, "", item);
            if (!item.flag) {
                // イベントをポップアップで処理したため処理しない
                return;
            }

            // An editable session with unsaved edits is not closed here; the save-or-discard
            // dialog is shown instead. Unedited or read-only lists fall through to the normal back
            // behaviour.
            if (mController.getEditable() && Deck.getEditDeck().isEdited()) {
                // 表示処理実施
                SaveorNoSaveDialog dialog = new SaveorNoSaveDialog();
                dialog.show(getFragmentManager(), FINISH_DIALOG);

                // 編集可能ならダイアログを表示してデッキ情報を終了する。
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The deck file is written before sharing so the file behind the content URI is current.
        // The URI is built through FileProvider with the application's authority, so the receiving
        // app reads it without direct file access.
        if (item.getItemId() == R.id.send_menu) {
            Deck.getEditDeck().outputFile();
            File sharedFile = new File(Deck.getEditDeck().getFilePath());
            Intent shareFileIntent = new Intent();
            shareFileIntent.setAction(Intent.ACTION_SEND);
            shareFileIntent.putExtra(Intent.EXTRA_STREAM , FileProvider.getUriForFile(this, UToolApplication.getFileProviderString() , sharedFile));
            shareFileIntent.setType("text/plain");
            startActivity(shareFileIntent);
        }
        else if (item.getItemId() == R.id.save_menu) {
            Deck.getEditDeck().outputFile();
        }
        else if (item.getItemId() == R.id.printout_menu) {
            // canPrintOut returns null when the deck can be printed; otherwise it returns the
            // message, which is shown as a long toast.
            String error = Deck.getEditDeck().canPrintOut();
            if (error == null) {
                startActivity(new Intent(this,DeckPrintoutActivity.class));
            }
            else {
                Toast.makeText(getApplication(), error, Toast.LENGTH_LONG).show();
            }
        }
        else if (item.getItemId() == R.id.analyze_menu) {
            Deck deck = Deck.getEditDeck();
            if (deck != null) {
                AnalyzeDialog.getInstance(deck.getAnalyzeString()).show(getFragmentManager(), "analyze");
            }
        }
        else if (item.getItemId() == R.id.upload_menu) {
            // Upload uses the same check as printing. Only a deck that passes it gets the dialog,
            // whose positive button opens the deck's URL.
            String error = Deck.getEditDeck().canPrintOut();
            if (error == null) {
                Bundle args = new Bundle();
                args.putString(DeckUpdteDialog.MESSAGE, "DuelPortal\u3078\u30c7\u30c3\u30ad\u767b\u9332\u3092\u884c\u3046\u5834\u5408\u306f\u30ed\u30b0\u30a4\u30f3\u6e08\u306e\u30d6\u30e9\u30a6\u30b6\u3067\u8d77\u52d5\u3057\u3066\u4e0b\u3055\u3044\u3002");
                // DeckUpdteDialog reads this URL back from its arguments when the dialog is
                // created.
                args.putString(DeckUpdteDialog.URL, Deck.getEditDeck().getTocageUrl(this));
                DeckUpdteDialog dialog = new DeckUpdteDialog();
                dialog.setArguments(args);
                dialog.show(getFragmentManager() , "UPDATE_DIALOG");
            }
            else {
                Toast.makeText(getApplication(), error, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Any other item is passed to the screen info. True is returned for every item,
            // including ones nothing here handles.
            mInfo.onOptionsItemSelected(this, item);
        }
        return true;
    }

    @Override
    public void onStateChange(int what, String argv, Object object) {
        switch (what) {
        // The card number arrives as argv and the card name as object, which must be a String for
        // the cast to succeed. Both go to the count dialog in its arguments.
        case CardEvent.CHANGE_DECK_COUNT_START:
            {
            Bundle args = new Bundle();
            args.putString("card_no", argv);
            args.putString("card_name", (String)object);
            mInfo.getDialog(args).show(getFragmentManager(), COUNT_DIALOG);
            }
            break;
        case CardEvent.CHANGE_DECK_COUNT_FINISH:
            // The deck count changed, so the menu is rebuilt to refresh the deck info label.
            invalidateOptionsMenu();
            break;
        case CardEvent.FINISH_ACTIVITY:
            // Only the exact text FINISH_SAVE writes the file; null or FINISH_NO_SAVE skips it. In
            // every case the edit deck is ended before the activity finishes.
            if (FINISH_SAVE.equals(argv)) {
                Deck.getEditDeck().outputFile();
            }
            Deck.finishEditDeck();

            finish();
            break;
        default:
            break;
        }
    }

    /**
     * デッキ更新ダイアログクラス
     */
    public static class DeckUpdteDialog extends DialogFragment
    {

        /**
         * Argument keys: MESSAGE holds the dialog text and URL holds the page the positive button
         * opens.
         */
        public static final String MESSAGE   = "message";
        public static final String URL       = "url";

        /**
         * Copied from the arguments in onCreateDialog and read later by the positive button's
         * listener. An absent URL argument leaves it as an empty string.
         */
        public String url = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog dialog = null;
            // The values are kept in the arguments, which survive recreation.
            savedInstanceState = getArguments();

            // nullチェック
            if ((savedInstanceState == null) || savedInstanceState.isEmpty()) {
                // Without arguments no dialog is built, and null is returned.
                return dialog;
            }
            url = savedInstanceState.getString(URL, "");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message comes from the arguments, and the two button labels are fixed strings.
            // Each button dismisses the dialog after acting.
            builder.setMessage(savedInstanceState.getString(MESSAGE, ""))
            .setPositiveButton("\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u3059\u308b", new DialogInterface.OnClickListener() {
                       // Opens the stored URL with ACTION_VIEW, letting the system pick the app,
                       // then closes the dialog.
                       public void onClick(DialogInterface dialog, int id) {
                           // アップデート処理
                           Uri webpage = Uri.parse(url);
                           Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                           startActivity(webIntent);
                           dialog.dismiss();
                }
            })
            .setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // キャンセル処理
                           dialog.dismiss();
                }
            });
            dialog = builder.create();

            return dialog;
        }
    }
}
