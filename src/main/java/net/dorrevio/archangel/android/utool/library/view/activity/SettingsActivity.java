/*
 * Shows the preference screen from the setting resource and keeps the deck-author entry's summary
 * in step with its stored text. Tapping either of two credit entries opens a fixed web page. The
 * change and click listeners are attached in onResume and detached in onPause, so they only act
 * while the screen is in front. onCreate fills the summary once by calling the change listener
 * directly.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import net.dorrevio.archangel.android.utool.library.R;

public class SettingsActivity extends PreferenceActivity {
	private static final String AUTHOR = "deck_author";
	
	// 設定画面の情報が変更されたらリスナーを呼び出す:onResume
	SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
			// Ignores both arguments and rereads the deck_author entry, so it runs on any
			// preference change and can be called with nulls. It needs the resource to define an
			// EditTextPreference under that key.
			public void onSharedPreferenceChanged(
					SharedPreferences prefs,String key) {
				PreferenceScreen preferenceScreen = getPreferenceScreen();
				EditTextPreference pref = (EditTextPreference)preferenceScreen.
						findPreference(AUTHOR);
				// For stored text abc, the summary reads the fixed prefix followed by abc.
				pref.setSummary("デッキ作成者名：" + pref.getText());
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 設定情報を読みだす
		addPreferencesFromResource(R.xml.setting);
		// 作成者名のサマリーを初期表示するためリスナーを呼び出す
		mPreferenceChangeListener.onSharedPreferenceChanged(null, null);
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//SharedPreferencesの取得
		SharedPreferences setting = getPreferenceScreen().getSharedPreferences();
		//値の変化を感知するリスナーを登録
		setting.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
		
        Preference proguramPref = this.findPreference("proguram");
        if(proguramPref != null){
                // One listener instance serves both entries and tells them apart by key.
                proguramPref.setOnPreferenceClickListener(mPreferenceClickListener);
        }
        
        Preference illustPref = this.findPreference("illust");
        if(illustPref != null){
                illustPref.setOnPreferenceClickListener(mPreferenceClickListener);
        }
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//SharedPreferencesの取得
		SharedPreferences setting = getPreferenceScreen().getSharedPreferences();
		//値の変化を感知するリスナーを解除
		setting.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        Preference proguramPref = this.findPreference("proguram");
        if(proguramPref != null){
                // Cleared here and set again in onResume, so the pair stays balanced across pause
                // and resume.
                proguramPref.setOnPreferenceClickListener(null);
        }
        
        Preference illustPref = this.findPreference("illust");
        if(illustPref != null){
                illustPref.setOnPreferenceClickListener(null);
        }
	}
	
	private Preference.OnPreferenceClickListener mPreferenceClickListener =
			new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if(preference != null && preference.getKey().equals("proguram")){
						Uri uri = Uri.parse("https://twitter.com/example_programmer");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}else if(preference != null && preference.getKey().equals("illust")){
						Uri uri = Uri.parse("https://twitter.com/example_illustrator");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					// Returning false reports the click as not consumed, so the preference's
					// default click handling still runs after the view intent is sent.
					return false;
				}
	};
}
