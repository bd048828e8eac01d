package com.lormerel.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Shrinks photos for upload: first to about 480 x 800 pixels (sampling by powers of two), then
 * the JPEG quality is lowered until the picture is at most 100 KB.
 */
public class BitmapUtile {

	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	private static final int MAX_KB = 100;

	/**
	 * Shrinks a bitmap in memory (e.g. one read from the gallery). Null in, null out.
	 */
	public static Bitmap compressScale(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return compressImage(bitmap);
	}

	/**
	 * Reads and shrinks the image file at the path (e.g. the camera's photo).
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		return compressImage(bitmap);
	}

	/** Sample size that brings the larger side within the limits (the decoder rounds it down to a power of two). */
	private static int sampleSize(int width, int height) {
		int be = 1;
		if (width > height && width > MAX_WIDTH) {
			be = (int) (width / MAX_WIDTH);
		} else if (width <= height && height > MAX_HEIGHT) {
			be = (int) (height / MAX_HEIGHT);
		}
		return be;
	}

	/** Lowers the JPEG quality in steps of 10 until the data is at most 100 KB. */
	private static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}
}
