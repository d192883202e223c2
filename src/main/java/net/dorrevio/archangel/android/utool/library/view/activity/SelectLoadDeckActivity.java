/*
 * Screen that builds its content view through CardGameInfo's SelectLoadDeckActivityInfo and the
 * fragment manager. onCreate registers mListener with the MANAGER controller fragment for
 * SELECT_REGULATION and FINISH_TEXT_EDIT events, and onDestroy removes it again, so registration
 * lasts for the activity's lifetime. The listener's onStateChange takes no action.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;

public class SelectLoadDeckActivity extends Activity {
	private static final boolean DEBUG = false;
	private static final String TAG = "SelectLoadDeckActivity";

	private CardGameInfo.SelectLoadDeckActivityInfo mInfo;
	private CardGameControllerFragment mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onCreate");
		super.onCreate(savedInstanceState);
		FragmentManager fm = getFragmentManager();

		// set up fragment controller
		mInfo = CardGameInfo.getSelectLoadDeckActivityInfo();
		// The controller is looked up by tag only after this call and setContentView; it may be
		// null, and both registration and removal check for that.
		mInfo.setFragmentController(fm);

		setContentView(mInfo.getContentView());
		
		// get controller
		mController = (CardGameControllerFragment )fm.findFragmentByTag("MANAGER");

		// listener
		CardGameControllerFragment cont;
		cont = mController;
		if (cont != null) {
			cont.addEventListener(CardEvent.SELECT_REGULATION, mListener);
			cont.addEventListener(CardEvent.FINISH_TEXT_EDIT, mListener);
		}

		// notify
		UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
	}

	@Override
	protected void onDestroy() {
		UtoolLog.LogI(DEBUG, TAG, "start onDestory");
		if (mController != null) {
			// Undoes the registration made in onCreate, before the activity is torn down.
			mController.removeEventListener(mListener);
		}
		super.onDestroy();
		UtoolLog.LogI(DEBUG, TAG, "end   onDestory");
	}

	private CardGameControllerFragment.CardStateChangeListener mListener = new CardGameControllerFragment.CardStateChangeListener() {
		@Override
		public void onStateChange(int state, String message, Object object) {
		}
	};
}
