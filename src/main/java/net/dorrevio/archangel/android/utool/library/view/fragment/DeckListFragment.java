/*
 * Lists saved decks with a fixed "create new" row at position 0, and drives create, open, copy,
 * rename and delete for them. mDeckList holds the rows shown by the SimpleAdapter and mDeck holds
 * the matching Deck objects, so the deck for list position p is mDeck[p-1]. Deck rows are appended
 * as LOAD_DECK_INFO events arrive, and onResume clears both lists and restarts the loader. User
 * actions are sent to the controller fragment as events and come back through onStateChange. The
 * context menu records the chosen row in mSelectPos and mSelectDeck for the later copy, rename and
 * delete events.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.DeckCheckLoader;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectRegulationActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.ShowCardListActivity;
import net.dorrevio.archangel.android.utool.library.view.dialog.TextImpotDialog;

/**
 * デッキを一覧表示し、選択・複製・名前変更・削除を行うフラグメント。
 */
public class DeckListFragment extends ListFragment implements CardGameControllerFragment.CardStateChangeListener, LoaderManager.LoaderCallbacks<String>{

	private static final String TAG = "DeckListFragment";
	private static final boolean DEBUG = true;
	
	private static final String TITLE = "title";
	private static final String ICON = "icon";
	private static final String REGURATION = "reguration";
	/**
	 * Indexed by the regulation's type for deck rows; entry 0 is used for the new-deck row.
	 */
	private static final int[] REGULATIO_PICTURE = {0, R.drawable.title, R.drawable.nstd, R.drawable.std};
	/**
	 * Bundle keys that carry mDialogMode and mSelectPos across recreation.
	 */
	private static final String DIALOG_MODE = "name_dialog";
	private static final String SELECT_POS = "select_pos";
	/**
	 * Each dialog gets its own tag, and the FINISH_TEXT_EDIT value is compared with these tags to
	 * tell a copy from a rename.
	 */
	private static final String COPY_DIALOG_TAG = "copy_name_input";
	private static final String RENAME_DIALOG_TAG = "rename_name_input";
	
	private CardGameControllerFragment mController;
	private ArrayList<Deck> mDeck;
	private SimpleAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> mDeckList; 
	private Deck mSelectDeck = null; 
	private DeckCheckLoader mLoader;
	/**
	 * Set to 1 when the copy name dialog opens and 2 for rename; it is saved, but the reply is
	 * routed by dialog tag.
	 */
	private int mDialogMode = 0;
	/**
	 * List position of the row picked in the context menu, so it is at least 1 when set; -1 means
	 * no row is picked.
	 */
	private int mSelectPos = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        
        // An empty bundle is treated like no bundle, so the defaults stay.
        if(savedInstanceState != null && ! savedInstanceState.isEmpty()){
        	mDialogMode = savedInstanceState.getInt(DIALOG_MODE, 0);
        	mSelectPos = savedInstanceState.getInt(SELECT_POS, -1);        
        }
        
        // addEventListener is called on the result directly, so a controller must already be
        // registered under the "MANAGER" tag.
        mController = (CardGameControllerFragment) getFragmentManager().findFragmentByTag("MANAGER");
        
        // イベント受取
		mController.addEventListener(CardEvent.LOAD_DECK_INFO, this);
		mController.addEventListener(CardEvent.SELECT_DECK, this);
		mController.addEventListener(CardEvent.COPY_DECK, this);
		mController.addEventListener(CardEvent.CHANGE_NAME_DECK, this);
		mController.addEventListener(CardEvent.DELETE_DECK, this);
		mController.addEventListener(CardEvent.FINISH_TEXT_EDIT, this);

        // アダプタの初期化
		mDeckList = new ArrayList<HashMap<String,Object>>();
		mDeck = new ArrayList<Deck>();
		
