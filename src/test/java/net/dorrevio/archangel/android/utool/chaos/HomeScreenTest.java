/*
 * Checks the first screen before any download: launch must land on SelectActionActivity, where
 * only the download button is enabled, it shows the download_db label, and the info text says a
 * download is needed.
 */
package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import net.dorrevio.archangel.android.utool.library.view.activity.SelectActionActivity;

import org.junit.Test;

/** Jobs 1 and 2: the launcher routes to the home screen; before any download only the download button works. */
public class HomeScreenTest extends AppTestBase {

	@Test
	public void launcherOpensHomeScreenWithOnlyDownloadEnabled() {
		Activity home = launch();
		assertTrue(home instanceof SelectActionActivity);
		assertTrue(home.findViewById(R.id.download_button).isEnabled());
		// Each of the four other home buttons must be disabled at this point.
		for (int id : new int[] {R.id.view_card_button, R.id.makeDeck_button, R.id.tournament_button, R.id.settings_button}) {
			assertFalse(home.findViewById(id).isEnabled());
		}
		assertEquals(home.getString(R.string.download_db), ((TextView) home.findViewById(R.id.download_button)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.action_info_view)).getText().toString().contains("ダウンロードする必要があります"));
	}
}
