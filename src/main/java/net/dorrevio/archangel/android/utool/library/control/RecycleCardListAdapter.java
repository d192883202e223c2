/*
 * Base RecyclerView adapter over a CardListSortInfo. Its item count comes from getRecycleCount, so
 * setSortList must be called before the view asks for items. Subclasses create and bind the rows.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.support.v7.widget.RecyclerView;

import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;

public abstract class RecycleCardListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "RecycleCardListAdapter";
    private static final boolean DEBUG = false;
    /**
     * View type codes that tell section title rows apart from card rows.
     */
    public static final int ITEM_TYPE_TITLE = 10;
    public static final int ITEM_TYPE_CARD = 20;

    protected CardListSortInfo mInfo;
    protected boolean mIsEditable = false;
    protected boolean mIsDeckOnly = false;
    protected CardGameListControllerFragment mController;


    public RecycleCardListAdapter( CardGameListControllerFragment controller ) {
        mController = controller;
    }

    public void setDeckOnly( boolean isDeck ){
        // Refreshes the view only when the deck-only flag actually changes.
        boolean notify = false;
        if ( mIsDeckOnly != isDeck ){
            notify = true;
        }
        mIsDeckOnly = isDeck;
        if ( notify ){
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the flag without notifying the view.
     */
    public void setIsEditable( boolean isEditable ){
        mIsEditable = isEditable;
    }

    public void setSortList( CardListSortInfo info ){
        mInfo = info;
    }

    @Override
    public int getItemCount() {
        return mInfo.getRecycleCount();
    }


}
