package com.welvavan.gametoolsdwaf.device;

/**
 * Process-wide flags, read and written by the overlay, the panels and the daemon starter.
 */
public class AppConfig
{
	/** AppUtil.log shows its text as a toast only while this is set. */
	public static boolean debug = false;
	/** The title shows the raw mode number instead of the app label. */
	public static boolean debugMode = false;
	/** Set by DaemonStarter: picks the binx86 or binarm daemon. */
	public static boolean isX86 = false;
	/** Set once the permission result grants the overlay. */
	public static boolean serviceRunning = false;
	/** Toggled by the special code -20130102 in value search. */
	public static boolean cocAutoPlay = false;
	/** Speed is not normal: the speed plugin shows its qzoneTailApplied marker. */
	public static boolean speedEnabled = false;
	/** The QZone tail is applied: its plugin shows its qzoneTailApplied marker. */
	public static boolean qzoneTailApplied = false;
	/** A mock location is being pushed: the location plugin shows its qzoneTailApplied marker. */
	public static boolean mockLocationActive = false;
}
