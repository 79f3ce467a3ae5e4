package com.jalroto.MatchScorerSR;

/**
 * Strings shared by SOAP requests.
 */
public interface SoapXmlConstants {
	/**
	 * The Envelope tag and its namespace attribute, inside which everything
	 * else is wrapped.
	 */
	public static final String SOAP_ENVELOPE_TAG = "env:Envelope";
	/**
	 * This attribute binds the env prefix used by the tag names.
	 */
	public static final String SOAP_NAMESPACE_ATTR_NAME = "xmlns:env";
	/**
	 * This is the SOAP 1.2 envelope namespace.
	 */
	public static final String SOAP_NAMESPACE_ATTR_VALUE = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * The Body tag, whose parent is the Envelope tag.
	 */
	public static final String SOAP_BODY_TAG = "env:Body";
}
