/*
 * Keeps an on-screen search form in step with stored values and hands those values on to other
 * screens. The preference layout and the clearing rules come from the `CardGameInfo` object loaded
 * in `onCreate`. While the fragment is resumed, a shared-preference listener rewrites the summary
 * of each edited item. `refreshSummary` walks the whole preference tree to rebuild every summary.
 * `setSearchdata` copies each value into an `Intent` and an editor, while `putPreferenceData`
 * fills the widgets back from a given `SharedPreferences`.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.view.MyMultiSelectListPreference;

/**
 * 入力された検索条件の編集を行うFragment
 */
public class InputSearchInfoFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set in `onCreate`. It supplies both the preference layout resource and `clearPreference`, so
	 * `setSearchdata` depends on `onCreate` having run.
	 */
	protected CardGameInfo.InputSearchInfoFragmentInfo mInfo;

	/**
	 * Passed as the first argument to every `UtoolLog` call in this class.
	 */
	private static final boolean DEBUG = true;
	private final static String TAG = "InputSearchInfoFragment";
	
	/**
	 * The screen shown is whatever resource `CardGameInfo` names, so one fragment class can serve
	 * different search forms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    mInfo =CardGameInfo.getInputSearchInfoFragmentInfo();
		addPreferencesFromResource(mInfo.getPreferenceView());
	}
	
	/**
	 * Registering here and unregistering in `onPause` keeps the listener active only while the
	 * fragment is visible. The `refreshSummary` call then catches values that changed while it was
	 * paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes            
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		refreshSummary();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister the listener whenever a key changes            
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);    
	}
	
	/**
	 * Rebuilds only the changed item's summary, using the same rules as `refreshSummary`. Checkbox
	 * items and other types keep their existing summary.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pref = getPreferenceScreen().findPreference(key);
		if (pref == null) {
			//must be a subscreen
			return;
		}
		if (pref instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) pref;
			pref.setSummary(etp.getText());
		} else if (pref instanceof ListPreference) {
			ListPreference lp = (ListPreference) pref;
			pref.setSummary(lp.getValue());
		} else if (pref instanceof MyMultiSelectListPreference) { 
			MyMultiSelectListPreference mmslp = (MyMultiSelectListPreference) pref;
			String[] str = mmslp.getSelectedItems();
		    // 項目数が一致しなければ一部のみが選択された状態である。
			if (str.length != mmslp.getEntryValues().length) {
				StringBuilder sb = new StringBuilder();
				boolean isFirst = true;
			    for(String strCostName: str ) {
			    	if (!isFirst) {
			    		sb.append(",");
			    	}
			    	isFirst = false;
					sb.append(strCostName);
			    }
			    if (str.length == 0) {
			    	sb.append("選択なし");
			    }
		        pref.setSummary(sb.toString());
			} else {
			    pref.setSummary(getString(R.string.all)); 		    	
			}
		} 
	}
	
   	/**
   	 * Starts the summary walk at the screen root.
   	 */
   	public void refreshSummary() {
		refreshSummary(getPreferenceScreen());
	}

   	// 全てをサマリーにして表示する。
   	protected void refreshSummary(PreferenceGroup group) {
   		if (group == null) {
   			return;
   		}
		// Walks the children from last to first and recurses into nested groups, so leaf items at
		// any depth get a summary.
		for (int i = group.getPreferenceCount() - 1; i >= 0; i--) {
			final Preference pref = group.getPreference(i);
			if (pref == null) {
				continue;
			}
			// グループの場合には1階層下って設定
			if (pref instanceof PreferenceGroup) {
				refreshSummary((PreferenceGroup) pref);
				continue;
			}
			if (pref instanceof EditTextPreference) {
				EditTextPreference etp = (EditTextPreference) pref;
				pref.setSummary(etp.getText());
			} else if (pref instanceof ListPreference) {
				ListPreference lp = (ListPreference) pref;
				pref.setSummary(lp.getValue());
			} else if (pref instanceof MyMultiSelectListPreference) { 
				MyMultiSelectListPreference mmslp = (MyMultiSelectListPreference) pref;
				String[] str = mmslp.getSelectedItems();
		        // 項目数が一致しなければ一部のみが選択された状態である。
				if (str.length != mmslp.getEntryValues().length) {
					StringBuilder sb = new StringBuilder();
					boolean isFirst = true;
				    for(String strCostName: str ) {
				    	if (!isFirst) {
				    		sb.append(",");
				    	}
				    	isFirst = false;
						sb.append(strCostName);
				    }
				    if (str.length == 0) {
				    	sb.append("選択なし");
				    }
			        pref.setSummary(sb.toString());
				} else {
				    pref.setSummary(getString(R.string.all)); 		    	
				}
			} 
		}
   	}
   	
	/**
	 * Writes every leaf value both into intent extras and into the caller's editor, which is not
	 * committed here, so the caller must commit it. Afterwards it clears values from the default
	 * shared preferences through `mInfo`, committing that separate editor at once.
	 */
	public void setSearchdata(Intent intent, SharedPreferences.Editor editor) {
		 putInputData(intent, getPreferenceScreen(), editor);

		// InputSearchInfo fragmentの持つ転送しなかった情報をクリアする
		 SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed = spref.edit();
		 // Which keys are cleared is decided by `mInfo`, not by this fragment.
		 mInfo.clearPreference(ed);
		 ed.commit();
	}	
	
	public void putPreferenceData(SharedPreferences pref) {
		
		putPreferenceData(getPreferenceScreen(), pref);
	}
	
	/**
	 * The reverse of `putInputData`: it loads stored values into the widgets, recursing through
	 * groups. Missing keys fall back to "" for text and list items, `true` for checkboxes, and
	 * `null` for multi-select items.
	 */
	private void putPreferenceData(PreferenceGroup group, SharedPreferences pref) {
   		if (group == null) {
   			return;
   		}

		for (int i = group.getPreferenceCount() - 1; i >= 0; i--) {
			final Preference pref1 = group.getPreference(i);
			if (pref1 == null) {
				continue;
			}
			// グループの場合には1階層下って設定
			if (pref1 instanceof PreferenceGroup) {
				putPreferenceData((PreferenceGroup) pref1, pref);
				continue;
			}
			if (pref1 instanceof EditTextPreference) {
				EditTextPreference etp = (EditTextPreference) pref1;
				etp.setText(pref.getString(etp.getKey(), ""));
			} else if (pref1 instanceof CheckBoxPreference) {
				CheckBoxPreference cbp = (CheckBoxPreference) pref1;
				cbp.setChecked(pref.getBoolean(cbp.getKey(), true));
			} else if (pref1 instanceof ListPreference) {
				ListPreference lp = (ListPreference) pref1;
				lp.setValue(pref.getString(lp.getKey(), ""));
			} else if (pref1 instanceof MyMultiSelectListPreference) { 
				MyMultiSelectListPreference mmslp = (MyMultiSelectListPreference) pref1;
				mmslp.setValues(pref.getStringSet(mmslp.getKey(), null));
			} 
		}
	}
  
	/**
	 * Extra names and stored keys are the preferences' own keys, so a reader of the intent or the
	 * preferences must use those same keys.
	 */
	protected void putInputData(Intent intent, PreferenceGroup group, SharedPreferences.Editor editor) {
   		if (group == null) {
   			return;
   		}
		for (int i = group.getPreferenceCount() - 1; i >= 0; i--) {
			final Preference pref = group.getPreference(i);
			if (pref == null) {
				continue;
			}
			// グループの場合には1階層下って設定
			if (pref instanceof PreferenceGroup) {
				putInputData(intent, (PreferenceGroup) pref, editor);
				continue;
			}

			if (pref instanceof EditTextPreference) {
				EditTextPreference etp = (EditTextPreference) pref;
				intent.putExtra(etp.getKey(), etp.getText());
				editor.putString(etp.getKey(), etp.getText());
				UtoolLog.LogD(DEBUG, TAG, "key=" + etp.getKey() + " value=" + etp.getText());
			} else if (pref instanceof CheckBoxPreference) {
				CheckBoxPreference cbp = (CheckBoxPreference) pref;
				intent.putExtra(cbp.getKey(), cbp.isChecked());
				editor.putBoolean(cbp.getKey(), cbp.isChecked());
				UtoolLog.LogD(DEBUG, TAG, "key=" + cbp.getKey() + " value=" + cbp.isChecked());
			}  else if (pref instanceof ListPreference) {
				ListPreference lp = (ListPreference) pref;
				intent.putExtra(lp.getKey(), lp.getValue());
				editor.putString(lp.getKey(), lp.getValue());
				UtoolLog.LogD(DEBUG, TAG, "key=" + lp.getKey() + " value=" + lp.getValue());
			} else if (pref instanceof MyMultiSelectListPreference) { 
				MyMultiSelectListPreference mmslp = (MyMultiSelectListPreference) pref;
				 // The intent receives a `String` array of selected items, while the editor stores
				 // the value set through `putStringSet`, so the two destinations hold different
				 // types.
				 intent.putExtra(mmslp.getKey(), mmslp.getSelectedItems());
				 editor.putStringSet(mmslp.getKey(), mmslp.getValues());
			} 
		}
	}	
}
