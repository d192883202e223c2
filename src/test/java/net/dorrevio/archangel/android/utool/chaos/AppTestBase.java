package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.dorrevio.archangel.android.utool.library.control.CardDownloadService;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.data.DeckProvider;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectActionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.UtoolServerStandIn;

/**
 * Drives the app as its user does, from the launcher, with the server stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected UtoolServerStandIn server;

	@Before
	public void startServer() throws Exception {
		server = UtoolServerStandIn.start();
	}

	/**
	 * Robolectric keeps one class loader for the whole run, so the app's static state outlives the
	 * fresh app of each test. Start each test as a new process would: no edit deck, a DeckProvider
	 * that opens its own database, and the external storage that the app's paths were built on
	 * (ChaosTCGCardGameInfo.DATA_FILEPATH is fixed when the class loads), emptied.
	 */
	@Before
	public void freshProcess() throws Exception {
		Deck.finishEditDeck();
		Field matcher = DeckProvider.class.getDeclaredField("mUriMatcher");
		matcher.setAccessible(true);
		matcher.set(null, null);
		File root = new File(CardGameInfo.getDeckPath()).getParentFile().getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		for (String dir : new String[] {"Bushiload", "Download"}) {
			if (new File(root, dir).exists()) {
				try (Stream<Path> files = Files.walk(new File(root, dir).toPath())) {
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends the launcher intent, as the home screen's launcher does, and follows the activity it starts. */
	protected Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return next(start(launcher));
	}

	/** Starts the activity that the intent names, as Android does. */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the last one asked for. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		return start(intent);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the picture downloads that the app started: Android hands each intent that the service sends itself to the same running instance. */
	protected void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		CardDownloadService service = Robolectric.buildIntentService(CardDownloadService.class, intent).create().get();
		for (int id = 1; intent != null && id <= 500; intent = shadowOf(app).getNextStartedService(), id++) {
			service.onStartCommand(intent, 0, id);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
		assertTrue("the service still queues steps", intent == null);
	}

	/** Presses the home screen's download button and grants storage as the user would. */
	protected void clickDownload(Activity home) {
		click(home, R.id.download_button);
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		if (shadowOf(home).getLastRequestedPermission() != null) {
			// The system's permission screen takes the request; the user grants both.
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
			home.onRequestPermissionsResult(20, perms,
					new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		}
	}

	/** Presses the download button and waits until the database loader (id 2), which follows the check, has ended. */
	protected void pressDownload(Activity home) throws InterruptedException {
		clickDownload(home);
		idleUntil(() -> home.getLoaderManager().getLoader(2) != null
				&& home.getFragmentManager().findFragmentByTag("downloading_dialog") == null);
	}

	/** Launches the app and installs the card data through the home screen; returns the home screen. */
	protected Activity installCardData() throws InterruptedException {
		Activity home = launch();
		pressDownload(home);
		assertTrue(home.findViewById(R.id.view_card_button).isEnabled());
		return home;
	}
}
