/*
 * Lets the user pick a regulation, then opens the card list for it; when a new deck is being made,
 * it first asks for a deck name. onCreate takes the layout and the controller fragment from the
 * card-game settings. When the controller is found, onCreate hands it the launch mode and
 * registers one listener for both regulation-selection and text-edit-finished events. Picking a
 * regulation builds the card-list intent and caches it in mStartActivityIntent, which survives
 * recreation. The name-entry path later starts that cached intent, so a regulation must be
 * selected before a name can be used.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.dialog.TextImpotDialog;

/**
 * ＜概要＞
 * レギュレーションを選択するActivity
 */
public class SelectRegulationActivity extends Activity {
	private static final boolean DEBUG = true;
	private static final String TAG = "SelectRegulationActivity";
	
	/*
	 * 画面の動作モード
	 */
	public static final String MODE = "mode";
	/**
	 * MODE_NONE is also the value read when the launch intent has no mode extra; the card list is
	 * then started directly, without IS_EDITABLE.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_NEW = 3;
	private static final String DIALOG_TAG = "deckname_input";
	private static final String START_INTENT = "start_intent";

	// カードゲーム(遊戯王、DM、AL)ごとの設定
	private CardGameInfo.SelectRegulationActivityInfo mInfo;
	private CardGameControllerFragment mController;
	private int mMode;
	/**
	 * Set on each regulation selection and rebuilt on recreation from the cached intent's
	 * REGULATION extra; it is passed along when a new deck is started.
	 */
	private CardInfoTable.RegulationList.Regulation mSelectedRegulation;
	private Intent mStartActivityIntent;

	@Override
	/*
	 * タスク開始時に実行
	 */
	protected void onCreate(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// フラグメントの構成情報の確認
		FragmentManager manager = getFragmentManager();

		mInfo = CardGameInfo.getSelectRegulationActivityInfo();
		mInfo.setFragmentController(manager,intent);
		setContentView(mInfo.getContentView());
		
        // 画面のcreate時に行う制御
        mController = 
        		(CardGameControllerFragment) manager.findFragmentByTag("MANAGER");
    	// Without the fragment tagged MANAGER, no mode is set and mListener is never registered,
    	// so mMode stays 0 and this activity reacts to no selection.
    	if(mController != null && intent != null) {
    		mMode = intent.getIntExtra(SelectRegulationActivity.MODE, MODE_NONE);
    		UtoolLog.LogD(DEBUG,TAG,"MODE="+String.valueOf(mMode));
    		// モードをControllerに設定
    		mController.setMode(mMode);
    		// レギュレーション選択通知を受け取るリスナーをControllerに適用
    		mController.addEventListener(
    				CardEvent.SELECT_REGULATION,
    				mListener);
    		// デッキ名入力完了通知を受け取るリスナーをControllerに適用
    		mController.addEventListener(
    				CardEvent.FINISH_TEXT_EDIT,
    				mListener);
    	}
		// After recreation the regulation chosen before is taken back, for the deck name still
		// to come through event 7.
		if (savedInstanceState != null && savedInstanceState.getParcelable(START_INTENT) != null) {
			mStartActivityIntent = savedInstanceState.getParcelable(START_INTENT);
			mSelectedRegulation = CardInfoTable.RegulationList.getRegulation(this,
					mStartActivityIntent.getIntExtra("REGULATION", 0));
		}
		UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
	}
	
	/**
	 * Field initialisers run when the instance is built, before onCreate, so this listener already
	 * exists when onCreate registers it.
	 */
	private CardGameControllerFragment.CardStateChangeListener mListener =
			new CardGameControllerFragment.CardStateChangeListener() {
			@Override
			public void onStateChange(int id, String tag, Object obj) {
				
				if (CardEvent.FINISH_TEXT_EDIT == id) {
					// フラグメントタグ＋イベントidにより遷移先を判断
					if (TAG.equals(tag)) {
						String deckName = (String)obj;
						// The path is the deck folder followed by the name, a dot and the
						// extension; for example, name deckA with extension dek gives the folder
						// path followed by deckA.dek.
						File f = new File(CardGameInfo.getDeckPath()+ deckName + "." + CardGameInfo.getExtension());
						// An existing file refuses the name: nothing is created, and the activity
						// stays open for another selection.
						if(f.exists()) {
							// 同一ディレクトリに同じ名前ファイルがある
							Toast.makeText(
									SelectRegulationActivity.this,
									"既に登録されているデッキ名か、無効な文字が使われています",
									Toast.LENGTH_LONG)
									.show();
						} else {
							// 新規デッキの編集を開始
							Deck.startNewEditDeck(
									SelectRegulationActivity.this,
									deckName, mSelectedRegulation);
							// カード一覧を開始
							SelectRegulationActivity.this.startActivity(mStartActivityIntent);
							// Only the new-deck path closes this screen; in the other modes the
							// card list opens on top and this activity stays on the back stack.
							SelectRegulationActivity.this.finish();
						}
					}
				} else if (id == CardEvent.SELECT_REGULATION) {
					CardInfoTable.RegulationList.Regulation reg =
							(CardInfoTable.RegulationList.Regulation)obj;
					if(reg != null) {
						mSelectedRegulation = reg;
						// カード一覧を開始
						Intent intent = new Intent(
								SelectRegulationActivity.this,
								ShowCardListActivity.class);
						intent.putExtra("REGULATION",
								reg.id);
						// For example, mode 2 or 3 adds IS_EDITABLE=true, while mode 0 or 1 sends
						// only the regulation id.
						if (SelectRegulationActivity.this.mMode == MODE_EDIT ||
								SelectRegulationActivity.this.mMode == MODE_NEW) {
							intent.putExtra("IS_EDITABLE",true);
						}
						// Modeに従って遷移先をきりかえるための読み出し元Activityでの
						// StartActivityIntentをキャッシュさせておく
						SelectRegulationActivity.this.mStartActivityIntent = intent;
						// Modes other than NEW open the card list at once; NEW waits for the deck
						// name and starts the cached intent from the FINISH_TEXT_EDIT branch.
						if(SelectRegulationActivity.this.mMode != MODE_NEW) {
							SelectRegulationActivity.this.
								startActivity(intent);
						} else {
							// デッキ名入力ダイアログを開く
							TextImpotDialog dialog = new TextImpotDialog();
							Bundle b = new Bundle();
							b.putString(
									"title",
									"デッキ名を入力して下さい");
							// This is the tag that the FINISH_TEXT_EDIT branch compares with TAG,
							// so the two must stay equal.
							b.putString(
									"tag",
									TAG);
							dialog.setArguments(b);
							dialog.show(
									SelectRegulationActivity.this.
									getFragmentManager(),
									DIALOG_TAG
									);
						}
					}
				}
			}
		};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null intent, as before any selection, is stored as is, and onCreate then skips the
		// restore.
		outState.putParcelable(START_INTENT, mStartActivityIntent);
	}

	@Override
	/*
	 * 非アクティブ復帰時に実行
	 */
	protected void onResume() {
		super.onResume();
		System.gc();
	}

	@Override
	/**
	 * 終了時
	 */
	protected void onDestroy() {
		super.onDestroy();
		// The retained controller outlives this activity, so its listeners go with it.
		if (mController != null) {
			mController.clearEventListner();
		}
	}

}
