/*
 * Loads a grid of related cards in the background and shows it with an optional title, passing
 * taps to an interface supplied by the host. setRelationInterface stores the interface, card
 * number and regulation. InitializeView then restarts loader 0 once an interface and an activity
 * both exist, and onCreateLoader builds a CardRelationLoader from those fields. onLoadFinished
 * keeps the resulting adapter, binds it to the grid and hides the progress bar. onPause cancels
 * and destroys the loader and detaches the click listener, while mLock guards mInterface between
 * setting it and using it on load.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.data.CardGridAdapter;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;
import net.dorrevio.archangel.android.utool.library.data.CardRelationLoader;
import net.dorrevio.archangel.android.utool.library.view.CardGridView;

public class CardGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<CardGridAdapter> {
	/**
	 * The host builds the adapter for a card and regulation, gives the title text, and receives
	 * taps with the sort info, position and that position's card number.
	 */
	public interface CardRelationInterface {
	    public void onItemSelected(CardListSortInfo info, int position, String id);
		public CardGridAdapter getAdapter(Context context, CardRelationLoader.CancelChecker check, String id, CardInfoTable.RegulationList.Regulation regulation);
		public CharSequence getTitle();
	}
	protected CardRelationInterface mInterface;
	protected Object mLock = new Object();
	protected CardGridAdapter mAdapter;
	protected String mCardNo;
    protected CardInfoTable.RegulationList.Regulation mRegulation;
	protected CardRelationLoader mLoader;
	/**
	 * This holds the card number of the last load started; a repeat request for the same card is
	 * skipped until startLoader clears it.
	 */
	protected String mOldCard;

    public void InitializeView() {
		// Both are needed to reach the loader manager and build the loader; a call made before
		// attach just returns, and onAttach retries it.
		if (mInterface == null || getActivity() == null) {
			return;
		}
		if (mOldCard != null && mOldCard.equals(mCardNo)) {
			return;
		}
		mOldCard = mCardNo;
		getLoaderManager().restartLoader(0, null, this).forceLoad();
    }

    public void setRelationInterface(CardRelationInterface iface, String card, CardInfoTable.RegulationList.Regulation regulation) {
    	synchronized (mLock) {
    		mInterface = iface;
		}
    	// Only the interface reference is written under the lock; the regulation and card number
    	// are not.
    	mRegulation = regulation;
    	mCardNo = card;
    	InitializeView();
    }

    /**
     * onCreateView()
     * 
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cardgrid, null);
    }

    /**
     * onAttach()
     * 
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // This picks up a setRelationInterface call that came before the fragment had an activity.
        InitializeView();
    }

    public void loaderCancel() {
    	if (mLoader != null) {
    		mLoader.cancel();
    	}
    }

    /**
     * onPause()
     * 
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLoader != null) {
        	mLoader.cancel();
        }
        // After loader 0 is destroyed, a later InitializeView for the same card is still skipped
        // because mOldCard matches; startLoader is what forces a reload.
        getLoaderManager().destroyLoader(0);
        CardGridView gridview = (CardGridView) getView().findViewById(R.id.card_grid);
        // リスナーを破棄
        gridview.setOnItemClickListener(null);
    }

    /**
     * onLoadFinished()
     * 
     */
	@Override
    public void onLoadFinished(Loader<CardGridAdapter> loader, CardGridAdapter adapter) {
        CardGridView gridview = (CardGridView) getView().findViewById(R.id.card_grid);
        ProgressBar loading = (ProgressBar) getView().findViewById(R.id.grid_progress);
        TextView text = (TextView) getView().findViewById(R.id.grid_text);
        synchronized (mLock) {
        	// A null adapter or a cleared interface hides the grid, progress bar and title
        	// together.
        	if (adapter == null || mInterface == null) {
        		gridview.setVisibility(View.GONE);
        	    loading.setVisibility(View.GONE);
        	    text.setVisibility(View.GONE);
        		return;
        	}
    		gridview.setVisibility(View.VISIBLE);
    		loading.setVisibility(View.VISIBLE);
    	    text.setVisibility(View.VISIBLE);
        	mAdapter = adapter;
    		// For a non-empty result the title is hidden when its text is empty, and the progress
    		// bar is hidden after binding. An empty result falls through to hide all three views.
    		if (mAdapter.getCount() > 0) {
    			CharSequence cs = mInterface.getTitle();
    			if (cs.length() == 0) {
    	    		text.setVisibility(View.GONE);
    			} else {
    	    		text.setVisibility(View.VISIBLE);
    			}
    	    	text.setText(cs);
        	    gridview.setFocusable(false);
                if (gridview != null) {
                    gridview.setAdapter(mAdapter);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // クリックした場合の動作です
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (mInterface != null) {
                            	CardListSortInfo info = mAdapter.getSortInfo();
                                // The card number is read from the adapter's sort info for the
                                // tapped position at tap time.
                                mInterface.onItemSelected(info, position, info.getCardInfo(position).card_no);
                            }
                        }
                    });
                }
        	    if (loading != null) {
                    loading.setVisibility(View.GONE);
        	    }
    			mAdapter.notifyDataSetChanged();
    			// Once a result is bound the reference is dropped, so onPause and loaderCancel
    			// have nothing to cancel; for an empty result it is kept.
    			mLoader = null;
        		return;
    		}
    	    gridview.setVisibility(View.GONE);
		    loading.setVisibility(View.GONE);
    		text.setVisibility(View.GONE);
		}
    }

    /**
     * onCreateLoader()
     * 
     */
    @Override
    public Loader<CardGridAdapter> onCreateLoader(int id,
            Bundle args) {
        // Without an interface no loader is created, and mLoader keeps its previous value.
        return (mInterface != null ? mLoader = new CardRelationLoader(getActivity(), mCardNo, mInterface, mRegulation) : null);
    }

    /**
     * onLoaderReset()
     * 
     */
    @Override
    public void onLoaderReset(Loader<CardGridAdapter> loader) {
   }

	/**
	 * Clearing mOldCard makes InitializeView reload the current card even when it matches the last
	 * one loaded.
	 */
	public void startLoader() {
		mOldCard = null;
		InitializeView();
	}
}
