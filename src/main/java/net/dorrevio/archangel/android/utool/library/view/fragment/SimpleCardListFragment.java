/*
 * Base for card lists loaded through a `LoaderManager` cursor loader. In `onActivityCreated` it
 * takes the regulation and the editable flag from the controller fragment tagged "MANAGER", places
 * them in a bundle, and starts or restarts a loader. The loader's id is random on first creation
 * and is kept across recreation through the saved state. `selectCard` forwards a chosen card name
 * to the controller as `SHOW_CARD_DETAIL`.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Random;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameListControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

public abstract class SimpleCardListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>  {
	private final static boolean DEBUG = true;
	private final static String TAG = "SimpleCardListFragment";
	
	/**
	 * Key under which the loader id is saved and restored.
	 */
	public static final String FRAGMENT_ID = "FRAGMENT_ID";
	
	public static final String FRAGMENT_REGULATION = "REGULATION";
	public static final String FRAGMENT_EDITABLE = "EDITABLE";
	// fragmentの表示用のIDを保持する
	protected int mFragmentID = -1;
	
	protected CardGameListControllerFragment mControlFragment;
	protected CardInfoTable.RegulationList.Regulation mRegulation;
	protected boolean mIsEditable;
	protected Bundle mBundle;

	/**
	 * The order matters: the bundle is filled before the superclass call, and `InitializeSetup`
	 * must read a saved id before `InitializeLoader` decides between init and restart.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start SimpleCardListFragment onActivityCreated");
		mControlFragment = (CardGameListControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
		if (mControlFragment != null) {
			mRegulation = mControlFragment.getRegulation();
			mIsEditable = mControlFragment.getEditable();
		}

		mBundle = savedInstanceState;
		if (mBundle == null || mBundle.isEmpty()) {
			mBundle = new Bundle();
		}
		// Needs a controller to have been found, since the regulation is read from it. After this
		// put the bundle is never empty.
		mBundle.putInt(FRAGMENT_REGULATION, mRegulation.id);
		mBundle.putBoolean(FRAGMENT_EDITABLE, mIsEditable);

	    super.onActivityCreated(mBundle);
	    
    	InitializeSetup(mBundle);
	    InitializeLoader();
		UtoolLog.LogI(DEBUG, TAG, "end   SimpleCardListFragment onActivityCreated");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mControlFragment = null;
		mBundle = null;
	}
	
	/**
	 * The bundle always holds the regulation and editable entries here, so it is never empty.
	 * `FRAGMENT_ID` is present only when the state was restored, and otherwise the id stays -1.
	 */
	protected void InitializeSetup(Bundle bundle) {
		mRegulation = mControlFragment.getRegulation();
		

        if (bundle != null && !bundle.isEmpty()) {
        	mFragmentID = bundle.getInt(FRAGMENT_ID, -1);
        }
	}
	
	/**
	 * An id of -1 means a fresh fragment, so a random id is chosen and a loader created. A
	 * restored id restarts the existing loader under the same id.
	 */
	protected void InitializeLoader() {
		if (mFragmentID == -1) {
	        // ID指定がないときのみ新規に生成する
			Random rand = new Random();
			mFragmentID = rand.nextInt();
	        getLoaderManager().initLoader(mFragmentID, null, this);
		} else {
	        getLoaderManager().restartLoader(mFragmentID, null, this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		// The id is saved only once it has been assigned, so a fresh instance restores to -1.
		if (mFragmentID != -1) {
			bundle.putInt(FRAGMENT_ID, mFragmentID);
		}
	}
	
	// 選択されたカードをコントロールに通知する
	protected void selectCard(String selectName) {
		UtoolLog.LogI(DEBUG, TAG, "selectCard start");
		UtoolLog.LogD(DEBUG, TAG, "selectCard:"+ selectName);
		
		// Null or empty names and a missing controller are ignored, so no detail event fires for
		// them.
		if ((selectName != null) && !selectName.equals("") && (mControlFragment != null)) {
			// カード選択イベント
			mControlFragment.sendEvent(CardEvent.SHOW_CARD_DETAIL, selectName, null);
		}
		UtoolLog.LogI(DEBUG, TAG, "selectCard end");
	}
}
