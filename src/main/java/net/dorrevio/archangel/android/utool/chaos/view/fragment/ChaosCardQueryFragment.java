/*
 * Extends the card search screen with a type button that cycles the query's type filter, plus the
 * mapping from query rows to ChaosCardListInfo. After a type change, a cached result is shown at
 * once; otherwise the loader restarts and the icon is updated in onLoadFinished. The button icon
 * comes from the query's type once the Chaos list controller is known, and falls back to the
 * all-types icon before that. The screen has a single tree list fragment.
 */
package net.dorrevio.archangel.android.utool.chaos.view.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.control.ChaosDetailCardPagerAdapter;
import net.dorrevio.archangel.android.utool.chaos.control.ChaosListControllerFragment;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosCardListInfo;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosQueryParcelable;
import net.dorrevio.archangel.android.utool.library.control.DetailCardPagerAdapter;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.CardQueryParcelable;
import net.dorrevio.archangel.android.utool.library.view.ViewUtil;
import net.dorrevio.archangel.android.utool.library.view.fragment.CardListFragment;
import net.dorrevio.archangel.android.utool.library.view.fragment.CardQueryFragment;

public class ChaosCardQueryFragment extends CardQueryFragment {
	/**
	 * This field stays null when the inflated layout has no change_type view.
	 */
	protected ImageButton mTypeButton = null;
	/**
	 * It is assigned in onActivityCreated, and until then changeResource shows the all-types icon.
	 */
	protected ChaosListControllerFragment mChaosListController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the view; this override only wires up the extra button.
		View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
        	// タイプ切り替えボタン
        	mTypeButton = (ImageButton)(view.findViewById(R.id.change_type));
        	if (mTypeButton != null) {
        	    mTypeButton.setOnClickListener(this);
        	    // On first creation this runs before onActivityCreated, so the controller is still
        	    // null here and the all-types icon is shown.
        	    changeResource(mTypeButton);
        	}
        }
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
        // super runs first so that mControlFragment is available for this cast.
        mChaosListController = (ChaosListControllerFragment)mControlFragment;
	}

	@Override
	public void onClick(View view) {
		// The superclass handles the other buttons; only change_type is handled below.
		super.onClick(view);
		if (view == null) {
			return;
		}
		
		switch(view.getId()) {
			/* タイプアイコンボタン処理 */
			case R.id.change_type: {
				ChaosQueryParcelable query = (ChaosQueryParcelable)mQuery;
				// changeType changes the query in place, so the cache check and cache key that
				// follow apply to the new type.
				query.changeType();
				if (mQuery.getCache() == null) {
					// With no cache, the list and the icon are both refreshed later, in
					// onLoadFinished.
					getLoaderManager().restartLoader(mQuery.getCacheKey(), null, this);
				} else {
					// With a cache, the list is filled directly and the icon is updated now,
					// because no load will finish.
					mListFragment[mCurrentList].setCardList(mQuery.getCache());
	        		changeResource(view);
				}
				break;
			}
		}
	}
	
	
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The icon is refreshed after each load so it matches the type that was just loaded.
        changeResource(mTypeButton);
    }

	
	@Override
	protected void changeResource(View view) {
	    super.changeResource(view);
	    if (view == null) {
	        return;
	    }
		switch(view.getId()) {
		    case R.id.change_type: {
		        // The icon is the query type's resource scaled by 1.5, but only once the Chaos
		        // controller is set.
		        if (mChaosListController != null) {
		            ChaosQueryParcelable query = (ChaosQueryParcelable)mQuery;
		            mTypeButton.setImageBitmap(ViewUtil.changeSizeButton(getActivity(), query.getTypeResource(), 1.5));
		        } else {
		            mTypeButton.setImageBitmap(ViewUtil.changeSizeButton(getActivity(), R.drawable.ic_tab_all, 1.5));
		        }
		        break;
		    }
		}
	}

	@Override
	public CardListFragment[] getListFragment() {
		// Only one list exists, so mCurrentList is reset to 0 to keep mListFragment[mCurrentList]
		// pointing at it.
		CardListFragment[] list = new CardListFragment[1];
		ChaosTreeListFragment fragment = new ChaosTreeListFragment();
		// The list takes its editability from the controller fragment.
		fragment.setIsEditable(mControlFragment.getEditable());
		list[0] = fragment;
    	mCurrentList = 0;
		return list;
	}
	
	@Override
	protected CardQueryParcelable getQuery() {
		return new ChaosQueryParcelable();
	}

	@Override
	protected CardListInfo getCardListInfo(Cursor cursor) {
		// The column positions 0 to 16 must match the order of the query's columns. Only id (0)
		// and flag (16) are read as longs; numeric-looking fields such as attack and max_count
		// stay strings.
		ChaosCardListInfo data = new ChaosCardListInfo();
		data.id = cursor.getLong(0);
		data.regulation = cursor.getString(1);
		data.card_no = cursor.getString(2);
		data.sakuhin = cursor.getString(3);
		data.card_name = cursor.getString(4);
		data.rarety = cursor.getString(5);
		data.type = cursor.getString(6);
		data.zokusei = cursor.getString(7);
		data.attack = cursor.getString(8);
		data.attack_hosei = cursor.getString(9);
		data.deffence = cursor.getString(10);
		data.deffence_hosei = cursor.getString(11);
		data.have_name = cursor.getString(12);
		data.have_tokutyo = cursor.getString(13);
		data.have_unit = cursor.getString(14);
		data.max_count = cursor.getString(15);
		data.flag = cursor.getLong(16);
		return data;
	}
	
	@Override
	protected DetailCardPagerAdapter getDetailPagerAdapter() {
	    return new ChaosDetailCardPagerAdapter();
	}

    /* Resource */
    
    @Override
    protected int getContentView() {
        return R.layout.fragment_card_query;
    }
}
