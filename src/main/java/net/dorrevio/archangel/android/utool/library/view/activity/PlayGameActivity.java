/*
 * Runs a game screen whose layout and fragment handling come from the PlayGameActivityInfo that
 * CardGameInfo provides, with a static helper to start it.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;

public class PlayGameActivity extends Activity {

	private CardGameInfo.PlayGameActivityInfo mInfo;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInfo = CardGameInfo.getPlayGameActivityInfo();
		// The fragment manager is passed in before setContentView, so the info object has it
		// before its content view is inflated.
		mInfo.setFragmentController(getFragmentManager());
		setContentView(mInfo.getContentView());

	}

	public static void startActivity(Context context) {

		// A null context is ignored and no activity is started.
		if (null != context) {
			Intent intent = new Intent(context, PlayGameActivity.class);
			context.startActivity(intent);
		}
	}
}
