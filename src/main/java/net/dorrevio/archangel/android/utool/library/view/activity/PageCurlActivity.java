/*
 * Shows the page-curl layout and nothing else; this activity has no state or logic of its own.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.dorrevio.archangel.android.utool.library.R;

public class PageCurlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_curl);
    }
}
