/*
 * Static helpers that shrink a bitmap to fit given bounds and that load or save a bitmap as a file
 * on disk.
 */
package com.welvavan.gametoolsdwaf.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth,
			int maxHeight) {
		int scaled = 0;
		float newHeight = 0.0F;
		float newWidth = 0.0F;

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float ratio = width / height;
		// A ratio of at least 1 (landscape or square) checks only the width limit; otherwise only
		// the height limit is checked. For example, 2000x1000 with maxWidth 800 gives ratio 2,
		// newWidth 800 and newHeight 400, while 600x400 is returned unchanged.
		if (ratio >= 1.0F) {
			if (width > maxWidth) {
				scaled = 1;
				newWidth = maxWidth;
				newHeight = newWidth / ratio;
			} else {
				newHeight = height;
				newWidth = width;
			}
		} else if (height > maxHeight) {
			scaled = 1;
			newHeight = maxHeight;
			newWidth = newHeight * ratio;
		} else {
			newHeight = height;
			newWidth = width;
		}

		if (scaled != 0) {
			Matrix matrix = new Matrix();
			matrix.setScale(newWidth / width, newHeight / height);

			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					(int) width, (int) height, matrix, true);
			// When scaling happens, the input bitmap is recycled, so the caller must use only the
			// returned bitmap afterwards.
			bitmap.recycle();
			bitmap = scaledBitmap;
		}

		return bitmap;
	}

	public static Bitmap decodeFile(String path) {
		Bitmap bitmap = null;
		// Returns null when the file is absent, when opening or reading throws, or when
		// BitmapFactory cannot decode the data.
		if (!FileUtil.exists(path))
			return bitmap;
		try (FileInputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		}

		return bitmap;
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			// The createNewFile result is ignored, so an existing file is overwritten. Any
			// exception while writing makes the method return false.
			file.createNewFile();

			FileOutputStream out = new FileOutputStream(
					file);
			bitmap
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			return true;
		} catch (Exception e) {
		}

		return false;
	}
}
