package com.jalroto.Shared;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Static helpers for Swing widgets.
 */
public class WidgetUtils {
	/**
	 * @return true when running on Windows.
	 */
	public static boolean isWindowsOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	} // End isWindowsOS  method

	/**
	 * @param child The component.
	 * @return The Frame that holds the component, or null if there is none.
	 */
	public static Frame getHostFrame(Component child) {
		Window host = SwingUtilities.getWindowAncestor(child);
		return (host instanceof Frame) ? (Frame)host : null;
	} // End getHostFrame  method

	/**
	 * @param child The component.
	 * @return The Dialog that holds the component, or null if there is none.
	 */
	public static Dialog getHostDialog(Component child) {
		Window host = SwingUtilities.getWindowAncestor(child);
		return (host instanceof Dialog) ? (Dialog)host : null;
	} // End getHostDialog  method

	/**
	 * Centre the window over its owner (or the screen) and show it.
	 *
	 * @param showMe The window.
	 */
	public static void showCentered(Window showMe) {
		showMe.setLocationRelativeTo(showMe.getOwner());
		showMe.setVisible(true);
	} // End showCentered  method

	/**
	 * Get an image from the classpath.
	 *
	 * @param resourcePath Path of the resource from the classpath root.
	 * @param loaderClass Class doing the load.
	 * @return The image, or null if the resource is missing.
	 */
	public static ImageIcon getImageIcon(String resourcePath, Class loaderClass) {
		URL image = loaderClass.getClassLoader().getResource(resourcePath);
		return (image == null) ? null : new ImageIcon(image);
	} // End getImageIcon  method
} // End WidgetUtils  class
