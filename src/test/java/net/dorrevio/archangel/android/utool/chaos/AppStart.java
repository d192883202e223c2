/*
 * Launches the app the way Android does, with the test server from AppTestBase running, and
 * reports what the home screen shows. It prints the activity's class name, then the label and
 * enabled state of each of the five home buttons, then the info text. It lays the window out at
 * 720 by 1280 pixels and saves a PNG of it. It makes no assertions, so any outcome is only
 * printed.
 */
package net.dorrevio.archangel.android.utool.chaos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test run): launches the app as Android does, prints what the
 * home screen shows and writes a picture of it to target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity home = launch();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		for (int id : new int[] {R.id.view_card_button, R.id.makeDeck_button, R.id.tournament_button,
				R.id.settings_button, R.id.download_button}) {
			Button b = (Button) home.findViewById(id);
			System.out.println("[" + b.getText() + "] " + (b.isEnabled() ? "enabled" : "disabled"));
		}
		System.out.println(((TextView) home.findViewById(R.id.action_info_view)).getText());

		View root = home.getWindow().getDecorView();
		// Nothing on screen has sized this window, so the decor view is measured and laid out by
		// hand. The bitmap has the same bounds so the whole window is drawn into it.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/home-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/home-screen.png");
	}
}
