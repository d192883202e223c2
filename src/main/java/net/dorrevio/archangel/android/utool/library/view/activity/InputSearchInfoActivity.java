/*
 * Screen where the user enters card search conditions for one regulation, usually started by a
 * fragment through startActivityforResult. The menu's search item has the hosted
 * InputSearchInfoFragment write the conditions into a result intent and save them as history in
 * the "input_history" preferences. The history item asks the fragment to load that saved history
 * back in.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.view.fragment.InputSearchInfoFragment;

public class InputSearchInfoActivity extends Activity {

	/**
	 * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers must
	 * compare against this value.
	 */
	public static final int RESULT_SUCCESS = 100;

	private static final String REGULATION = "REGULATION";

	private CardInfoTable.RegulationList.Regulation mRegulation = null;
	private static final String PREFERENCE_NAME = "input_history";

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			// -1 marks a missing REGULATION extra.
			int regulation = intent.getIntExtra(REGULATION, -1);
			if (regulation == -1) {
				finish();
			}
			mRegulation = CardInfoTable.RegulationList.getRegulation(this, regulation);
		}
		setContentView(R.layout.activity_input_searchinfo);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.input_search_menu, menu);
		return true;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment fills the result intent and the preferences editor; commit() writes the
		// history synchronously before the activity closes.
		if (item.getItemId() == R.id.menu_input_search) {
			InputSearchInfoFragment fragment = (InputSearchInfoFragment) getFragmentManager()
					.findFragmentById(R.id.input_preference);
			Intent intent = new Intent();
			if (null != fragment) {
				SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				fragment.setSearchdata(intent, editor);
				editor.commit();
				// RESULT_SUCCESS is set only when the fragment was found; otherwise the caller
				// gets the default canceled result.
				setResult(RESULT_SUCCESS, intent);
			}
			finish();
		} else if (item.getItemId() == R.id.menu_input_history) {
			InputSearchInfoFragment fragment = (InputSearchInfoFragment) getFragmentManager()
					.findFragmentById(R.id.input_preference);
			if (null != fragment) {
				fragment.putPreferenceData(getSharedPreferences(PREFERENCE_NAME,
						MODE_PRIVATE));
			}
		}
		// Returns true for every item, so no menu selection is passed on to the framework.
		return true;
	}

	/**
	 * 本ActivityをstartActivityForResultで開始する。
	 *
	 * @param fragment
	 *            呼び出し元のfragment
	 * @param requestCode
	 *            戻り値を識別するリクエストコード
	 * @param regulationId
	 *            ルール情報
	 * @return 本ActivityをstartActivityForResultで開始した場合 true。
	 */
	public static boolean startActivityforResult(Fragment fragment,
			int requestCode, int regulationId) {
		boolean ret = true;
		Intent intent = new Intent(fragment.getActivity(),
				InputSearchInfoActivity.class);
		intent.putExtra(REGULATION, regulationId);
		// Started through the fragment, so the result arrives in that fragment's onActivityResult;
		// the fragment must be attached for getActivity() to return a context.
		fragment.startActivityForResult(intent, requestCode);
		// Always true.
		return ret;
	}

}
