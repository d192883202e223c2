/*
 * Base class for the tournament tabs; updateEvent forwards its arguments unchanged to each
 * subclass's updateList.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;

public abstract class TournamentTabFragment extends Fragment {
	/**
	 * リストの更新をかける
	 */
	public void updateEvent(int requestCode, String id, Object item){
		updateList(requestCode, id, item);
	}
	
	protected abstract void updateList(int requestCode, String id, Object item);
	
}
