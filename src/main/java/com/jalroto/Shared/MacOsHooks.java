package com.jalroto.Shared;

/**
 * Operating system checks for Mac OS.
 */
public class MacOsHooks {
	/**
	 * @param unused Not read; callers pass null.
	 * @return true when running on Mac OS.
	 */
	public static boolean isRunningMacOS(Object unused) {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	} // End isRunningMacOS  method
} // End MacOsHooks  class
