/*
 * Shows the cards of a CardListSortInfo as pages, one new DetailCardFragment per page. The adapter
 * adds and removes those fragments itself through the FragmentManager given to setFragmentManager.
 * setList turns a "group:child" message into the flat page index to start on. A static COUNTER,
 * shared by all instances, is stamped into each fragment. notifyDataSetChanged raises it so older
 * fragments report POSITION_NONE and are rebuilt.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;
import net.dorrevio.archangel.android.utool.library.view.fragment.DetailCardFragment;

public abstract class DetailCardPagerAdapter extends PagerAdapter {
    protected String mMsg;
    protected int myId = -1;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    private Object mLock = new Object();
    
    /**
     * Generation counter: each fragment stores COUNTER plus its position, so a value below the
     * current COUNTER marks a fragment made before the latest change.
     */
    static protected long COUNTER = 0;
    static protected int UP = 100000;
    
    
    protected CardListSortInfo mInfo;
    protected boolean mIsEditable;
    public DetailCardPagerAdapter() {
    }

    public void setFragmentManager( FragmentManager mgr ) {
    	mFragmentManager = mgr;
    }

    protected abstract DetailCardFragment getDetailCardGameFragment();

    /**
     * msg needs integers on both sides of a colon: "2:5" gives group 2 and child 5 and returns
     * mInfo.getPos(2, 5). Without a colon, indexOf gives -1 and substring throws; non-numeric
     * parts throw NumberFormatException.
     */
    public int setList( CardListSortInfo info , String msg , boolean isEditable) {
        mInfo = info;
        mIsEditable = isEditable;
        mMsg = msg;
        int start = msg.indexOf(":");
        int gpos = Integer.valueOf(msg.substring(0, start));
        int cpos = Integer.valueOf(msg.substring(start + 1));
        
        return mInfo.getPos(gpos, cpos);
    }
    
    public CardListSortInfo getSortList() {
        return mInfo;
    }
    
    public int getNowGroup() {
        int start = mMsg.indexOf(":");
        return Integer.valueOf(mMsg.substring(0, start));
    }
    
    public int getGroupPos( int group ){
        return mInfo.getPos(group, 0);
    }
    
    
    @Override
    public int getItemPosition(Object object) {
    	DetailCardFragment fragment = (DetailCardFragment)object;
    	// Example: with COUNTER at 0, a page at position 3 holds 3. After one
    	// notifyDataSetChanged, COUNTER is 100000, so 3 is below it and that page is rebuilt. A
    	// fragment created afterwards at the same position holds 100003 and is kept.
    	return fragment.getValue() < COUNTER ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void notifyDataSetChanged() {
    	// Resets before adding UP so the sum cannot overflow a long.
    	if ( COUNTER > Long.MAX_VALUE - (UP * 4 )){
    		COUNTER = 0;
    	}
 		COUNTER += UP;
    	super.notifyDataSetChanged();
    }

    public Fragment getItem(int position) {
        // The card number and edit flag are looked up from the flat position.
        DetailCardFragment f = getDetailCardGameFragment();
        f.setCardNo( mInfo.getCardInfo(position).card_no , mIsEditable);
        f.setValue(COUNTER +position);
    	return f;
    }

    @Override
    public int getCount() {
        return mInfo.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end give an empty title instead of reaching getCardInfo.
        if (position >= mInfo.getCount() ) {
            return "";
        }
        return mInfo.getCardInfo(position).card_no;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        	// Each page is added in its own transaction and committed at once.
        	// commitAllowingStateLoss lets the add go through even after state has been saved.
        	if (mCurTransaction == null) {
        		mCurTransaction = mFragmentManager.beginTransaction();
        	}

        	getItemId(position);

        	Fragment fragment = getItem(position);

        	mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        	
        	// Pages other than the current primary one start with their menu and user-visible hint
        	// turned off; setPrimaryItem turns them on later.
        	if (fragment != mCurrentPrimaryItem) {
        		FragmentCompat.setMenuVisibility(fragment, false);
        		FragmentCompat.setUserVisibleHint(fragment, false);
        	}
        	if (mCurTransaction != null) {
        		mCurTransaction.commitAllowingStateLoss();
        		mCurTransaction = null;
        		boolean flag = false;
        		while (!flag) {
        			synchronized (mLock) {
        				flag = true;
        			}
        		}
        	}
        	return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	FragmentTransaction transaction = mFragmentManager.beginTransaction();

    	transaction.remove( (Fragment)object ).commit();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	Fragment fragment = (Fragment) object;
    	// The current page is looked at again until it has had the hint: a new page may become
    	// primary before its transaction has run, while it is not visible yet.
    	if (fragment != mCurrentPrimaryItem || (fragment != null && !fragment.getUserVisibleHint())) {
    		if (mCurrentPrimaryItem != null) {
    			FragmentCompat.setMenuVisibility(mCurrentPrimaryItem, false);
    			FragmentCompat.setUserVisibleHint(mCurrentPrimaryItem, false);
    		}
    		if (fragment != null) {
    			// A page that is not yet visible keeps its hint off but still becomes
    			// mCurrentPrimaryItem.
    			if ( fragment.isVisible() ){
    				FragmentCompat.setMenuVisibility(fragment, true);
    				FragmentCompat.setUserVisibleHint(fragment, true);
    			}
    		}
    		mCurrentPrimaryItem = fragment;
    		if (mFragmentManager != null) {
    			CardGameControllerFragment controller = (CardGameControllerFragment)mFragmentManager.findFragmentByTag("MANAGER");
    		}
    	}
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's root view, so a fragment with no view yet matches
        // nothing.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input, so the adapter keeps no page state
        // across recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public long getItemId(int position) {
        return COUNTER + position;
    }

    private static String makeFragmentName(int viewId, long id) {
    	return "android:switcher:" + viewId + ":" + id;
    }

}
