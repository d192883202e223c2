/*
 * An abstract ImageView that acts as its own drag, click and long-click listener. onDrag sends
 * each drag action to a protected hook that subclasses can override. When movement is enabled, a
 * long click starts a drag that carries the field name, and a drop onto the view moves it.
 */
package net.dorrevio.archangel.android.utool.library.view;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class CardField extends ImageView implements View.OnDragListener,View.OnClickListener,View.OnLongClickListener {

    /**
     * Key of the Intent extra that carries mFieldName inside the drag's ClipData.
     */
    public static final String EXTRA_FIELD_NAME = "FIELD_NAME";
    protected String mFieldName;
    /**
     * Starts false; both starting a drag on long click and moving the view on drop require it to
     * be true.
     */
    protected boolean mcanMove = false;

    public CardField(Context context) {
        super(context);
        InitializeView();
    }

    public CardField(Context context, AttributeSet attrs){
        super(context,attrs);
        InitializeView();
    }

    public CardField(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        InitializeView();
    }

    /**
     * Each constructor calls this, so every instance receives its own drag, click and long-click
     * events.
     */
    private void InitializeView() {
        setOnDragListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setFieldName(String field){
        mFieldName = field;
    }

    public String getFieldName(){
        return mFieldName;
    }

    /**
     * Actions without a hook, such as drag location updates, return false.
     */
    public boolean onDrag(View v,DragEvent event){
        final int action = event.getAction();
        if (DragEvent.ACTION_DRAG_STARTED == action){
            return dragStarted(v,event);
        }else if (DragEvent.ACTION_DRAG_ENTERED == action) {
            return dragEntered(v,event);
        }else if (DragEvent.ACTION_DRAG_EXITED == action) {
            return dragExited(v,event);
        }else if (DragEvent.ACTION_DRAG_ENDED == action) {
            return dragEnded(v,event);
        }else if (DragEvent.ACTION_DROP == action) {
            return dragDrop(v,event);
        }else{
            return false;
        }
    }

    /**
     * The view moves only when mcanMove is set and the drop lands on itself. The event coordinates
     * are relative to the receiving view, so they are added to its position; the shadow is centred
     * on the touch point, so the view's centre goes to the drop point.
     */
    protected boolean dragDrop(View v,DragEvent event) {
        if (mcanMove) {
            if (v == this) {
                // Example: with getX() at 100, a width of 80 and a drop at event x 60, the new x
                // is 100 + 60 - 40 = 120.
                setX(getX() + event.getX() - getWidth() / 2f);
                setY(getY() + event.getY() - getHeight() / 2f);
            }
        }
        return true;
    }

    protected boolean dragExited(View v,DragEvent event) {
        return false;
    }

    protected boolean dragEntered(View v,DragEvent event) {
        return false;
    }

    /**
     * Returning true for the start of a drag lets the view receive the rest of that drag's events.
     */
    protected boolean dragStarted(View v,DragEvent event){
        return true;
    }

    protected boolean dragEnded(View v,DragEvent event) {
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onLongClick(View view) {
        if (mcanMove) {
            Intent obj_extra = new Intent();
            obj_extra.putExtra(EXTRA_FIELD_NAME, mFieldName);
            // No local state is passed and the flags are 0, so receivers get the field name only
            // from the clip.
            startDrag(ClipData.newIntent(mFieldName, obj_extra), new DragShadowBuilder(this), null, 0);
        }
        return false;
    }
}
