/*
 * Keeps a fragment-level registry that pairs integer event ids with listeners, plus shared screen
 * settings (mode, editable flag, regulation) for the screens of a card game. The registry is two
 * index-aligned lists: entry i of mEventList is the event that listener i of mListner handles, and
 * every add or remove changes both at the same index. sendEvent walks the lists in order and calls
 * each listener registered for the event, so registering with isFirst puts a listener ahead of
 * earlier ones. The fragment is retained across activity re-creation, and mode and editable are
 * also saved in the instance state bundle.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

public abstract class CardGameControllerFragment extends Fragment {
    public interface CardStateChangeListener {
        public void onStateChange(int event, String msg, Object object);
    }

    /**
     * Event ids are plain ints compared numerically by sendEvent, so each id here must stay
     * distinct from any other id sent through the same fragment.
     */
    public static class CardEvent {
        public static final int TOURNAMENT_DB_FINISH = 100;
        public static final int TOURNAMENT_REGION_CHANGED = 101;
        public static final int TOURNAMENT_FAVORITE_CHANGED = 102;
        public static final int TOURNAMENT_GOTO_CHANGED = 103;
        public static final int TOURNAMENT_TYPE_CHANGED = 104;

        public static final int CARDGAME_EVENT = 1000;
        public static final int SHOW_CARD_DETAIL = 1;
        public static final int SHOW_CARD_DETAIL_ARRAY = 2;
        public static final int SELECT_REGULATION = 3;
        public static final int CHANGE_DECK_COUNT_START = 4;
        public static final int CHANGE_DECK_COUNT_FINISH = 5;
        public static final int FINISH_ACTIVITY = 6;
        public static final int FINISH_TEXT_EDIT = 7;
        public static final int LOAD_DECK_INFO = 8;
        public static final int SELECT_DECK = 9;
        public static final int INVALID_DATA = 10;
        public static final int COPY_DECK = 11;
        public static final int CHANGE_NAME_DECK = 12;
        public static final int DELETE_DECK = 13;
        public static final int SHOW_CARD_DETAIL_CHANGED = 14;
        public static final int CAN_FINISH = 15;
        public static final int DIALOG_SELECT = 16;
        public static final int CANCEL_VIEW_DETAIL = 17;
        public static final int SHOW_CARD_DETAIL_ARRAY_FIRST = 18;
    }

    public final static String TAG = "CardGameFragmentController";
    protected final static boolean DEBUG = true;
    public final static String FRAGMENT_TAG = "MANAGER";

    protected final String SAVE_MODE = "mode";
    protected final String SAVE_EDITABLE = "editable";

    /**
     * Index-aligned with mListner; mEventList.get(i) is the event that mListner.get(i) is called
     * for.
     */
    protected ArrayList<Integer> mEventList;
    protected ArrayList<CardStateChangeListener> mListner;

    protected CardInfoTable.RegulationList.Regulation mRegulation;
    protected boolean mIsEditable;
    protected int mMode;

    public static class EventItem {
        public int value;

        // 任意の文字列
        public String msg;
        public boolean flag;
        public Object obj;
    }

    public CardGameControllerFragment() {
        mEventList = new ArrayList<Integer>();
        mListner = new ArrayList<CardStateChangeListener>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // このフラグをtrueにすることで、Activityの再生成時にフラグメントが保持される
        this.setRetainInstance(true);

        // On first creation the bundle is null, so mMode and mIsEditable keep their field defaults
        // (0 and false) or any values set earlier.
        if ((savedInstanceState == null) || (savedInstanceState.isEmpty())) {
            return;
        }

        mMode = savedInstanceState.getInt(SAVE_MODE, 0);
        mIsEditable = savedInstanceState.getBoolean(SAVE_EDITABLE, false);
    }

    public abstract void InitializeView();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVE_MODE, mMode);
        outState.putBoolean(SAVE_EDITABLE, mIsEditable);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setEditable(boolean editable) {
        mIsEditable = editable;
    }

    public boolean getEditable() {
        return mIsEditable;
    }

    public void setRegulation(int id) {
        // Replaces the stored regulation with a fresh lookup by id using the current activity as
        // context.
        mRegulation = CardInfoTable.RegulationList.getRegulation(getActivity(), id);
    }

    public CardInfoTable.RegulationList.Regulation getRegulation() {
        return mRegulation;
    }

    public void addEventListener(int eventId, CardStateChangeListener listener,
                                 boolean isFirst) {
        if (listener == null) {
            UtoolLog.LogE(TAG, "addEventListenerに渡された引数が無効です");
            return;
        }

        // Inserting at index 0 in both lists keeps them aligned and makes this listener the first
        // one sendEvent calls for its event.
        if (isFirst) {
            mEventList.add(0, eventId);
            mListner.add(0, listener);
        } else {
            mEventList.add(eventId);
            mListner.add(listener);
        }
    }

    public void addEventListener(int eventId, CardStateChangeListener listener) {
        addEventListener(eventId, listener, false);
    }

    public void removeEventListener(int eventId, CardStateChangeListener listener) {
        if (listener == null) {
            UtoolLog.LogE(TAG, "removeEventListenerに渡された引数が無効です");
            return;
        }

        for (int i = 0; i < mListner.size(); i++) {
            // The Integer from mEventList is unboxed, so ids compare by value while listeners
            // compare by identity; i-- revisits the same index after a removal. Example: [A, A, B]
            // all on one event becomes [B] in one pass.
            if ((mListner.get(i) == listener) && (mEventList.get(i) == eventId)) {
                mListner.remove(i);
                mEventList.remove(i);

                i--;
            }
        }
    }

    public void removeEventListener(CardStateChangeListener listener) {
        if (listener == null) {
            UtoolLog.LogE(TAG, "removeEventListenerに渡された引数が無効です");
            return;
        }

        // Removes the listener from every event it was registered for, decrementing i so adjacent
        // entries are not skipped.
        for (int i = 0; i < mListner.size(); i++) {
            if (mListner.get(i) == listener) {
                mListner.remove(i);
                mEventList.remove(i);

                i--;
            }
        }
    }

    public void clearEventListner() {
        // Removes from the head of both lists in step, so they stay aligned even if a listener is
        // added from another path meanwhile.
        while (mListner.size() > 0) {
            mListner.remove(0);
            mEventList.remove(0);
        }
    }

    public void sendEvent(int event, String msg, Object object) {
        UtoolLog.LogI(DEBUG, TAG, "start CardGameControllerFragment sendEvent");
        UtoolLog.LogD(DEBUG, TAG, "event=" + event + " msg=" + msg);
        // Listeners are called in list order, and several entries can match one event, including
        // the same listener registered twice.
        for (int i = 0; i < mListner.size(); i++) {
            if (event != mEventList.get(i)) {
                continue;
            }

            CardStateChangeListener target = mListner.get(i);
            if (target != null) {
                target.onStateChange(event, msg, object);
            }
        }
        UtoolLog.LogI(DEBUG, TAG, "end   CardGameControllerFragment sendEvent");
    }

    public boolean isTablet() {
        // Reads the boolean resource is_tablet as resolved for the current configuration.
        return getResources().getBoolean(R.bool.is_tablet);
    }
}
