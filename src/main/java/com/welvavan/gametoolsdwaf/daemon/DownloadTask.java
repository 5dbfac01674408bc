/*
 * Represents one download and its worker thread. start spawns a thread running DownloadRunnable,
 * which calls refreshSize and downloadFile, while other threads steer the task by writing state.
 * Bytes go to a part file named after the local path with a .dl suffix and are moved to the local
 * path once their count matches the expected size. Progress, size and finish events reach the
 * owner's handler as messages 4113, 4112 and 4100.
 */
package com.welvavan.gametoolsdwaf.daemon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welvavan.gametoolsdwaf.files.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
	
	/**
	 * Shared by all tasks, so the 500 ms throttle limits progress messages across every download,
	 * not per task.
	 */
	private static long lastNotifyTime = 0;
	
	private DownloadInfo info = null;
	// 4098 downloading, 4102 pause requested, 4097 paused, 4100 finished,
	// 4101 cancelled (files are discarded), 4099 stopped
	int state = 0;
	int downloaded = 0;
	private int totalSize = 0;
	String filePath = null;
	
	private Handler handler = null;
	private boolean notifyPending = false;
	
	private Thread thread = null;
	private Runnable runnable = new DownloadRunnable(this);
	
	public DownloadTask(DownloadInfo info, Handler handler) {
		this.info = info;
		this.handler = handler;
		filePath = info.localPath + ".dl";
		// Picks up a part file left from an earlier run, so progress shows before the task is
		// started again.
		downloaded = (int) FileUtil.getFileSize(this.filePath);
	}
	
	/**
	 * The pending flag is set even when the message is skipped: a second call 200 ms after the
	 * last sent one returns early, but consumeNotify still reports it.
	 */
	void notifyChanged(boolean canFrequent) {
		notifyPending = true;
		if (canFrequent) {
			long now = System.currentTimeMillis();
			if (now - lastNotifyTime < 500)
				return;
			lastNotifyTime = now;
		}
		Message msg = handler.obtainMessage(4113);
		handler.sendMessage(msg);
	}
	
	void notifyFinished() {
		Bundle data = new Bundle();
		data.putString("url", getUrl());
		Message msg = handler.obtainMessage(4100);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	final boolean refreshSize() {
		boolean sizeKnown;
		// After a restart with maxSize 1000 stored, a reported length of 1000 keeps the part file
		// for resuming; any other length deletes it and message 4112 stores the new size. An
		// IOException returns false.
		if (totalSize <= 0 || totalSize != info.maxSize) {
			sizeKnown = false;
			try {
				URL urlObject = new URL(getUrl());
				HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Accept", "*/*");
				totalSize = conn.getContentLength();
				conn.disconnect();
				if (totalSize == info.maxSize) {
					sizeKnown = true;
				} else {
					info.maxSize = totalSize;
					FileUtil.deleteFile(filePath);
					Bundle data = new Bundle();
					data.putString("url", getUrl());
					Message msg = handler.obtainMessage(4112, totalSize, totalSize);
					msg.setData(data);
					handler.sendMessage(msg);
					sizeKnown = true;
				}
			} catch (IOException e) {
			}
		} else {
			sizeKnown = true;
		}
		return sizeKnown;
	}
	
	final boolean downloadFile() {
		boolean success = false;
		InputStream is = null;
		RandomAccessFile ra = null;
		try {
			downloaded = (int) FileUtil.getFileSize(filePath);
			// The Range header asks the server to continue from the part file's length, and rwd
			// mode writes each chunk's content through to storage before write returns.
			ra = new RandomAccessFile(filePath, "rwd");
			if (downloaded > 0)
				ra.seek(downloaded);
			URL urlObject = new URL(getUrl());
			HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			String range = "bytes=" + downloaded + "-";
			conn.setRequestProperty("Range", range);
			conn.connect();
			is = conn.getInputStream();
			byte[] buffer = new byte[2048];
			int readLen = 0;
			while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
				ra.write(buffer, 0, readLen);
				downloaded += readLen;
				notifyChanged(true);
				if (state != 4098) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (ra != null) {
				try {
					ra.close();
				} catch (IOException e) {
				}
			}
		}
		// If the server ignores Range and sends the whole file, 400 bytes already present plus
		// 1000 sent gives 1400 against a size of 1000, so the task is marked cancelled.
		if (downloaded > totalSize) {
			state = 4101;
		} else if (downloaded == totalSize) {
			success = FileUtil.movePartFile(filePath, getLocalPath());
		}
		return success;
	}
	
	public int getState() {
		return state;
	}
	
	public int getDownloaded() {
		return downloaded;
	}
	
	public int getTotalSize() {
		if (totalSize > 0)
			return totalSize;
		return info.maxSize;
	}
	
	public String getImage() {
		return info.imageUrl;
	}
	
	public String getUrl() {
		return info.url;
	}
	
	public String getName() {
		return info.name;
	}
	
	public String getLocalPath() {
		return info.localPath;
	}

	public String getCallbackName() {
		return info.callbackName;
	}
	
	public String getCallbackText() {
		return info.callbackText;
	}
	
	public void pause() {
		state = 4102;
	}
	
	public void start() {
		if (getUrl() == null || getLocalPath() == null)
			return;
		// A pause request with a live thread means the last run has not yet reached the paused
		// state, so the call is ignored until it has.
		if (state == 4102 && thread != null)
			return;
		state = 4098;
		thread = new Thread(runnable);
		thread.start();
	}
	
	public void toggle() {
		switch (state) {
		case 4098:
			this.pause();
			break;
		default:
			this.start();
			break;
		}
	}
	
	public void reset() {
		// A running download discards its files itself once it sees the cancelled state
		if (state != 4102 && state != 4098) {
			downloaded = 0;
			FileUtil.deleteFile(filePath);
			FileUtil.deleteFile(getLocalPath());
		}
		state = 4101;
	}
	
	public boolean consumeNotify() {
		boolean result = false;
		if (notifyPending) {
			notifyPending = false;
			result = true;
		}
		return result;
	}

}
