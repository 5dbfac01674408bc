package com.welvavan.gametoolsdwaf.files;

import android.net.Uri;

import com.welvavan.gametoolsdwaf.device.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under the welvavan directory: downloads, the image cache, thumbnails and screenshots.
 */
public class FileUtil {

	/**
	 * A file in the welvavan directory, or in a sub-directory of it, which is created. Null when
	 * storage isn't mounted.
	 */
	private static String getPath(String sub, String name) {
		String dir = AppUtil.getWelvavanDir();
		if (dir == null) {
			return null;
		}
		if (sub != null) {
			dir = dir + File.separator + sub;
		}
		new File(dir).mkdirs();
		return dir + File.separator + name;
	}

	public static String getPath(String name) {
		return getPath(null, name);
	}

	/** Where a download from the url is kept: its last path segment in the download directory. */
	public static String getLocalFileName(String url) {
		return getPath("download", url.substring(url.lastIndexOf('/') + 1));
	}

	/** The disk copy of a network image, named by the url's hash. */
	public static String getCachePath(String url) {
		return getPath("cache", Integer.toHexString(url.hashCode()));
	}

	public static String getIconPath(String name) {
		return getPath("icon", name);
	}

	public static String getScreenPath(String name) {
		return getPath("screen", name);
	}

	public static Uri getFileUri(String path) {
		return Uri.fromFile(new File(path));
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** 0 when the file is missing. */
	public static long getFileSize(String path) {
		return exists(path) ? new File(path).length() : 0;
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/** A finished download: the local file is there and not empty. */
	public static boolean isComplete(String path) {
		return getFileSize(path) > 0;
	}

	/** Moves a fully downloaded part file to its final name. */
	public static boolean movePartFile(String partPath, String path) {
		deleteFile(path);
		return new File(partPath).renameTo(new File(path));
	}

	/** The whole file, or null when it can't be read. */
	public static byte[] readBytes(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] bytes = new byte[(int) new File(path).length()];
			int read = 0;
			while (read < bytes.length) {
				int count = in.read(bytes, read, bytes.length - read);
				if (count < 0) break;
				read += count;
			}
			in.close();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean writeBytes(String path, byte[] bytes) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(bytes);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
