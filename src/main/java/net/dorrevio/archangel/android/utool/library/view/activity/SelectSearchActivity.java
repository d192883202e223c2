/*
 * Shows a screen that adds nothing beyond the default activity creation, with no layout set.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 検索内容の選択画面
 *
 */

public class SelectSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
