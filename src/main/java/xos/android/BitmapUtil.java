/*
 * Android bitmap helpers that convert between bitmaps, JPEG bytes at quality 100, files and
 * Base64, plus a downscale driven by size. Most helpers return null or false for a null input.
 */
package xos.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

import xos.ConvertUtil;
import xos.FileUtil;

public final class BitmapUtil {

	/**
	 * Shrinks the bitmap so that its JPEG data takes at most maxSize KB; a smaller bitmap is
	 * returned as it is.
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
		Bitmap result = bitmap;
		if (bitmap != null) {
			byte[] data = imageToBytes(bitmap);
			double size = data.length / 1024.0;
			if (size > maxSize) {
				// Assumes JPEG size tracks pixel count, so both sides shrink by the square root of
				// the ratio. For example, 400 KB against a 100 KB limit gives rate 2, turning
				// 1000x800 into 500x400. The result is not measured again.
				double rate = Math.sqrt(size / maxSize);
				result = zoomImage(bitmap, bitmap.getWidth() / rate, bitmap.getHeight() / rate);
			}
		}
		return result;
	}

	private static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// Each scale factor is the target size over the current size, and filtering is on for
		// smoother output.
		matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap bytesToImage(byte[] data) {
		Bitmap result = null;
		if ((data != null) && (data.length > 0)) {
			result = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return result;
	}

	public static byte[] imageToBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The bitmap must not be null. The output is always JPEG, whatever name a caller later
		// gives the file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	public static Bitmap getBitmapFile(String filePath) {
		Bitmap result = null;
		if (FileUtil.isExistFile(filePath)) {
			result = BitmapFactory.decodeFile(filePath);
		}
		return result;
	}

	public static boolean saveFile(String filePath, Bitmap bitmap) {
		boolean result = false;
		if (bitmap != null) {
			FileUtil.createParentFolder(filePath);
			result = FileUtil.binArrayToStream(imageToBytes(bitmap), filePath);
		}
		return result;
	}

	public static void doRecycledIfNot(Bitmap bitmap) {
		if ((bitmap != null) && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static String imageToBase64(Bitmap bitmap) {
		String result = null;
		if (bitmap != null) {
			result = ConvertUtil.bytesToBase64(imageToBytes(bitmap));
		}
		return result;
	}

	public static String imageToBase64(String filePath) {
		String result = null;
		// Reads the file's raw bytes, so the Base64 keeps the file's own format instead of
		// re-encoding it to JPEG.
		byte[] data = FileUtil.streamToBinArray(filePath);
		if (data != null) {
			result = ConvertUtil.bytesToBase64(data);
		}
		return result;
	}
}
