/*
 * Shows the card list as an expandable list in the Chaos game's layout, with an empty-view text
 * and a ChaosTreeListAdapter. changeListInfo creates the adapter once, passes it the deck-only and
 * editable flags and the list data, then expands each group.
 */
package net.dorrevio.archangel.android.utool.chaos.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.control.ChaosTreeListAdapter;
import net.dorrevio.archangel.android.utool.library.view.fragment.CardTreeListFragment;

public class ChaosTreeListFragment extends CardTreeListFragment {

	public static final String LAYOUT_TAG = "chaos_tree_list";
	
	public ChaosTreeListFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mListView = (ExpandableListView) v.findViewById(R.id.card_expandable_list);
		TextView textview = (TextView) v.findViewById(R.id.empty_view);
		// The text view is shown in place of the list while the adapter has no data.
		mListView.setEmptyView(textview);
		return v;
	}

	@Override
	protected void changeListInfo() {
		// The adapter is created once and reused; the flags are copied in on every call.
		if(mAdapter == null)
			mAdapter = new ChaosTreeListAdapter(null, mControlFragment);
		mAdapter.setDeckOnly(mIsDeckOnly);
		mAdapter.setIsEditable(mIsEditable);
		if(mListView != null) {
			mAdapter.setSortList(mInfo);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
		// Every group is expanded, so all cards show without tapping a header.
		for(int lp=0; lp<mAdapter.getGroupCount(); lp++)
			mListView.expandGroup(lp);
	}

	@Override
	protected void updateList() {
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_card_list;
	}

	@Override
	public String getMyTag() {
		return LAYOUT_TAG;
	}
	
}
