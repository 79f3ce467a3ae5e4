/*
 * Checks the XML service documents shared by client and server, working in memory without a
 * network. request builds a ResultsEntryV2 request with optional match data, takes a hash input
 * from it with the password and adds the digest as the password element. parse reads bytes back
 * into a FileInfo. The first test requires parsed requests to be recognised and to hash alike, and
 * it refuses changed namespace text or a truncated document. The second saves a match with every
 * field set and reads it back field by field.
 */
package com.jalroto.MatchScorerSR;

import static org.junit.Assert.*;

import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.TeamScoreAdjustment;
import com.jalroto.Shared.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;

public class ServiceDocumentTest
{
	/** Builds a request as TsrDetailedResultsEntryClient.submit() does and returns the bytes sent. */
	static byte[] request(RemoteMatchInfo match, String password, String[] hashInput)
	{
		XmlUtils.FileInfo request = TsrClientConnection.buildServiceDocument("tsr:service_request", "ResultsEntryV2");
		Element docType = TsrClientConnection.getDocumentType(request);
		if (match != null)
			match.save(request, TsrClientConnection.addServiceData(request, docType, "MatchResult"));
		// The hash input is taken once any match data is in place and before the password element
		// exists. hashInput[0] hands it back so the caller can compare it with the parsed copy.
		hashInput[0] = TsrClientConnection.getHashInput(request, docType, password);
		XmlUtils.addChildElement(request, docType, "tsr:password", TsrClientConnection.getDigestText(hashInput[0]));
		// closeFileInfo must return null before the bytes are read from the output stream.
		assertNull(XmlUtils.closeFileInfo(request));
		return ((ByteArrayOutputStream) request.getOutputStream()).toByteArray();
	}

	static XmlUtils.FileInfo parse(byte[] bytes)
	{
		return XmlUtils.openXmlStream(new ByteArrayInputStream(bytes), "test");
	}

	@Test
	public void requestsParsedBackAreRecognisedAndHashAlike()
	{
		RemoteMatchInfo match = ScoringRulesTest.match("College wrestling", "3,2,2");
		// The score and official texts contain <, &, > and quotes, so the round trip also covers
		// XML escaping.
		match.setResultInformation(1, 1234L, "Bo Red 5-2", "N0^NT3|ST3", "Pat <&> \"Whistler\"");
		// The loop runs once without match data and once with it.
		for (RemoteMatchInfo sent : new RemoteMatchInfo[] { null, match })
		{
			String[] hashInput = new String[1];
			byte[] bytes = request(sent, "pw", hashInput);
			assertTrue(new String(bytes, StandardCharsets.UTF_8).startsWith("<?xml"));
			XmlUtils.FileInfo parsed = parse(bytes);
			assertTrue(TsrClientConnection.isServiceDocument(parsed, "tsr:service_request", "ResultsEntryV2"));
			// Hashing the parsed copy with the same password must give the same input text as the
			// document gave when it was built.
			assertEquals(hashInput[0], TsrClientConnection.getHashInput(parsed,
				TsrClientConnection.getDocumentType(parsed), "pw"));
			// Replacing vendor.example with other.example anywhere in the text must make
			// recognition fail.
			String wrongNamespace = new String(bytes, StandardCharsets.UTF_8).replace("vendor.example", "other.example");
			assertFalse(TsrClientConnection.isServiceDocument(parse(wrongNamespace.getBytes(StandardCharsets.UTF_8)),
				"tsr:service_request", "ResultsEntryV2"));
		}
		// An envelope start with no closing tag cannot be parsed and gives null.
		assertNull(parse("<?xml version=\"1.0\"?><env:Envelope>".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void savedMatchReadsBackWithItsFieldsAndResult()
	{
		RemoteMatchInfo match = new RemoteMatchInfo(42, true, "Mat 2", 3, "Bantam|65", "11|Al Green (North)", null,
			true, 5L, 6L, "Scholastic wrestling", "1\u00BD,2,2");
		// update supplies the location index 4 and card-sent time 7 that are read back below. The
		// constructor's 6 comes back as the earliest start time.
		match.update(null, 4, 7L, true);
		match.setResultInformation(0, 99L, "BYE", "N1^", "Kerry Cleveland");
		match.addAdjustment("North", new TeamScoreAdjustment(-1.0, "Coach misconduct - head coach"));
		// A null password still builds the request, and only the MatchResult data is read back.
		XmlUtils.FileInfo parsed = parse(request(match, null, new String[1]));
		Element data = TsrClientConnection.getServiceData(parsed, TsrClientConnection.getDocumentType(parsed), "MatchResult").get(0);
		RemoteMatchInfo read = new RemoteMatchInfo(parsed, TsrClientConnection.getBlobChildren(parsed, data, "Match").get(0));
		assertTrue(read.isValid());
		assertEquals(match, read);
		assertEquals("42", read.getNumberText());
		assertTrue(read.getConsolation());
		assertEquals("Mat 2", read.getPlace());
		assertEquals(3, read.getRound());
		assertEquals("Bantam|65", read.getBracket());
		// getPlayer drops the number before the bar, and getPlayerName and getTeamName split off
		// the parenthesised team. The missing second player gives null and an empty team name.
		assertEquals("Al Green (North)", read.getPlayer(0));
		assertEquals("Al Green", read.getPlayerName(0));
		assertEquals("North", read.getTeamName(0));
		assertNull(read.getPlayer(1));
		assertEquals("", read.getTeamName(1));
		assertEquals(4, read.getLocationIndex());
		assertEquals(7L, read.getCardSentTime());
		assertEquals(6L, read.getEarliestStartTime());
		assertEquals("Scholastic wrestling", read.getScoreProcessorType());
		assertEquals("1\u00BD,2,2", read.getPeriodTimes());
		assertEquals(0, read.getWinner());
		assertEquals(99L, read.getEndDateTime());
		assertEquals("BYE", read.getScoreText());
		assertEquals("N1^", read.getDetails());
		assertEquals("Kerry Cleveland", read.getOfficial());
		assertEquals("North", read.getAdjustmentTeams().get(0));
		assertEquals(-1.0, read.getAdjustments().get(0).getValue(), 0.0);
		assertEquals("Coach misconduct - head coach", read.getAdjustments().get(0).getReason());
	}
}
