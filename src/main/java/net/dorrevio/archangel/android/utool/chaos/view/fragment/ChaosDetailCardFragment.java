/*
 * Shows one card's detail page for the Chaos game: a card view, a deck-count button while editing,
 * and up to two child card grids of linked cards. InitializeView fills the card view first,
 * because the card type it reads decides whether the Extra grid is created, and then adds the
 * grids in one fragment transaction. onResume registers for deck-count results, gives each grid
 * its data-source callback and starts its loader; onPause detaches both. Each callback queries the
 * card-link provider for this card number and wraps the linked card numbers in a grid adapter.
 */
package net.dorrevio.archangel.android.utool.chaos.view.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosDeck;
import net.dorrevio.archangel.android.utool.chaos.view.view.ChaosSingleCardView;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardGridAdapter;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;
import net.dorrevio.archangel.android.utool.library.data.CardRelationLoader;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.fragment.CardGridFragment;
import net.dorrevio.archangel.android.utool.library.view.fragment.DetailCardFragment;

public class ChaosDetailCardFragment extends DetailCardFragment implements CardGameControllerFragment.CardStateChangeListener {

	/**
	 * Static, so it is shared by every instance: it counts the InitializeView calls running at
	 * once, and that depth picks which container ids the child grids are attached under.
	 */
	protected static int mZpoint = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.detailcardlayout, null);
	}

	@Override
	public void onResume() {
		// Registers for the end of a count change, so onStateChange can store the chosen count;
		// onPause removes the listener again.
		if(mController != null)
			mController.addEventListener(CardGameControllerFragment.CardEvent.CHANGE_DECK_COUNT_FINISH, this);
		super.onResume();
		// onPause set the grids' callbacks to null, so they are given again here before loading
		// restarts.
		if(mExtraGridFragment != null) {
			mExtraGridFragment.setRelationInterface(mExtraRelationInterface, mCardNo, CardInfoTable.RegulationList.getDefaultRegulation());
			mExtraGridFragment.startLoader();
		}
		if(mRelationGridFragment != null) {
			mRelationGridFragment.setRelationInterface(mRelationCardInterface, mCardNo, CardInfoTable.RegulationList.getDefaultRegulation());
			mRelationGridFragment.startLoader();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mExtraGridFragment != null) {
			// Detaches the data source, so it stops calling into this fragment. The grid is removed
			// only with this page; while the screen pauses it stays, and onResume reloads it.
			mExtraGridFragment.setRelationInterface(null, mCardNo, CardInfoTable.RegulationList.getDefaultRegulation());
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(isRemoving()) ft.remove(mExtraGridFragment);
			ft.commit();
		}
		if(mRelationGridFragment != null) {
			mRelationGridFragment.setRelationInterface(null, mCardNo, CardInfoTable.RegulationList.getDefaultRegulation());
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(isRemoving()) ft.remove(mRelationGridFragment);
			ft.commit();
		}
		// Removed last, after the grids are detached, so no count result reaches a paused page.
		if(mController != null)
			mController.removeEventListener(this);
	}
	

	/**
	 * Returns without work when the fragment has no activity yet, because getView and
	 * getFragmentManager are needed below.
	 */
	@Override
	protected void InitializeView() {

		//TODO 何かないとnullになるのでリカバリ
		if(getActivity() == null)
			return;
		
		// The card view supplies the name and type; mCardType must be set here because the Extra
		// grid decision below reads it.
		ChaosSingleCardView cardView = (ChaosSingleCardView) getView().findViewById(R.id.single_cardview);
		if(cardView != null) {
			cardView.setCardData(mController.getRegulation(), mCardNo);
			mCardName = cardView.getCardName();
			mCardType = cardView.getCardType();
		}

		Button countButton = (Button) getView().findViewById(R.id.change_card_count);
		mCountButton = countButton;
		// The button is shown only on an editable page. For a card where isKemono is true, the
		// total includes the Extra copies, so a count of 4 with 1 Extra reads "3枚 Extra:1枚".
		if((countButton != null) && (mIsEditable == true)) {
			countButton.setVisibility(View.VISIBLE);
			ChaosDeck deck = (ChaosDeck)Deck.getEditDeck();
			int count = deck.getCardCount(mCardNo);
			if(deck.isKemono(mCardNo)) {
				int ex = deck.getKemonoCount(mCardNo);
				if(ex == 0)
					mCountButton.setText(TEXT + count + "枚");
				else
					mCountButton.setText(TEXT+(count-ex)+"枚 Extra:"+ex+"枚");
			} else {
				mCountButton.setText(TEXT + count + "枚");
			}
			// A click only starts the count change; the matching FINISH event is handled in
			// onStateChange.
			countButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mController != null)
						mController.sendEvent(CardGameControllerFragment.CardEvent.CHANGE_DECK_COUNT_START, mCardNo, mCardName);
				}
			});
		}

		UtoolLog.LogD(true, "debug3", "start"+mCardNo);
		LinearLayout extraGrid = (LinearLayout)getView().findViewById(R.id.card_extra_layout);
		LinearLayout relationGrid = (LinearLayout)getView().findViewById(R.id.card_relation_layout);
		// Raised for this call and lowered at the end, so a call that starts while this one is
		// running (depth 2 or 3) uses different container ids; any depth above 3 falls back to the
		// first pair.
		++mZpoint;
		if((extraGrid != null) && (relationGrid != null)) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			try {
				// Runs earlier pending transactions first; any exception is ignored so the grids
				// are still added.
				fm.executePendingTransactions();
			} catch (Exception ex) {
				
			}
			int myId;
			switch(mZpoint) {
			case 1:
				myId = R.id.my_extra_id;
				break;
			case 2:
				myId = R.id.my_extra_id2;
				break;
			case 3:
				myId = R.id.my_extra_id3;
				break;
			default:
				myId = R.id.my_extra_id;
				break;
			}
			// The Extra grid is made only for types "Extra" or "Chara", and only once per
			// fragment, since a non-null grid skips this.
			if((mExtraGridFragment == null) && (mCardType != null) && (mCardType.equals("Extra") || mCardType.equals("Chara"))) {
				// The layout takes the depth-based id just long enough for the add to find it by
				// id.
				extraGrid.setId(myId);
				mExtraGridFragment = new CardGridFragment();
				ft.add(myId, mExtraGridFragment, "extra");
			}
			switch(mZpoint) {
			case 1:
				myId = R.id.my_relation_id;
				break;
			case 2:
				myId = R.id.my_relation_id2;
				break;
			case 3:
				myId = R.id.my_relation_id3;
				break;
			default:
				myId = R.id.my_relation_id;
				break;
			}
			// The relation grid is added for every card type, again only once.
			if((mRelationGridFragment == null)) {
				relationGrid.setId(myId);
				mRelationGridFragment = new CardGridFragment();
				ft.add(myId, mRelationGridFragment, "relation");
			}

			ft.commit();
			try {
				// The add must run while the temporary ids are in place; the layout ids are
				// restored right after.
				fm.executePendingTransactions();
			} catch (Exception ex) {
				
			}
			extraGrid.setId(R.id.card_extra_layout);
			relationGrid.setId(R.id.card_relation_layout);
		}
		--mZpoint;
	}

	@Override
	public void onStateChange(int eventNo, String message, Object param) {
		// Only FINISH events whose message equals this card number are handled; param must be the
		// new count as an Integer.
		if((eventNo == CardGameControllerFragment.CardEvent.CHANGE_DECK_COUNT_FINISH) && (message.equals(mCardNo) == true)) {
			int count = (Integer)param;
			ChaosDeck deck = (ChaosDeck)Deck.getEditDeck();
			// Stores the count first, then reads it back from the deck, so the label shows the
			// deck's value with the same Extra split as InitializeView.
			deck.putCardCount(getActivity(), mCardNo, count);
			if(deck.isKemono(mCardNo)) {
				int num = deck.getCardCount(mCardNo);
				int ex = deck.getKemonoCount(mCardNo);
				if(ex == 0)
					mCountButton.setText(TEXT + num + "枚");
				else
					mCountButton.setText(TEXT+(num-ex)+"枚 Extra:"+ex+"枚");
			} else {
				mCountButton.setText(TEXT + deck.getCardCount(mCardNo) + "枚");
			}
		}
	}

	/**
	 * Drops the first and last characters, splits the rest on ":" and adds each piece not already
	 * in the list. For "[a:b:a]" it adds "a" and "b". Text of two characters or fewer adds
	 * nothing. The loop stops at a ":" in first place, so "[a::b]" adds "a" and ":b".
	 */
	public void separateList(String text, List<String> list) {
		if(text != null && text.length() > 2) {
			text = text.substring(1, text.length() - 1);
			int pos = text.indexOf(SEPARATOR);
			while(pos > 0) {
				String str = text.substring(0, pos);
				if(list.indexOf(str) < 0)
					list.add(str);
				text = text.substring(pos + 1);
				pos = text.indexOf(SEPARATOR);
			}
			if(text.length() > 0) {
				if(list.indexOf(text) < 0)
					list.add(text);
			}
		}
	}
	
	/**
	 * Label prefix for the count button; the count and "枚" are appended to it.
	 */
	protected static final String TEXT = "デッキ投入枚数 :";
	private static final String SEPARATOR = ":";
	
	protected CardGridFragment mExtraGridFragment;
	protected CardGridFragment mRelationGridFragment;
	protected String mCardType;
	protected Button mCountButton;
	/**
	 * Data source for the Extra grid: links of type 1 from this card, filtered by the regulation's
	 * query.
	 */
	protected CardGridFragment.CardRelationInterface mExtraRelationInterface = new CardGridFragment.CardRelationInterface() {
		@Override
		public CardGridAdapter getAdapter(Context context,
				CardRelationLoader.CancelChecker cancelChecker,
				String sortQuery, CardInfoTable.RegulationList.Regulation reg) {
			// With no card number there is nothing to query, so no adapter is returned.
			if((mCardNo == null) || (mCardNo.equals("") == true))
				return null;
			Cursor mCursor = null;
			CardListSortInfo info = null;
			try {
				ContentResolver resolver = context.getContentResolver();
				mCursor = resolver.query(CardInfoTable.CardLink.CONTENT_URI, new String[] {"link_no"}, "card_no=? AND type=1 AND " + reg.query, new String[] {mCardNo}, null);
				if((mCursor != null) && (mCursor.getCount() > 0)) {
					mCursor.move(-1);
					info = new CardListSortInfo();
					ArrayList<CardListInfo> tempList = new ArrayList<CardListInfo>();
					while(mCursor.moveToNext()) {
						String no = mCursor.getString(0);
						// Null or empty link numbers are skipped, and each kept entry gets its
						// list position as id.
						if((no != null) && (no.equals("") == false)) {
							CardListInfo childInfo = new CardListInfo();
							childInfo.card_no = no;
							tempList.add(childInfo);
						}
					}
					CardListInfo[] tempList2 = new CardListInfo[tempList.size()];
					for(int lp2=0; lp2<tempList2.length; lp2++) {
						tempList2[lp2] = tempList.get(lp2);
						tempList2[lp2].id = lp2;
					}
					info.noSort(tempList2, "");
				}
			} catch(Exception ex) {
			} finally {
				if(mCursor != null)
					mCursor.close();
			}
			// Null also when the query gave no rows.
			if(info != null) {
				return new CardGridAdapter(info, sortQuery);
			} else
				return null;
		}

		@Override
		public void onItemSelected(CardListSortInfo info, int which, String where) {
			// The message is "0:" plus the tapped position, so the third item sends "0:2" with the
			// whole list.
			mController.sendEvent(CardGameControllerFragment.CardEvent.SHOW_CARD_DETAIL_ARRAY, "0:"+which, info);
		}

		@Override
		public CharSequence getTitle() {
			return "Extra関連";
		}
		
	};

	/**
	 * Data source for the related-effects grid; it works like the Extra one but reads links of
	 * type 2.
	 */
	protected CardGridFragment.CardRelationInterface mRelationCardInterface = new CardGridFragment.CardRelationInterface() {
		@Override
		public CardGridAdapter getAdapter(Context context,
				CardRelationLoader.CancelChecker cancelChecker,
				String sortQuery, CardInfoTable.RegulationList.Regulation reg) {
			if((mCardNo == null) || (mCardNo.equals("") == true))
				return null;
			Cursor mCursor = null;
			CardListSortInfo info = null;
			try {
				ContentResolver resolver = context.getContentResolver();
				mCursor = resolver.query(CardInfoTable.CardLink.CONTENT_URI, new String[] {"link_no"}, "card_no=? AND type=2 AND " + reg.query, new String[] {mCardNo}, null);
				if((mCursor != null) && (mCursor.getCount() > 0)) {
					mCursor.move(-1);
					info = new CardListSortInfo();
					ArrayList<CardListInfo> tempList = new ArrayList<CardListInfo>();
					while(mCursor.moveToNext()) {
						String no = mCursor.getString(0);
						if((no != null) && (no.equals("") == false)) {
							CardListInfo childInfo = new CardListInfo();
							childInfo.card_no = no;
							tempList.add(childInfo);
						}
					}
					CardListInfo[] tempList2 = new CardListInfo[tempList.size()];
					for(int lp2=0; lp2<tempList2.length; lp2++) {
						tempList2[lp2] = tempList.get(lp2);
						tempList2[lp2].id = lp2;
					}
					info.noSort(tempList2, "");
				}
			} catch(Exception ex) {
			} finally {
				if(mCursor != null)
					mCursor.close();
			}
			if(info != null) {
				return new CardGridAdapter(info, sortQuery);
			} else
				return null;
		}

		@Override
		public void onItemSelected(CardListSortInfo info, int which, String where) {
			// Same event and "0:" message form as the Extra grid.
			mController.sendEvent(CardGameControllerFragment.CardEvent.SHOW_CARD_DETAIL_ARRAY, "0:"+which, info);
		}

		@Override
		public CharSequence getTitle() {
			return "関連する効果を持つカード";
		}
	};
}
