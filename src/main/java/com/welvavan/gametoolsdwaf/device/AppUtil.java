/*
 * Static helpers shared across the app for storage, packages, processes, toasts, handler messages
 * and stored settings. init must run first: it stores the context and handler and opens the
 * default SharedPreferences. Many other methods read these through the static fields. Settings
 * live under fixed keys or prefixes, such as day_ plus a tag for once-a-day marks and history_
 * plus an index for saved locations. The global id is kept both in prefs and in a text file in the
 * welvavan directory.
 */
package com.welvavan.gametoolsdwaf.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.welvavan.gametoolsdwaf.files.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/* 
 * Functions
 * 1) WelvavanDir 
 * 2) SaveTextFile
 * 3) InstalApk
 * 4) GetVersionName
 * 
 * 5) getPidByName(processname)
 * 6) GetAppLabel
 * 7) IsPackageInstalled
 * 8) startActivityByClass
 * 9) killProcess(int pid)
 * 10)getProcessMemoryUsage
 * 
 * 11)ShowToast
 * 12)sendMessagenWithArgs
 * 
 * 13)IsPushEnabled
 * 14)setPushEnabled
 * 15)IsDayMarked("20")
 * 16)markDay("20")
 * 
 * 17)checkAndMarkFirstRun
 * 18)getAvailableMemory();
 * 20)public static String getSystemProperty(String propName)
 * 
 * 21)getGlobalId
 * 
 * 23)getHistoryCount()
 * 24)saveHistoryCount(int count)
 * 
 * 25)NamedLocation saveLocation loadLocation
 * 
 */

public class AppUtil
{
	/**
	 * Replaced by init only when a non-null value is passed. Package, activity, system-service,
	 * toast and resource calls all go through it.
	 */
	private static Context context = null;
	/**
	 * Receives the messages from sendMessage, sendMessageWithArgs and log; it is null until init
	 * is given a handler.
	 */
	private static Handler handler = null;
	/**
	 * getVersionName returns this value when it is non-null.
	 */
	private static String  cachedVersionName = null;
	
	/**
	 * Default preferences opened by init. The push, day, global id, history and location methods
	 * read or write through it, so they need init to have run.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * The mere presence of this key in prefs marks that the app has run before.
	 */
	private static String repeatRunKey = "repeat_run";
	private static String pushKey = "apppush";
	private static boolean pushEnabled = false;
	private static String globalIdKey = "global_id";
	private static String dayKeyPrefix = "day_";
	private static String optKeyPrefix = "opt_";
	private static String historyKeyPrefix = "history_";
	
	private static boolean enabled = false;
	
	public static Context getContext() { return context; }
	
	/**
	 * Returns null unless external storage is mounted read-write.
	 */
	public static String getWelvavanDir()
	{
		String external = Environment.getExternalStorageState();
		if (!external.equals(Environment.MEDIA_MOUNTED))
			return null;
		String path = Environment.getExternalStorageDirectory().getPath();
		// Every "/0" in the path is replaced, so /storage/emulated/0 becomes
		// /storage/emulated/legacy and the result is /storage/emulated/legacy/welvavan.
		path = path.replace("/0", "/legacy");
		return path + File.separator + "welvavan";
	}
	
	/**
	 * Creates the welvavan directory and the file as needed. Returns null when storage is not
	 * mounted or either of them cannot be created, and otherwise the full file path.
	 */
	public static String saveTextFile(String fileName, String content)
	{
		String path = getWelvavanDir();
		if (path == null) return null;
		File file = new File(path);
		if (!file.exists() && !file.mkdirs())
			return null;
		path = path + File.separator + fileName;
		file = new File(path);
		if (!file.exists()) {
		    try {
		    	if (!file.createNewFile()) return null;
		    }
			catch (IOException e) { return null; }
		}
		// FileWriter replaces any earlier content. An IOException while writing is swallowed, and
		// the path is returned either way.
		try (FileWriter fw = new FileWriter(file)) {
		    fw.write(content); fw.flush();
		}
		catch (IOException e) {}
		return path;
	}
	
	/**
	 * A null or empty name counts as not installed, and a NameNotFoundException from the lookup
	 * also means absent. The GET_UNINSTALLED_PACKAGES flag also matches packages removed with
	 * their data kept.
	 */
	public static boolean isPackageInstalled(String name)
	{
		if (name == null || name.length() == 0) return false;
		try {
			PackageManager pm = context.getPackageManager();
			if (pm.getApplicationInfo(name, PackageManager.GET_UNINSTALLED_PACKAGES) != null)
				return true;
		}
		catch (NameNotFoundException e) {
		}
		return false;
	}
	
