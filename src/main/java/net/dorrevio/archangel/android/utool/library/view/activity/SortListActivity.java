/*
 * Activity with no layout or behaviour of its own; onCreate only runs the base lifecycle setup.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.os.Bundle;

public class SortListActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
}
