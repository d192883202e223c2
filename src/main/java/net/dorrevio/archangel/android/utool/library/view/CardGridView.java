/*
 * A GridView fixed at five columns that sets its own height to hold every row of cards. The height
 * comes from the adapter's item count and the picture ratio from UToolApplication. The nested
 * CardImageView sizes each cell so that its height is its width times that same ratio.
 */
package net.dorrevio.archangel.android.utool.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import net.dorrevio.archangel.android.utool.library.control.UToolApplication;

public class CardGridView extends GridView {

    public static class CardImageView extends ImageView{

        public CardImageView(Context context){
            super(context);
        }

        public CardImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CardImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 200 with a ratio of 1.4 gives a height of 280.
            int mHeight = (int) (mWidth * UToolApplication.getPictureRaito());
            setMeasuredDimension(mWidth, mHeight);
        }

    }

    /**
     * Applied through setNumColumns in every constructor; changing it later does not update the
     * grid.
     */
    protected int mColumn = 5;

    public CardGridView(Context context) {
        super(context);
        setNumColumns(mColumn);
    }

    public CardGridView(final Context context, AttributeSet attrs) {
        super(context,attrs);
        setNumColumns(mColumn);
    }

    public CardGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        setNumColumns(mColumn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The adapter must be a BaseAdapter, or this cast throws ClassCastException.
        BaseAdapter adapter = (BaseAdapter) getAdapter();
        int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The superclass still measures the grid; its height is replaced only when an adapter is
        // set.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int length_col =  mColumn;
        if (adapter != null){
            // This is ceiling division: 12 items over 5 columns gives 2 full rows plus 1 partial
            // row, so 3 rows.
            int length_row = adapter.getCount() / length_col + (((adapter.getCount() % length_col) == 0) ? 0 : 1);
            // Each row is a column width times the ratio. With a width of 500 and a ratio of 1.4,
            // a row is 140 and 3 rows give 420.
            int mHeight = (int) ((mWidth * UToolApplication.getPictureRaito() / length_col)*length_row);
            setMeasuredDimension(mWidth, mHeight);
        }
    }

}
