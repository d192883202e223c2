package net.dorrevio.archangel.android.utool.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ViewUtil {

	/**
	 * Returns the drawable resource as a bitmap scaled by scale, for the image of a button.
	 */
	public static Bitmap changeSizeButton(Context context, int resId, double scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
	}
}
