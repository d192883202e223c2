/*
 * Draws the count image for one card of the deck being edited and writes the count on top of it. A
 * click asks the controller to start a count change for this card. When the controller later
 * reports that the change has finished, the view stores the new count in the edit deck and
 * redraws. setController and setCardNo must both be called before clicks do anything, and
 * detaching from the window unregisters the listener.
 */
package net.dorrevio.archangel.android.utool.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;

public class CountImageView extends View implements View.OnClickListener, CardGameControllerFragment.CardStateChangeListener {

    private CardGameControllerFragment mController;
    private Drawable mDrawable;
    private int mCount;
    private String mCardNo;
    private String mCardName;

    public CountImageView(Context context) {
        super(context);
        initialize(context);
    }

    public CountImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CountImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops a view that is off screen from receiving events and
        // changing the deck.
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable != null) {
            int h = mDrawable.getIntrinsicHeight();
            mDrawable.draw(canvas);
            if (mCount > 0) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                // Example: an image 60 pixels tall gives text 30 pixels high.
                paint.setTextSize(h / 2);
                Paint.FontMetrics fm = paint.getFontMetrics();
                String str = String.valueOf(mCount);
                // Measuring with a trailing space leaves a gap of one space width between the
                // number and the image's right edge.
                float len = paint.measureText(str+" ");
                // The baseline sits twice the descent above the image's bottom, so the number's
                // lower parts stay inside the image.
                canvas.drawText(str, mDrawable.getIntrinsicWidth() - len, h-(fm.descent*2), paint);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both values must be set; until then a click does nothing.
        if ((mController != null)&&(mCardNo != null)) {
            mController.sendEvent(CardEvent.CHANGE_DECK_COUNT_START, mCardNo,mCardName);
        }
    }

    private void initialize(final Context context){
        mCount = 0;
        setBackgroundResource(android.R.drawable.list_selector_background);
        setOnClickListener(this);
    }

    public void clear() {
        if (mController != null) {
            mController.removeEventListener(this);
        }
        mDrawable = null;
    }

    public void setController(CardGameControllerFragment controller) {
        // Unregisters from the previous controller so that it stops sending events to this view.
        if (mController != null) {
            mController.removeEventListener(this);
        }
        mController = controller;
        if (mController != null) {
            // Removing before adding keeps this view from being registered twice with the same
            // controller.
            mController.removeEventListener(this);
            mController.addEventListener(CardEvent.CHANGE_DECK_COUNT_FINISH, this, true);
        }
    }

    public void setCardNo(String cardno) {
        mCardNo = cardno;
        // Each time the card number changes, the count is read again from the edit deck.
        mCount = Deck.getEditDeck().getCardCount(cardno);
        mDrawable = getDrawable();
        invalidate();
    }

    @Override
    public void onStateChange(int type, String cardno, Object param1) {
        // The event's card number must not be null, because equals is called on it.
        if ((type == CardEvent.CHANGE_DECK_COUNT_FINISH) && (cardno.equals(mCardNo))) {
            // param1 must be an Integer; any other type makes this cast throw.
            int new_cnt = (int)param1;
            if (mCount != new_cnt) {
                Deck.getEditDeck().putCardCount(getContext(), mCardNo, new_cnt);
                // The count is read back from the deck rather than copied from new_cnt, so it
                // matches what the deck actually stored.
                mCount = Deck.getEditDeck().getCardCount(mCardNo);
                mDrawable = getDrawable();
                invalidate();
            }
        }
    }

    private Drawable getDrawable() {
        Drawable drawable = getResources().getDrawable(CardGameInfo.getCountImage(mCardNo, mCount, Deck.getEditDeck().getCardData(mCardNo)));
        if (drawable != null) {
            // The bounds are set to the image's natural size at the origin, so onDraw paints it at
            // the view's top left.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public void setCardName(String cardname) {
        mCardName = cardname;
    }
}