		// Position 0 is always the create-new row, and the index arithmetic on mDeck elsewhere
		// relies on that.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(ICON, REGULATIO_PICTURE[0]);
		item.put(TITLE, "新規作成");
		item.put(REGURATION, "新しくデッキを作成します");
		mDeckList.add(item);
		// デッキリストへアダプタを設定
		mAdapter = new SimpleAdapter(
					getActivity(),
					mDeckList,
					R.layout.reguration_item,
					new String[] { ICON, TITLE, REGURATION }, 
					new int[] { R.id.iconView, R.id.title_text, R.id.reguration_text });
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mController != null){
					// The position goes out as the event info and returns to onStateChange as a
					// SELECT_DECK event.
					mController.sendEvent(CardEvent.SELECT_DECK, null, position);
				}
			}
		});
		setListAdapter(mAdapter);

		// Loader id 1 is the only one used here; onResume restarts it.
		getLoaderManager().initLoader(1, null, this);
		
		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onActivityCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putInt(DIALOG_MODE, mDialogMode);
    	savedInstanceState.putInt(SELECT_POS, mSelectPos);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The menu is registered here and unregistered in onPause, so it is active only while the
    	// list is shown.
    	registerForContextMenu(getListView());
    	// Both lists are rebuilt on each resume, so changes made elsewhere show up once the
    	// restarted loader refills them.
    	mDeckList.clear();
    	mDeck.clear();
    	// デッキリストをクリア
		mDeckList.clear();

		// デッキリストへ項目を追加
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(ICON, REGULATIO_PICTURE[0]);
		item.put(TITLE, "新規作成");
		item.put(REGURATION, "新しくデッキを作成します");
		mDeckList.add(item);
		getLoaderManager().restartLoader(1, null, this);
    }
    
    @Override
    public  void onPause() {
    	super.onPause();
    	unregisterForContextMenu(getListView());
    }

	/**
	 * コンテキストメニューの項目ID
	 */
	private static final int MENU_COPY = 1;
	private static final int MENU_CHANGE_NAME = 2;
	private static final int MENU_DELETE = 3;
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	// コンテキストメニューを作成
    	if(menuInfo instanceof AdapterView.AdapterContextMenuInfo){
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    		// 新規作成の場合は抜ける
    		if(info.position <= 0) return;
    		// デッキのチェック
    		Deck deck = mDeck.get(info.position-1);
    		if(deck != null){
    			menu.setHeaderTitle(deck.getTitle());
    			// Kept for the copy, rename and delete events that the menu items send.
    			mSelectPos = info.position;
    			mSelectDeck = deck;
    			menu.add(0, MENU_COPY, 0, "デッキ複製");
    			menu.add(0, MENU_CHANGE_NAME, 0, "デッキ名変更");
    			menu.add(0, MENU_DELETE, 0, "デッキ削除");
    		}
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {

		int id = item.getItemId();
    	
		if(id == MENU_COPY){
			if(mController != null){
				// The event carries no data; its handler uses mSelectDeck and mSelectPos instead.
				mController.sendEvent(CardEvent.COPY_DECK, null, null);
			}
			return true;
		}else if(id == MENU_CHANGE_NAME){
			if(mController != null){
				mController.sendEvent(CardEvent.CHANGE_NAME_DECK, null, null);
			}
			return true;
		}else if(id == MENU_DELETE){
			if(mController != null){
				mController.sendEvent(CardEvent.DELETE_DECK, null, null);
			}
			return true;
		}		
		
    	return super.onContextItemSelected(item);
    }
    
	/**
	 * イベント受取
	 */
	@Override
	public void onStateChange(int event, String value,  Object info) {
		if(event == CardEvent.LOAD_DECK_INFO){
			Deck deck = (Deck) info;
			CardInfoTable.RegulationList.Regulation data = deck.getRegulation();
			// デッキリストへ項目を追加
			HashMap<String, Object> item = new HashMap<String, Object>();
			
			String path = deck.getThumbnail();
			// Without a thumbnail, the icon is the regulation picture picked by its type;
			// otherwise the thumbnail path is given to the image view as a Uri.
			if(path == null)
				item.put(ICON, REGULATIO_PICTURE[data.type]);
			else{
				File file = new File(path);
				Uri uri = Uri.parse(file.toString());
				item.put(ICON, uri);
			}
			
			item.put(TITLE, value);
			item.put(REGURATION, data.name);
			mDeckList.add(item);
			mDeck.add(deck);
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();	// 通知
		}else if(event == CardEvent.SELECT_DECK){
			// info is the clicked list position.
			int pos = (Integer)info;
			// Position 0 starts a new deck through regulation selection; any other position opens
			// mDeck[pos-1] for editing.
			if(pos == 0){
				Intent intent = new Intent(getActivity(), SelectRegulationActivity.class);
				intent.putExtra("mode", SelectRegulationActivity.MODE_NEW);
				startActivity(intent);
			}else{
				Deck deck = mDeck.get(pos-1);
				File file = new File(deck.getFilePath());
				if(! file.exists()){
					Toast.makeText(getActivity(), "ファイルが見つかりませんでした。", Toast.LENGTH_LONG).show();
				}
				Deck.startLoadDeck(getActivity(), deck);
				Intent intent = new Intent(getActivity(), ShowCardListActivity.class);
				intent.putExtra("REGULATION", Deck.getEditDeck().getRegulation().id);
				intent.putExtra("IS_EDITABLE", true);		
				startActivity(intent);
			}
		}else if(event == CardEvent.COPY_DECK){
			// The mode is recorded before the dialog opens, and the dialog's text comes back as a
			// FINISH_TEXT_EDIT event.
			mDialogMode = 1;
			TextImpotDialog dlg1 = new TextImpotDialog();
			Bundle args = new Bundle();
			args.putString("title", "複製先のデッキ名を入力して下さい");
			args.putString("tag", COPY_DIALOG_TAG);
			dlg1.setArguments(args);
			dlg1.show(getFragmentManager(), COPY_DIALOG_TAG);
		}else if(event == CardEvent.CHANGE_NAME_DECK){
			mDialogMode = 2;
			TextImpotDialog dlg2 = new TextImpotDialog();
			Bundle args = new Bundle();
			args.putString("title", "変更後のデッキ名を入力して下さい");
			args.putString("tag", RENAME_DIALOG_TAG);
			dlg2.setArguments(args);
			dlg2.show(getFragmentManager(), RENAME_DIALOG_TAG);
		}else if(event == CardEvent.DELETE_DECK){
			if(mSelectDeck != null){
				Deck.removeDeck(getActivity(), mSelectDeck);
				// Rows and decks are offset by one: mSelectPos 3 removes row 3 and mDeck[2].
				mDeckList.remove(mSelectPos);
				mDeck.remove(mSelectPos-1);
				mAdapter.notifyDataSetChanged();
			}
			// Cleared even when nothing was deleted, so any later event needs a new menu pick.
			mSelectDeck = null;
			mSelectPos = -1;
		}else if(event == CardEvent.FINISH_TEXT_EDIT){
			// Both values are set only by a context-menu pick, and a delete clears them.
			if(mSelectDeck == null || mSelectPos < 0){
				Toast.makeText(getActivity(), "内部状態エラー、再操作をして下さい。", Toast.LENGTH_LONG).show();
				return;
			}
			// info carries the typed name, and value carries the dialog tag.
			String input = (String)info;
			// The name "Foo" targets <deck path>Foo.<extension>, and an existing file at that path
			// blocks the copy or rename.
			File file = new File(CardGameInfo.getDeckPath() + input + "." + CardGameInfo.getExtension());
			if(file.exists()){
				Toast.makeText(getActivity(), "既に登録されているデッキ名か、無効な文字が使われています", Toast.LENGTH_LONG).show();
			}else{
				if(value.equals(COPY_DIALOG_TAG)){
					Deck deck = Deck.copyDeck(getActivity(), mSelectDeck, file, input);
					if(deck != null){
						HashMap<String, Object> orgItem = mDeckList.get(mSelectPos);
						// デッキリストへ項目を追加
						HashMap<String, Object>  item = new HashMap<String, Object>();
						item.put(ICON, orgItem.get(ICON));
						item.put(TITLE, input);
						item.put(REGURATION, orgItem.get(REGURATION));
						// The copy is appended at the end, with the original row's icon and
						// regulation text.
						mDeckList.add(item);
						mDeck.add(deck);
						mAdapter.notifyDataSetChanged();	// 通知
					}
				}else if(value.equals(RENAME_DIALOG_TAG)){
					// A rename is done as a copy to the new file followed by removal of the old
					// deck, and only when the copy returns a deck.
					Deck deck = Deck.copyDeck(getActivity(), mSelectDeck, file, input);
					if(deck != null){
						Deck.removeDeck(getActivity(), mSelectDeck);
						HashMap<String, Object> orgItem = mDeckList.get(mSelectPos);
						// The row keeps its place and icon; only its title and the matching mDeck
						// entry change.
						orgItem.put(TITLE, input);
						mDeck.remove(mSelectPos-1);
						mDeck.add(mSelectPos-1, deck);
						mAdapter.notifyDataSetChanged();	// 通知
					}
				}
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
        if(mController != null)
        	mController.removeEventListener(this);
        mController = null;
    }

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onCreateLoader");
		if(mLoader != null){
			// Any earlier load is cancelled before a new loader replaces it.
			mLoader.cancelLoad();
		}
		mLoader = new DeckCheckLoader(getActivity(), mController);
		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onCreateLoader");
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onLoadFinished");
		// The result string is not used; only the loader reference is dropped.
		mLoader = null;
		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onLoadFinished");
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onLoaderReset");
		if(mLoader != null){
			mLoader.cancelLoad();
		}
		mLoader = null;
		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onLoaderReset");
	}
}
