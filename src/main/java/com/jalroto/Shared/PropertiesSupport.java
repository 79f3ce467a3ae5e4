package com.jalroto.Shared;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This contains some static functions for working with Properties.
 */
public class PropertiesSupport {
	/**
	 * Get the Properties object from the given resource stream. 
	 * 
	 * @param resourceName Name of the resource.
	 * @param loaderClass Class doing the load.
	 * @return The Properties object, or null on error.
	 */
	public static Properties getProperties(String resourceName, Class loaderClass) {
		// Get the stream.
		InputStream fileStream = loaderClass.getResourceAsStream(resourceName);
		// A missing resource and a read failure both return null, so callers cannot tell them
		// apart.
		if (fileStream == null) {
			return null;
		}
		
		// Load the properties.
		Properties returnMe = new Properties();
		try (fileStream) {
			// Properties.load(InputStream) reads the text as ISO 8859-1.
			returnMe.load(fileStream);
		}
		catch(IOException ioe) {
			return null;
		}
		return returnMe;
	} // End getProperties  method

	/**
	 * Build the text version of a buffer's contents as
	 * comma-separated byte values.
	 * 
	 * @param convertMe The buffer.
	 * @return The corresponding String (null if convertMe is null or empty)
	 */
	public static String buildValueText(byte[] convertMe) {
		if (convertMe == null || convertMe.length == 0) {
			return null;
		}
		StringBuffer builder = new StringBuffer();
		for (int i=0; i < convertMe.length; i++) {
			if (i != 0) {
				builder.append(',');
			}
			// Bytes print signed, -128 to 127; {1,-2} becomes "1,-2", the form getByteArray
			// parses.
			builder.append(Byte.toString(convertMe[i]));
		}
		return builder.toString();
	} // End buildValueText  method
	
	/**
	 * Get the byte[] that corresponds to a non-null, non-empty String
	 * created with buildValueText.
	 * 
	 * @param convertMe The String from buildValueText.
	 * @return The corresponding bytes, or null if convertMe is invalid.
	 */
	public static byte[] getByteArray(String convertMe) {
		if (convertMe == null || convertMe.length() == 0) {
			return null;
		}
		// Trailing empty fields are dropped, so "1,2," gives two bytes; spaces or values outside
		// -128..127 make parseByte fail and return null.
		String[] byteStrings = convertMe.split(",");
		byte[] returnMe = new byte[byteStrings.length];
		int i=0;
		try {
			for (; i < byteStrings.length; i++) {
				returnMe[i] = Byte.parseByte(byteStrings[i]);
			}
		}
		catch(NumberFormatException nfe) {
			// Bad convertMe argument.
			return null;
		}
		
		return returnMe;
	} // End getByteArray  method
	
	/**
	 * Build the buffer of characters used during digest calculations.
	 * These values are:
	 * <ul>
	 * <li>name1=value1\n</li>
	 * <li>...</li>
	 * <li>nameN=valueN\n</li>
	 * </ul>
	 * Where name[i] is the value of keyNames[i] and value[i]
	 * is the value that <code>properties</code> assigns to
	 * keyNames[i].
	 * 
	 * @param properties The Properties object.
	 * @param keyNames The properties to use.
	 * @return An array of bytes to use for the digest calculations,
	 * or null if an argument is null or empty, or if any name or
	 * value is null or empty.
	 */
	public static byte[] buildDigestSource(Properties properties, String[] keyNames) {
		// Initial parameter validation
		if (properties == null || keyNames == null || keyNames.length == 0) {
			return null;
		}
		
		StringBuffer textBuilder = new StringBuffer();
		// Key order sets byte order, so digests meant to match need keyNames in the same order;
		// {"A","B"} gives "A=x\nB=y\n".
		for (int i=0; i < keyNames.length; i++) {
			// Add the name of the property.
			if (keyNames[i] == null || keyNames[i].length() == 0) {
				// One missing name or value rejects the whole set rather than skipping that key.
				return null;
			}
			textBuilder.append(keyNames[i]);
			textBuilder.append('=');
			// Add the value of the property.
			String value = properties.getProperty(keyNames[i]);
			if (value == null || value.length() == 0) {
				return null;
			}
			textBuilder.append(value);
			textBuilder.append('\n');
		}
		
		// getBytes() uses the platform default charset, so non-ASCII values may give different
		// bytes on different systems.
		return textBuilder.toString().getBytes();
	} // End buildDigestSource  method
} // End PropertiesSupport  class
