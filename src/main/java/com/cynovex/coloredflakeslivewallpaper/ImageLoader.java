package com.cynovex.coloredflakeslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files sampled down towards a requested size, so a large photo is never loaded
 * whole.
 */
public class ImageLoader {

	/**
	 * Reads the image's bounds first, then decodes it with the largest power-of-two sample size
	 * that keeps both sides at least as large as asked.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
