/*
 * Shows the deck currently being edited as a grid of cards, under a header row with its title,
 * regulation name and a valid or invalid label. The grid adapter is kept across view rebuilds and
 * is rebuilt from Deck.getEditDeck() only when it is absent; onPause drops it and ends the host
 * activity. The header's edit button carries the deck file path as its tag, reloads that deck from
 * the file and opens the editable card list for it. Subclasses supply the layout and the title
 * text.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.data.CardGridAdapter;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectDeckActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.ShowCardListActivity;

/**
 * デッキの内容を表示するフラグメント
 */
public abstract class DeckDetailFragment extends Fragment {
	
	/** グリッド表示 */
	protected GridView mGridView;
	/** コントローラフラグメント */
	protected CardGameControllerFragment mControllFragment;
	/** アダプター */
	protected CardGridAdapter mAdapter;

	/**
	 * Viewを構築します
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(getContentView(), null);
		Deck deck = Deck.getEditDeck();
		// The grid is looked up before setDeck runs, so the new adapter can attach to it right
		// away.
		mGridView = (GridView) view.findViewById(R.id.deck_list);
		if(mAdapter == null){
			setDeck(Deck.getEditDeck());			
		}else{
			mGridView.setAdapter(mAdapter);
		}
		
		deck.updateDeckInfo(getActivity(), null);
		
		// DeckInfoをセットアップ
		FrameLayout layout = (FrameLayout)view.findViewById(R.id.deck_title);
		// Inflating with the FrameLayout as root attaches the row to it and returns the
		// FrameLayout, which DeckDataHolder then searches for its views.
		View item = inflater.inflate(R.layout.listitem_deck_item, layout);
		
		SelectDeckActivity.DeckDataHolder holder = new SelectDeckActivity.DeckDataHolder(item, false);
		
		holder.mMainText.setText(deck.getTitle());
		
		holder.mSubText.setText(deck.getRegulation().name);
		holder.mSub2Text.setText(getResources().getString(deck.isDeck()?R.string.deck_ok:R.string.deck_ng));
		
		setTitle(holder, deck);		
		
		// The tag holds the file path, so the click handler rereads the deck from disk instead of
		// using the in-memory one.
		holder.mEditButton.setTag(deck.getFilePath());
		holder.mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(tag != null &&  tag instanceof String){
					String string = (String)tag;
					Deck deck = Deck.readDeckFile(getActivity(), string);
					File file = new File(deck.getFilePath());
					if(! file.exists()){
						Toast.makeText(getActivity(), "ファイルが見つかりませんでした。", Toast.LENGTH_LONG).show();
					}
					Deck.startLoadDeck(getActivity(), deck);
					Intent intent = new Intent(getActivity(), ShowCardListActivity.class);
					// The regulation id is read from Deck.getEditDeck() after startLoadDeck, not
					// from the deck read above.
					intent.putExtra("REGULATION", Deck.getEditDeck().getRegulation().id);
					intent.putExtra("IS_EDITABLE", true);		
					startActivity(intent);
				}
			}
		});
		
		return view;
	}
	
	@Override
	public  void onPause() {
		super.onPause();
		// Dropping the adapter makes the next onCreateView rebuild it from the edit deck.
		mAdapter = null;
		getActivity().finish();
	}
	
	/**
	 * 表示項目のViewIDを返します
	 * @return Viewのリソースid
	 */
	protected abstract int getContentView();
	protected abstract void setTitle(SelectDeckActivity.DeckDataHolder holder, Deck deck);
	
	/**
	 * リストの表示カラム数を決めます
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mControllFragment = (CardGameControllerFragment) getFragmentManager().findFragmentByTag("MANAGER");
		if(mControllFragment != null){
			// Tablets get 10 columns and other devices get 5; without a controller, the layout's
			// own column count stays.
			if(mControllFragment.isTablet())
				mGridView.setNumColumns(10);
			else
				mGridView.setNumColumns(5);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * デッキのカード一覧を設定します。
	 * @param deck 表示するデッキ
	 * @return 常にtrue
	 */
	public boolean setDeck(Deck deck){
		CardListInfo[] adata = deck.getSortedCardList();		
		CardListSortInfo sortInfo = new CardListSortInfo();
		sortInfo.noSort(adata, "デッキ　詳細");
		
		mAdapter = new CardGridAdapter(sortInfo, null);
		// mGridView is null when this is called before onCreateView; the adapter is then attached
		// there instead.
		if(mGridView != null)
			mGridView.setAdapter(mAdapter);		
		
		return true;
	}

}