	/**
	 * Does nothing for an empty path or a missing file; otherwise it asks the system installer to
	 * open the archive. FLAG_ACTIVITY_NEW_TASK lets the stored context start it even when that
	 * context is not an activity.
	 */
	public static void installApk(String apkpath)
	{
		if (apkpath == null || apkpath.length() == 0) return;
		if (!FileUtil.exists(apkpath)) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkpath)), 
		    "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * Reads this app's own versionName from the package manager, falling back to an empty string
	 * when the lookup fails.
	 */
	public static String getVersionName()
	{
		if (cachedVersionName != null) return cachedVersionName;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (NameNotFoundException e) {}
		return "";
	}
	
	/**
	 * A null or empty name means the package of the top running task. Returns an empty string for
	 * unknown packages, and for apps with FLAG_SYSTEM set when skipSystemApp is true.
	 */
	public static String getAppLabel(String packageName, boolean skipSystemApp)
	{
		if (packageName == null || packageName.length() == 0)
			packageName = getTopPackageName();
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && skipSystemApp)
				return "";
			return ai.loadLabel(pm).toString();
		}
		catch (NameNotFoundException e) { }
		return "";
	}

	/**
	 * Scans running app processes for an exact name match and returns 0 when none matches.
	 */
	public static int getPidByProcessName(String processName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (RunningAppProcessInfo process : processes) {
			if (process.processName.equals(processName)) 
			    return process.pid;
		}
		return 0;
	}
	
	/**
	 * NEW_TASK allows starting from a non-activity context. CLEAR_TOP closes the activities above
	 * an existing instance of the class in its task.
	 */
	public static void startActivityByClass(Class c)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(AppUtil.context, c);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the screen for a result, so the caller's onActivityResult gets its answer.
	 */
	public static void startActivity(Activity activity, Class c)
	{
		activity.startActivityForResult(new Intent(activity, c), 0);
	}
	
	public static void killProcess(int pid)
	{
		// A pid of 0 stands for the calling process, so passing the not-found 0 from
		// getPidByProcessName ends this app.
		if (pid == 0) pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	/**
	 * Returns dirty shared plus dirty private memory in kilobytes, as Debug.MemoryInfo reports
	 * them. Returns 0 if the pid is not among the running app processes.
	 */
	public static int getProcessMemoryUsage(int pid)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			boolean matched = (process.pid == pid);
			if (matched) {
			    Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[] {pid});
			    int shared = memoryInfos[0].getTotalSharedDirty();
			    int privateDirty = memoryInfos[0].getTotalPrivateDirty();
		        return shared + privateDirty;
		    }
		}
		return 0;
	}
	
    public static void showToast(String string)
    {
    	Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }
    
	public static void sendMessage(Message msg)
	{
		// Posts to the handler given to init; sendMessageWithArgs carries what, arg1 and arg2
		// unchanged.
		handler.sendMessage(msg);
	}
	
	public static void sendMessageWithArgs(int what, int arg1, int arg2)
	{
		Message msg = handler.obtainMessage(what, arg1, arg2);
		handler.sendMessage(msg);
	}
	
	public static void log(String info)
	{	
		// Only when AppConfig.debug is set, the text goes to the handler as a message with what
		// 259 and the string under the "log" key.
		if (!AppConfig.debug) return;
		Message msg = new Message();
		msg.what = 259;
		Bundle data = new Bundle();
		data.putString("log", info);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns false on the very first call and writes repeat_run at the same time; every later
	 * call returns true. It uses the context passed in rather than the stored one, so it works
	 * before init.
	 */
	public static boolean checkAndMarkFirstRun(Context context)
	{
		boolean result = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (!pref.contains(repeatRunKey)) {
			pref.edit().putBoolean(repeatRunKey, true).commit();
		}
		else result = true;
		return result;
	}
	
	/**
	 * Only a true value is cached in pushEnabled. A false result re-reads prefs on each call, so a
	 * later setPushEnabled is picked up.
	 */
	public static boolean isPushEnabled()
	{
		if (pushEnabled) return true;
		pushEnabled = prefs.getBoolean(pushKey, false);
		return pushEnabled;
	}
	
	/**
	 * Writes true to prefs while the cached flag is false; the flag itself changes on the next
	 * isPushEnabled call.
	 */
	public static void setPushEnabled()
	{
		if (!pushEnabled) {
			prefs.edit().putBoolean(pushKey, true).commit();
		}
	}
	
	/**
	 * A tag counts as marked when the MM-dd text stored under day_ plus the tag equals today's
	 * MM-dd text. A tag that was never marked reads as empty and returns false.
	 */
	public static boolean isDayMarked(String day)
	{
		String key = dayKeyPrefix + day;
		String date = prefs.getString(key, "");
		if (date.length() == 0) return false;
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd");
		String current = simpleDate.format(new Date());
		return current.equals(date);
	}
	
	/**
	 * Stores today's MM-dd under day_ plus the tag, replacing any earlier mark, so isDayMarked
	 * returns true for the rest of the day.
	 */
	public static void markDay(String day)
	{
		String key = dayKeyPrefix + day;
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd");
		String current = simpleDate.format(new Date());
		prefs.edit().putString(key, current).commit();
	}
	
    public static long getAvailableMemory()
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Memory the system reports as available, in bytes.
        return mi.availMem;
    }
    
    /**
     * Lookup order is prefs, then global_id.txt in the welvavan directory, then a new id. Both
     * places are written, so either copy can restore the other.
     */
    public static String getGlobalId()
    {
    	String gid = prefs.getString(globalIdKey, "");
    	if (gid.length() <= 0) {
    		gid = readTextFile("global_id.txt");
    		if (gid.length() > 0) {
    			prefs.edit().putString(globalIdKey, gid).commit();
    			return gid;
    		}
    		// A new id is the current time in hex followed by the hex of a random UUID string's
    		// hash. A negative hash prints as its 32-bit two's complement, so -1 becomes ffffffff.
    		gid = String.format("%x%x", 
    		    System.currentTimeMillis(), 
    		    UUID.randomUUID().toString().hashCode());
    		prefs.edit().putString(globalIdKey, gid).commit();
    		saveTextFile("global_id.txt", gid);
    	}
    	return gid;
    }
    
    /**
     * Calls the hidden android.os.SystemProperties.get through reflection. Any failure, such as
     * the class or method being missing, yields null.
     */
    public static String getSystemProperty(String propName)  
    {  
        String value = null;
    	try {  
            Class  spClz  = Class.forName("android.os.SystemProperties");  
            Method method = spClz.getMethod("get", String.class);  
            value = ((String) (method.invoke(null, propName)));
        }
        catch (Exception e) {  
        }
    	return value;
    }  
    
    public static int getHistoryCount()
    {
    	// Stored under history_count and defaults to 0 until saveHistoryCount writes it.
    	String key = historyKeyPrefix + "count";
        return prefs.getInt(key, 0);
    }
    
    public static void saveHistoryCount(int count)
    {
    	String key = historyKeyPrefix + "count";
        prefs.edit().putInt(key, count).commit();
    }
    
    /**
     * Prefs has no double type, so each coordinate is stored as its raw 64-bit pattern. For index
     * 2 the keys are history_name_2, history_latitude_2 and history_longitude_2, and each value is
     * committed separately.
     */
    public static void saveLocation(int idx, String name, double latitude, double longitude)
    {
    	long latitudeBits = Double.doubleToLongBits(latitude);
        long longitudeBits = Double.doubleToLongBits(longitude);
    	
        String key = historyKeyPrefix + "name_" + idx;
    	prefs.edit().putString(key, name).commit();
    	key = historyKeyPrefix + "latitude_" + idx;
    	prefs.edit().putLong(key, latitudeBits).commit();
    	key = historyKeyPrefix + "longitude_" + idx;
    	prefs.edit().putLong(key, longitudeBits).commit();
    }
    
    /**
     * Missing entries load as an empty name and 0.0 coordinates, since a stored bit pattern of 0
     * is 0.0. The result is always a new object and never null.
     */
    public static NamedLocation loadLocation(int idx)
    {
    	NamedLocation loc = new NamedLocation();
    	
        String key = historyKeyPrefix + "name_" + idx;
        loc.name = prefs.getString(key, "");
    	key = historyKeyPrefix + "latitude_" + idx;
    	loc.latitude = Double.longBitsToDouble(prefs.getLong(key, 0));
    	key = historyKeyPrefix + "longitude_" + idx;
    	loc.longitude = Double.longBitsToDouble(prefs.getLong(key, 0));
    	
    	return loc;
    }
  
    //**  For local use  **/
    
    private static String readTextFile(String name)
    {
    	// Returns empty text when storage is not mounted or the file is missing.
    	String path = getWelvavanDir();
		if (path == null) return "";
		path = path + File.separator + name;
		
		File file = new File(path);
		if (!file.exists()) return "";
		
		StringBuffer buffer = new StringBuffer();
		try (FileInputStream stream = new FileInputStream(file)) {
		    int c;
	        while (true) {
	    	    c = stream.read();
	    	    if (c == -1) break;
	    	    // Each byte becomes one char, so the file is read correctly only as single-byte
	    	    // text such as the hex id.
	    	    buffer.append((char) c);
	        }
		} catch (FileNotFoundException e) {
		} catch (IOException e) {}
		
		// A read error leaves whatever was read before it.
		return buffer.toString();
    }

	static public void launchApp(String pkgname)
	{
		// Any failure is swallowed, including a package with no launch intent, where the lookup
		// yields null.
		try {
             Intent pkgintent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
             pkgintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             context.startActivity(pkgintent);
		}
		catch (Exception e) {}
	}
	
	static public String getTopPackageName()
	{
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the first of up to two running tasks, the foreground one, and returns the package
        // of its top activity.
        RunningTaskInfo topTask = manager.getRunningTasks(2).get(0);
        return topTask.topActivity.getPackageName();
	}
	
	public static float getDensity()
	{
		// Display scale factor, for example 2.0 on a screen at twice the baseline density.
		return context.getResources().getDisplayMetrics().density;
	}

    public static void init(Context ctx, Handler h)
    {
    	// Null arguments keep the earlier context or handler. prefs is reopened from the current
    	// context on every call.
    	if (ctx != null) context = ctx;
    	if (h != null) handler = h;
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
  
}
