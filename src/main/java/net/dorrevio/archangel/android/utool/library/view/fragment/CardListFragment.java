/*
 * Base class for card list screens. Subclasses supply the layout, the sorting and the redraw,
 * while this class keeps the current sort info and the editable and deck-only flags. setCardList
 * stores the info, applies the deck-only flag and calls changeListInfo. setIsDeckOnly pushes the
 * flag into any stored info and calls updateList.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dorrevio.archangel.android.utool.library.control.CardGameListControllerFragment;
import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;

/**
 * フラグメント処理
 */
public abstract class CardListFragment extends Fragment {
	protected CardGameListControllerFragment mControlFragment;
	protected CardListSortInfo mInfo;
	protected boolean mIsEditable = false;
	protected boolean mIsDeckOnly = false;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getContentView(), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The controller is found by the "MANAGER" tag once the activity exists; it stays null if
		// no such fragment is present.
		mControlFragment = (CardGameListControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
		super.onActivityCreated(savedInstanceState);
	}

	// レイアウト
	protected abstract int getContentView();

	/**
	 * カードリストを設定する
	 * @param info
	 */
	public void setCardList(CardListSortInfo info) {
		mInfo = info;
		// The deck-only flag set earlier is copied into each new info so that it matches this
		// fragment's state.
		mInfo.setisDeckOnly(mIsDeckOnly);
		changeListInfo();
	}

	/**
	 * リストで並び替えを行う
	 */
	protected abstract void changeListInfo();

	/**
	 * リストを再描画する
	 */
	protected abstract void updateList();

	public void setIsEditable(boolean isEditable) {
		mIsEditable = isEditable;
	}

	public void setIsDeckOnly(boolean isDeckOnly) {
		mIsDeckOnly = isDeckOnly;
		if (mInfo != null) {
			mInfo.setisDeckOnly(mIsDeckOnly);
		}
		// updateList is called even when mInfo is still null.
		updateList();
	}

	public abstract String getMyTag();

}
