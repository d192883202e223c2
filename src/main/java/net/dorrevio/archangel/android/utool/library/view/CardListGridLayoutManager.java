/*
 * A grid layout manager in which items of the adapter's title view type fill a whole row and every
 * other item takes one column. The span is decided for each position from the adapter's view type.
 */
package net.dorrevio.archangel.android.utool.library.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import net.dorrevio.archangel.android.utool.library.control.RecycleCardListAdapter;

public class CardListGridLayoutManager extends GridLayoutManager {

    private RecycleCardListAdapter mAdapter;

    public CardListGridLayoutManager(Context context, int columns, RecycleCardListAdapter adapter) {
        super(context, columns);
        // When the adapter is null, the lookup gives every item a span of 1.
        mAdapter = adapter;
        setSpanSizeLookup(new SpanSizeLookup(){
            @Override
            public int getSpanSize(int position){
                // ビュータイプ10の項目は1行全体を使う
                if ((mAdapter != null) && (mAdapter.getItemViewType(position) == RecycleCardListAdapter.ITEM_TYPE_TITLE)) {
                    // This equals the column count passed to the constructor.
                    return getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }
}
