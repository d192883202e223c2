package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the download button installs the card data from the server. */
public class CardDataDownloadTest extends AppTestBase {

	@Test
	public void downloadEnablesTheOtherButtons() throws Exception {
		Activity home = launch();
		pressDownload(home);
		for (int id : new int[] {R.id.view_card_button, R.id.makeDeck_button, R.id.tournament_button, R.id.settings_button}) {
			assertTrue(home.findViewById(id).isEnabled());
		}
		assertEquals(home.getString(R.string.success_download_db), ShadowToast.getTextOfLatestToast());
		assertEquals(3, CardInfoTable.RegulationList.getRegulationList(home).size());
	}

	@Test
	public void refusedCheckFileShowsFailure() throws Exception {
		server.refuse("info.txt");
		Activity home = launch();
		pressDownload(home);
		assertEquals(home.getString(R.string.failed_download_db), ShadowToast.getTextOfLatestToast());
		assertFalse(home.findViewById(R.id.view_card_button).isEnabled());
	}

	@Test
	public void newerAppVersionTurnsDownloadIntoUpdatePrompt() throws Exception {
		server.setAppVersion(99999999);
		Activity home = launch();
		clickDownload(home);
		idleUntil(() -> ((TextView) home.findViewById(R.id.download_button)).getText().toString()
				.equals(home.getString(R.string.update_app)));
		assertFalse(home.findViewById(R.id.view_card_button).isEnabled());
	}
}
