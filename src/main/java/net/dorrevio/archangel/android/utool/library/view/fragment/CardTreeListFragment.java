/*
 * Shows card data as an expandable group and child tree and keeps it in step with the controller
 * fragment's card events. A child tap is sent to the controller as a "group:child" position
 * string. SHOW_CARD_DETAIL_CHANGED events move the selection back onto the tree, and INVALID_DATA
 * events redraw it.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardListExpandableListAdapter;

/**
 * カード情報をツリー表示するフラグメントです
 */
public abstract class CardTreeListFragment extends CardListFragment implements CardGameControllerFragment.CardStateChangeListener {

	protected ExpandableListView mListView;
	protected CardListExpandableListAdapter mAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mListView is not assigned in this class, so it must already be non-null by the time this
		// listener is attached.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group 2, child 5 becomes "2:5", and mInfo is passed along unchanged.
				String string = groupPosition + ":" + childPosition;
				mControlFragment.sendEvent(CardEvent.SHOW_CARD_DETAIL_ARRAY_FIRST, string, mInfo);
				// Returning false leaves the click unconsumed, so the list's own click handling
				// still runs.
				return false;
			}
		});
		mControlFragment.addEventListener(CardEvent.INVALID_DATA, this);
		mControlFragment.addEventListener(CardEvent.SHOW_CARD_DETAIL_CHANGED, this);
	}
	
	@Override
	public void onStateChange(int event, final String value, Object info) {
		if(CardEvent.SHOW_CARD_DETAIL_CHANGED == event){
			// Posting defers the selection to the list view's message queue, so it runs on the UI
			// thread after any pending layout.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.setSelectedChild(mListView, value);
				}
			});
		}else if(event == CardEvent.INVALID_DATA){
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

}
