/*
 * A list controller whose adapter and query factory methods both return null and whose view setup
 * does nothing.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.data.CardQueryParcelable;

public class GridListControllerFragment extends CardGameListControllerFragment {

	public CardListExpandableListAdapter createExpandableAdapter(Bundle savedInstanceState) {
		return null;
	}


	public CardQueryParcelable getQueryParcelable(Bundle args) {
		return null;
	}


	@Override
	public void InitializeView() {
	}
	
}
