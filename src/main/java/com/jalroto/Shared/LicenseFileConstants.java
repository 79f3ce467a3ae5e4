package com.jalroto.Shared;

/*
 * These are constants used for creating and validating a TSR license file.
 */

public interface LicenseFileConstants {

	// This is text that should be displayed if the license file is invalid.
	public static final String TSR_WEB_SITE = "www.scoring-vendor.example";
	
	// This is the name of the file that contains the license and possibly other information.
	public static final String LICENSING_FILE = "Licensing.txt";
	
	// These are the property names in the licensing file.
	public static final String EXPIRATION_KEY = "Expiration";
	/**
	 * Properties keys are case-sensitive, so a file must spell these names exactly as given.
	 */
	public static final String LICENSE_TYPE_KEY = "LicenseType";
	public static final String DEMO_LICENSE_VALUE = "Demo";
	public static final String PURCHASED_LICENSE_VALUE = "Purchased";
	public static final String SERIAL_NUMBER_KEY = "SerialNumber";
	public static final String PURCHASED_BY_KEY = "PurchasedBy";
	public final static String OTHER_OPTIONS = "Options";
	public final static String INCLUDE_CLOCK = "WithClock";
	public final static String INCLUDE_SCOREBOARD = "WithScoreboard";

	// These two are needed for calculating the "Signature".
	public static final String FILLER_DATA_KEY = "CryptoInfo";
	/**
	 * If these names are passed to buildDigestSource, renaming any of them changes the digest text
	 * and so every signature.
	 */
	public static final String SIGNATURE_KEY = "Signature";
}
