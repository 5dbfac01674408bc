/*
 * Plain record of one download as stored in a database row; the database fills maxSize and
 * finished, and DownloadTask updates maxSize.
 */
package com.welvavan.gametoolsdwaf.daemon;

public class DownloadInfo {
	
	public String url;
	public String localPath;
	public String imageUrl;
	public String name;
	public String callbackName;
	public String callbackText;
	int maxSize;
	int finished;
	
	public DownloadInfo() {}
	
	/**
	 * New tasks start unfinished, with size 0 meaning not yet known.
	 */
	public DownloadInfo(String url, String localPath, String imgUrl, String name, String cbName, String cbText) {
		this.url = url;
		this.localPath = localPath;
		this.imageUrl = imgUrl;
		this.name = name;
		this.callbackName = cbName;
		this.callbackText = cbText;
		this.finished = 0;
		this.maxSize = 0;
	}
	
}
