/*
 * Checks PropertiesSupport, with null for a missing properties resource found next to a class.
 * Byte arrays are written as comma-separated text and parsed back, and a value outside the byte
 * range or an empty array gives null. A digest source is built as key=value lines in the order the
 * keys are given, and it is null when a listed key such as Empty has no usable value.
 */
package com.jalroto.Shared;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class PropertiesSupportTest
{
	@Test
	public void propertiesFromAResourceByteTextAndDigestSource()
	{
		Properties properties = PropertiesSupport.getProperties("sample.properties", PropertiesSupportTest.class);
		assertEquals("Tester", properties.getProperty("Name"));
		assertNull(PropertiesSupport.getProperties("missing.properties", PropertiesSupportTest.class));

		assertEquals("1,-2,127", PropertiesSupport.buildValueText(new byte[] { 1, -2, 127 }));
		assertArrayEquals(new byte[] { 1, -2, 127 }, PropertiesSupport.getByteArray("1,-2,127"));
		assertNull(PropertiesSupport.getByteArray("1,300"));
		assertNull(PropertiesSupport.buildValueText(new byte[0]));

		assertEquals("SerialNumber=1234\nName=Tester\n",
			new String(PropertiesSupport.buildDigestSource(properties, new String[] { "SerialNumber", "Name" })));
		assertNull(PropertiesSupport.buildDigestSource(properties, new String[] { "Name", "Empty" }));
	}
}
