/*
 * Stores download tasks and screen-image records in a local SQLite database through a process-wide
 * helper that init must create before getInstance returns anything but null. Download rows hold a
 * task's URL, image, name, local path, callback name and text, expected size and a finished flag,
 * and come back as DownloadInfo objects. Every method opens the database, runs one query or
 * statement and closes it again, so no connection is held between calls.
 */
package com.welvavan.gametoolsdwaf.daemon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDatabase extends SQLiteOpenHelper {
	
	private static DownloadDatabase instance = null;

	public DownloadDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public static DownloadDatabase getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		// Version 3 is the schema version handed to SQLiteOpenHelper; onCreate runs when the
		// database is first created.
		instance = new DownloadDatabase(context, "hlx_xiugaiqi.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Neither table has a key, so the same URL or image can be stored more than once, and the
		// update and delete methods act on every matching row.
		db.execSQL("create table if not exists " + "screenimage"
				+ "( topapp varchar(40), image varchar(128) )");
		db.execSQL("create table " + "download"
				+ "( down_url varchar(256), down_img varchar(256),"
				+ " down_name varchar(40), down_local varchar(256),"
				+ " down_cbname varchar(40), down_cbtext varchar(256),"
				+ " down_maxsize int, down_finish int )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns rows whose down_finish equals the argument as DownloadInfo objects. In the calls
	 * shown, 0 means pending and 1 means finished. Columns are looked up by name, so their order
	 * in the table does not matter, and no match yields an empty list.
	 */
	public List queryByFinished(int finished) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor result = db.query("download", 
				new String[] { "*" }, 
				"down_finish=?",
				new String[] { finished + "" },
				null, null, null);
		List rows = new ArrayList(); 
		while (result.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.url = result.getString(result.getColumnIndex("down_url"));
			info.imageUrl = result.getString(result.getColumnIndex("down_img"));
			info.name = result.getString(result.getColumnIndex("down_name"));
			info.localPath = result.getString(result.getColumnIndex("down_local"));
			info.callbackName = result.getString(result.getColumnIndex("down_cbname"));
			info.callbackText = result.getString(result.getColumnIndex("down_cbtext"));
			info.finished = result.getInt(result.getColumnIndex("down_finish"));
			info.maxSize = result.getInt(result.getColumnIndex("down_maxsize"));
			rows.add(info);
		}
		result.close();
		db.close();
		return rows;
	}
	
	public void insertTask(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("down_url", info.url);
		values.put("down_img", info.imageUrl);
		values.put("down_name", info.name);
		values.put("down_local", info.localPath);
		values.put("down_cbname", info.callbackName);
		values.put("down_cbtext", info.callbackText);
		values.put("down_finish", info.finished);
		values.put("down_maxsize", info.maxSize);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("download", null, values);
		db.close();
	}
	
	public void deleteScreenImage(String imageUrl) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("screenimage", "image=?", new String[] { imageUrl });
		db.close();
	}
	
	/**
	 * Changes the stored expected size of every row with this URL; a URL that matches nothing
	 * changes nothing.
	 */
	public void updateMaxSize(String url, int maxSize) {
		ContentValues values = new ContentValues();
		values.put("down_maxsize", maxSize);
		SQLiteDatabase db = getWritableDatabase();
		db.update("download", values, "down_url=?", new String[] { url });
		db.close();
	}
	
	public void insertScreenImage(String topActivity, String imageUrl) {
		ContentValues values = new ContentValues();
		values.put("topapp", topActivity);
		values.put("image", imageUrl);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("screenimage", null, values);
		db.close();
	}
	
	public void clearScreenImages() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from " + "screenimage");
		db.close();
	}
	
	/**
	 * Setting down_finish to 1 moves the row from the queryByFinished(0) result to the
	 * queryByFinished(1) result.
	 */
	public void markTaskFinished(String url) {
		ContentValues values = new ContentValues();
		values.put("down_finish", 1);
		SQLiteDatabase db = getWritableDatabase();
		db.update("download", values, "down_url=?", new String[] { url });
		db.close();
	}
	
	/**
	 * Builds a map from image to topapp; if an image appears in several rows, the last row read
	 * wins.
	 */
	public Map loadScreenImages() {
		Map map = new HashMap();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM screenimage";
		Cursor result = db.rawQuery(sql, null);
		while (result.moveToNext()) {
			String image = result.getString(result.getColumnIndex("image"));
			String topApp = result.getString(result.getColumnIndex("topapp"));
			map.put(image, topApp);
		}
		result.close();
		db.close();
		return map;
	}
	
	public void deleteTask(String url) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("download", "down_url=?", new String[] { url });
		db.close();
	}
	
	/**
	 * Removes all finished rows in one statement and leaves pending rows in place.
	 */
	public void deleteFinishedTasks() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("download", "down_finish=?", new String[] { "1" });
		db.close();
	}

}
