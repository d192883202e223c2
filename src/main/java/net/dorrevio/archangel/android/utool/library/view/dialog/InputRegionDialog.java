/*
 * Lets the user toggle 47 region flags in a multi-choice list, seeded from shared preferences,
 * where a missing key counts as checked. A running count of checked items blocks confirming with
 * none selected. Otherwise OK writes every flag both to preferences and to the region_flag column
 * of tournament_table inside one transaction, then notifies the "MANAGER" fragment that the
 * regions changed.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.data.SimpleHelper;

public class InputRegionDialog extends DialogFragment {

	public static InputRegionDialog newInstance() {
		return new InputRegionDialog();
	}

	/**
	 * Region names from the resource array; index i matches the preference key "region_" + i and
	 * the checked flag at the same index.
	 */
	private String[] regionList;
	private boolean[] checkRegionList;
	/**
	 * Number of currently checked entries, kept in step with each toggle so OK need not rescan the
	 * array.
	 */
	private int mCount;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.region_title);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());

		regionList = getResources().getStringArray(R.array.region_array);
		checkRegionList = new boolean[47];
		
		mCount = 0;
		for (int i = 0; i < 47; i++) {
			checkRegionList[i] = preference.getBoolean("region_" + i, true);
			if(checkRegionList[i]){
				mCount++;
			}
		}

		// The listener updates checkRegionList in place and moves mCount by one per toggle; for
		// example, starting with all 47 checked and unticking two leaves mCount at 45.
		builder.setMultiChoiceItems(R.array.region_array, checkRegionList, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checkRegionList[which] = isChecked;
				
				if(isChecked) {
					mCount++;
				} else {
					mCount--;
				}
			}
		});
		builder.setPositiveButton(R.string.region_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Returning here leaves preferences and the database untouched; the toast is the
				// only effect.
				if(mCount == 0){
					Toast.makeText(getActivity(), R.string.region_dialog_noting, Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
				SharedPreferences.Editor editor = preference.edit();

				SimpleHelper helper = null;
				SQLiteDatabase database = null;
				try {
					helper = new SimpleHelper(UToolApplication.getInstance(), "tournament.db");
					database = helper.getWritableDatabase();
					database.acquireReference();
					database.beginTransaction();

					for (int i = 0; i < 47; i++) {
						boolean isFlg = checkRegionList[i]; 
						editor.putBoolean("region_" + i, isFlg);
						
						ContentValues values = new ContentValues();
						values.put("region_flag", new Integer(isFlg ? 1 : 0));
						String where = "todohuken" + "=?";
						database.update("tournament_table", values, where , new String[]{ regionList[i] });
					}

					database.setTransactionSuccessful();
				} finally {
					if (database != null) {
						database.endTransaction();
						database.releaseReference();
					}
					if (helper != null)
						helper.close();
					editor.commit();
				}
				
				CardGameControllerFragment fragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
				if (fragment != null) {
					fragment.sendEvent(CardEvent.TOURNAMENT_REGION_CHANGED, null, null);
				}
				
			}
		});

		return builder.create();
	}
}
