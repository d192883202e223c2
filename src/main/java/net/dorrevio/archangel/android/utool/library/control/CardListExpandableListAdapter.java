/*
 * Adapts a CardListSortInfo to an expandable list. Groups come from its CategoryList array and
 * children from its per-group card entries. Group ids equal group positions, and child ids are
 * each card entry's id. Subclasses supply the row views. setSortList must be called before the
 * list queries the adapter, because every count and lookup reads mInfo.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;

public abstract class  CardListExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "CardListExpandableListAdapter";
    private static final boolean DEBUG = false;
    /**
     * Minimal card entry: id becomes the child row id and card_no identifies the card.
     */
    public static class BaceCardInfo {
        public long id;
        public String card_no;
    }
    protected CardListSortInfo mInfo;
    protected boolean mIsEditable = false;
    protected boolean mIsDeckOnly = false;
    protected CardGameListControllerFragment mController;
    
    public CardListExpandableListAdapter( Bundle savedInstanceState , CardGameListControllerFragment controller ) {
        mController = controller;
    }

    public Object getChild(int groupPosition, int childPosition) {
        UtoolLog.LogD(DEBUG, TAG , "getChild gpos="+groupPosition+" cpos="+childPosition );
        return mInfo.getCardInfo(groupPosition, childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        UtoolLog.LogD(DEBUG, TAG , "getChildId gpos="+groupPosition+" cpos="+childPosition );
        return  mInfo.getCardInfo(groupPosition, childPosition).id;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        UtoolLog.LogD(DEBUG, TAG , "getChildrenCount gpos="+groupPosition );
        int ret = mInfo.getChildCount(groupPosition);
        UtoolLog.LogD(DEBUG, TAG , "getChildrenCount ret="+ret );
        return ret;
    }

    public Object getGroup(int groupPosition) {
        return  mInfo.CategoryList[groupPosition];
    }

    public int getGroupCount() {
        int ret = mInfo.CategoryList.length;
        UtoolLog.LogD(DEBUG, TAG , "getGroupCount ret="+ret );
        return ret;
    }

    public long getGroupId(int groupPosition) {
        return  groupPosition;
    }

    /**
     * Returns false, so the list does not rely on ids to match rows across data changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setDeckOnly( boolean isDeck ){
    	boolean notify = false;
    	// Only a real change triggers notifyDataSetChanged; setting the same value again redraws
    	// nothing.
    	if ( mIsDeckOnly != isDeck ){
    		notify = true;
    	}
    	mIsDeckOnly = isDeck;
    	if ( notify ){
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Unlike setDeckOnly, this only stores the flag and does not notify the list.
     */
    public void setIsEditable( boolean isEditible ){
        mIsEditable = isEditible;
    }

    public void setSortList( CardListSortInfo info ){
        mInfo = info;
    }

    /**
     * Passes the list view and card number to the sort info, which carries out the selection.
     */
    public void setSelectedChild( ExpandableListView lv , String card_no ){
        mInfo.setSelectedChild( lv , card_no );
    }
    
    public int getChildPosition( String card_no ){
        if ( card_no == null ){
            return 0;
        }
        return 0;
    }
}
