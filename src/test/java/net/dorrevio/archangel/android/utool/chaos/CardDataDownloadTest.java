/*
 * Drives the home screen's download button against the test server. A normal install enables the
 * other buttons and leaves three regulations. A refused check file ends before the database loader
 * starts. A newer app version from the server turns the button into an update prompt. After the
 * install, the picture service stores a decodable JPEG for every card the content provider lists.
 * The last test removes the system download service and only needs runStartedServices to see the
 * service stop queueing.
 */
package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the download button installs the card data from the server, then the pictures follow. */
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
	public void refusedCheckFileShowsFailureAndDownloadsNothing() throws Exception {
		server.refuse("info.txt");
		Activity home = launch();
		clickDownload(home);
		// The failure toast is the sign that the check has ended.
		idleUntil(() -> home.getString(R.string.failed_download_db).equals(ShadowToast.getTextOfLatestToast()));
		// Loader id 2 is the database download, which starts only after a passing check; null
		// means it never started.
		assertNull("no database download after a failed check", home.getLoaderManager().getLoader(2));
		assertNull(home.getFragmentManager().findFragmentByTag("downloading_dialog"));
		assertFalse(home.findViewById(R.id.view_card_button).isEnabled());
	}

	@Test
	public void newerAppVersionTurnsDownloadIntoUpdatePrompt() throws Exception {
		// A version this far above the app's own makes the server's version the newer one.
		server.setAppVersion(99999999);
		Activity home = launch();
		clickDownload(home);
		idleUntil(() -> ((TextView) home.findViewById(R.id.download_button)).getText().toString()
				.equals(home.getString(R.string.update_app)));
		assertFalse(home.findViewById(R.id.view_card_button).isEnabled());
	}

	@Test
	public void picturesFollowTheDownload() throws Exception {
		Activity home = installCardData();
		runStartedServices();
		Cursor c = home.getContentResolver().query(CardInfoTable.CardList.CONTENT_URI,
				new String[] {"card_no"}, null, null, null);
		assertTrue(c.getCount() > 0);
		File root = new File(Environment.getExternalStorageDirectory(), "Bushiload/ChaosTCG/Picture");
		while (c.moveToNext()) {
			String no = c.getString(0);
			// The card number's prefix before '-' names the folder, so AB-001 is looked for at
			// Picture/AB/AB-001.jpg.
			File f = new File(root, no.substring(0, no.indexOf('-')) + "/" + no + ".jpg");
			assertNotNull(no, BitmapFactory.decodeFile(f.getPath()));
		}
		c.close();
	}

	@Test
	public void pictureStepsEndOnADeviceWithoutTheDownloadService() throws Exception {
		installCardData();
		((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
				.removeSystemService(Context.DOWNLOAD_SERVICE);
		// Fails while the service keeps queueing steps.
		runStartedServices();
	}
}
