package com.welvavan.gametoolsdwaf.util;

import android.os.Build;

public class DeviceInfo
{
	/**
	 * True when the device's preferred ABI is x86 or x86_64.
	 */
	public static boolean isX86()
	{
		return Build.CPU_ABI.startsWith("x86");
	}
}
