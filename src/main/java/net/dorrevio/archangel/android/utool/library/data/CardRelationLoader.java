/*
 * Loads a CardGridAdapter in the background by asking the supplied interface for cards related to
 * one card number under a regulation. Each load creates a CancelChecker and passes it to the
 * interface, so the work can poll it; cancel() sets its flag. The interface and checker references
 * are cleared after the load. Starting loads only when content has changed, and stopping cancels
 * the load.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.AsyncTaskLoader;
import android.content.Context;

import net.dorrevio.archangel.android.utool.library.view.fragment.CardGridFragment;

public class CardRelationLoader extends AsyncTaskLoader<CardGridAdapter> {
	protected String mCardNo;
	protected CardGridFragment.CardRelationInterface  mInterface;
	protected CardInfoTable.RegulationList.Regulation mRegulation;
	protected volatile CancelChecker mChecker;
	
	/**
	 * A flag guarded by a lock; once set it stays set.
	 */
	public class CancelChecker {
		private Object mObject = new Object();
		private boolean mIsCancel = false;
		public boolean isCancel() {
			synchronized (mObject) {
				return mIsCancel;
			}
		}
		public void setCancel(){
			synchronized (mObject) {
				mIsCancel = true;
			}			
		}
	}
	public CardRelationLoader(Context context,String no,CardGridFragment.CardRelationInterface intf,CardInfoTable.RegulationList.Regulation regulation) {
		super(context);
		mCardNo = no;
		mInterface = intf;
		mRegulation = regulation;
	}

	@Override
	public CardGridAdapter loadInBackground() {
		mChecker = new CancelChecker();
		CardGridAdapter result = (mChecker.isCancel()) ? null : mInterface.getAdapter(getContext(), mChecker, mCardNo, mRegulation) ;
		// After this point cancel() finds no checker and does nothing, and the interface reference
		// is gone.
		mInterface  = null;
		mChecker = null;
		return result;
	}

	@Override
	protected void onStartLoading() {
		// Without a pending content change, starting the loader does not trigger a load.
		if(takeContentChanged()){
			forceLoad();
		}
	}

	/**
	 * Cancellation only takes effect if the interface polls the checker.
	 */
	public void cancel() {
		// Read once, as the loading thread may clear the field at any time.
		CancelChecker checker = mChecker;
		if(checker !=null)
			checker.setCancel();
	};

	@Override
	protected void onStopLoading() {
		// cancelLoad is the AsyncTaskLoader cancel; it does not set the CancelChecker flag.
		cancelLoad();
	}

	

}
