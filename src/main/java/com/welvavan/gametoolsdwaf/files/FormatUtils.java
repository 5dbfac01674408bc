package com.welvavan.gametoolsdwaf.files;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class FormatUtils {

	/**
	 * HTML for a text or a number in the given colour, for Html.fromHtml.
	 */
	public static String colorText(String color, Object value) {
		return "<font color=\"" + color + "\">" + value + "</font>";
	}

	/**
	 * Bytes as B, KB, MB or GB, for example 1536 gives "1.50KB". Whole gives no decimals.
	 */
	public static String formatSize(long size, boolean whole) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(whole || unit == 0 ? "%.0f%s" : "%.2f%s", value, units[unit]);
	}

	/**
	 * Downloaded and total size, for example "1.00MB/2.00MB".
	 */
	public static String formatProgress(int downloaded, int total) {
		return formatSize(downloaded, false) + "/" + formatSize(total, false);
	}

	/**
	 * Decimal text as an int, or the fallback when it doesn't parse.
	 */
	public static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Splits at the separator, skipping empty parts. A part that doesn't parse counts as 0.
	 */
	public static int[] splitToInts(String text, String separator) {
		List<Integer> values = new ArrayList<Integer>();
		for (String part : text.split(separator)) {
			if (part.length() != 0) {
				values.add(parseInt(part, 0));
			}
		}
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * The backend sends its text answers in Base64. No answer, or one that isn't Base64, gives "".
	 */
	public static String decode(String content) {
		try {
			return new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * App details come packed: gzip, then Base64. Text that doesn't unpack gives "".
	 */
	public static String unpack(String content) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(content, Base64.DEFAULT)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
