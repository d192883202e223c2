/*
 * Base for card lists backed by a `RecyclerView` adapter. After the activity is created it
 * registers with the controller fragment for `INVALID_DATA` events. Both that event and
 * `updateList` redraw every row through `notifyDataSetChanged`.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.RecycleCardListAdapter;

public abstract class RecycleCardListFragment extends CardListFragment
		implements CardGameControllerFragment.CardStateChangeListener {
	protected RecycleCardListAdapter mAdapter;
	protected RecyclerView mRecycleView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 並び順の変更イベント
		mControlFragment.addEventListener(CardEvent.INVALID_DATA, this);
	}



	/**
	 * Only `INVALID_DATA` triggers a redraw, and nothing happens while `mAdapter` is still null.
	 */
	@Override
	public void onStateChange(int event, String itemName, Object value) {
		if ((event == CardEvent.INVALID_DATA)
				&& (mAdapter != null)) {
			// とりあえず全てのリストを再表示する。
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void updateList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
