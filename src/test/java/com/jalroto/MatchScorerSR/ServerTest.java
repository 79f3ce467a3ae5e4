/*
 * Runs the results client against a separate Java process started from stubs, and against
 * one-request servers for replies that process does not give. The BeforeClass method finds a free
 * port, launches the process on it and waits for its first output line. After that, a reader
 * thread copies every printed line into standInOutput so tests can poll for printed results. Every
 * request goes through await, which adds a listener, submits and waits up to 20 seconds for the
 * completion event. All tests share one process, so a match removed by a submit stays gone for the
 * rest of the run.
 */
package com.jalroto.MatchScorerSR;

import static org.junit.Assert.*;

import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.TeamScoreAdjustment;
import com.jalroto.Shared.XmlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The client against the stand-in in stubs/ (and, for replies the stand-in never gives, a one-shot server). */
public class ServerTest
{
	private static Process standIn;
	private static int port;
	private static final BlockingQueue<String> standInOutput = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startStandIn() throws Exception
	{
		// Binding port 0 and closing the socket at once yields a port number that was free a
		// moment earlier, which the child process then binds.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		// The child runs a single-file source with the build output on its classpath, so
		// target/classes must already hold the compiled main classes. Standard error is merged so
		// its text also reaches the reader.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
			"stubs/TournamentServerStandIn.java", Integer.toString(port), "secret", "stubs/tournament.txt")
			.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		String first = out.readLine();
		// The process prints this line only after its listening socket exists, so requests sent
		// afterwards can connect.
		assertTrue(first, first.startsWith("Listening"));
		// This thread drains the rest of the output. The loop ends when the process exits and the
		// pipe closes, and a read error ends it quietly.
		new Thread(() -> {
			try
			{
				for (String line; (line = out.readLine()) != null; )
					standInOutput.add(line);
			}
			catch (Exception e) { }
		}).start();
	}

	@AfterClass
	public static void stopStandIn()
	{
		standIn.destroy();
	}

	/** Sends the request and returns "Succeeded", or "Failed" with the failure description. */
	static String await(TsrDetailedResultsEntryClient client, RemoteMatchInfo submit) throws Exception
	{
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		// The event text is the action command, followed by ": " and the failure description when
		// there is one. Callers can therefore search it for the failure wording.
		client.addActionListener(e -> events.add(e.getActionCommand()
			+ (client.getFailureDescription() == null ? "" : ": " + client.getFailureDescription())));
		client.submit(submit);
		// poll gives null if no event comes within 20 seconds, which then fails the caller's
		// comparison or contains call.
		String event = events.poll(20, TimeUnit.SECONDS);
		// Let the connection wind down before the next request.
		Thread.sleep(500);
		return event;
	}

	/** A server on a free port that answers one request with reply, or closes without answering. */
	static int oneShotServer(byte[] reply) throws Exception
	{
		// The socket is bound to the loopback address with a backlog of 1. The thread closes both
		// sockets through try-with-resources after the single connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept())
			{
				StringBuilder received = new StringBuilder();
				byte[] buffer = new byte[4096];
				// Bytes are collected until the closing envelope tag arrives or the client stops
				// sending. Their content is never checked.
				for (int n; received.indexOf("</env:Envelope>") < 0 && (n = socket.getInputStream().read(buffer)) > 0; )
					received.append(new String(buffer, 0, n, "UTF-8"));
				// With a null reply the socket closes right after the request, which the client
				// sees as a disconnect. Otherwise the reply is written, followed by a one-second
				// pause before closing.
				if (reply != null)
				{
					socket.getOutputStream().write(reply);
					Thread.sleep(1000);
				}
			}
			catch (Exception e) { }
		}).start();
		// The socket is already bound, so the client can connect as soon as the port is returned,
		// even before the thread reaches accept.
		return server.getLocalPort();
	}

	/**
	 * Builds a ResultsEntryV2 response with the given status, one location and the given matches,
	 * then strips the Number element from the second match. At least two matches must be passed,
	 * or get(1) fails.
	 */
	static byte[] response(String status, RemoteMatchInfo... matches)
	{
		XmlUtils.FileInfo response = TsrClientConnection.buildServiceDocument("tsr:service_response", "ResultsEntryV2");
		Element docType = TsrClientConnection.getDocumentType(response);
		XmlUtils.addChildElement(response, docType, "tsr:status", status);
		XmlUtils.addChildElement(response, TsrClientConnection.addServiceData(response, docType, "LocationSet"), "Location", "Mat 1");
		Element blob = TsrClientConnection.addServiceData(response, docType, "MatchSet");
		for (RemoteMatchInfo match : matches)
			match.save(response, blob);
		// The second match loses its number.
		Element unnumbered = XmlUtils.getChildElements(response, blob, "Match").get(1);
		unnumbered.removeChild(XmlUtils.getChildElement(response, unnumbered, "Number"));
		XmlUtils.closeFileInfo(response);
		// The cast relies on the document having been written into an in-memory byte stream.
		return ((ByteArrayOutputStream) response.getOutputStream()).toByteArray();
	}

	private static RemoteMatchInfo find(TsrDetailedResultsEntryClient client, String number)
	{
		// A linear search by number text over the client's current list, giving null when no match
		// has that number.
		for (int i = 0; i < client.size(); i++)
			if (client.getMatchAt(i).getNumberText().equals(number))
				return client.getMatchAt(i);
		return null;
	}

	@Test
	public void refreshListsTheStandInsMatsOfficialsAndMatches() throws Exception
	{
		TsrDetailedResultsEntryClient client = new TsrDetailedResultsEntryClient("127.0.0.1", "secret", port);
		// A null submit only refreshes. The locations, officials and match 504 must come back as
		// the server read them, with 504 on Mat 2, no second player and the college rule type.
		assertEquals("Succeeded", await(client, null));
		assertEquals(Arrays.asList("Mat 1", "Mat 2"), client.getLocations());
		assertEquals(Arrays.asList("Pat Whistler", "Robin Striker"), client.getOfficials());
		RemoteMatchInfo bye = find(client, "504");
		assertEquals("Mat 2", bye.getPlace());
		assertEquals("Gale Mockup", bye.getPlayerName(0));
		assertNull(bye.getPlayer(1));
		assertEquals("College wrestling", bye.getScoreProcessorType());
	}

	@Test
	public void submittedResultReachesTheStandInAndLeavesTheList() throws Exception
	{
		TsrDetailedResultsEntryClient client = new TsrDetailedResultsEntryClient("127.0.0.1", "secret", port);
		assertEquals("Succeeded", await(client, null));
		RemoteMatchInfo match = find(client, "501");
		// The result is submitted with an end time of 1000 ms and one team adjustment. The server
		// prints one line for the result and one per adjustment, and the test reads them back from
		// the output queue. Match 501 must leave the client's list while 502 stays.
		match.setResultInformation(0, 1000L, "3-0", "N0^NT3", "Pat Whistler");
		match.addAdjustment("South High", new TeamScoreAdjustment(-1.0, "Unsportsmanlike conduct"));
		assertEquals("Succeeded", await(client, match));
		assertNull(find(client, "501"));
		assertNotNull(find(client, "502"));
		assertEquals("Result for match 501: winner 0, ended " + new java.util.Date(1000L)
			+ ", score \"3-0\", details \"N0^NT3\", official \"Pat Whistler\"", standInOutput.poll(5, TimeUnit.SECONDS));
		assertEquals("  adjustment for South High: -1.0 (Unsportsmanlike conduct)", standInOutput.poll(5, TimeUnit.SECONDS));
		// The match is no longer the server's.
		assertTrue(await(client, match).contains("could not find this match"));
	}

	@Test
	public void heldResultStaysOutOfItsMatAfterARefresh() throws Exception
	{
		TsrDetailedResultsEntryClient client = new TsrDetailedResultsEntryClient("127.0.0.1", "secret", port);
		assertEquals("Succeeded", await(client, null));
		// failedSubmit holds a match kept back from the list. LocationMatchList must leave any
		// equal match out of Mat 1, even after a refresh has replaced the client's objects with
		// new, equal ones.
		DefaultListModel failedSubmit = new DefaultListModel();
		failedSubmit.addElement(find(client, "502"));
		LocationMatchList mat1 = new LocationMatchList(client, failedSubmit, "Mat 1",
			new CommonFontSettings(new JFrame(), false));
		assertEquals("Succeeded", await(client, null));
		assertNotSame(failedSubmit.get(0), find(client, "502"));
		for (int i = 0; i < mat1.getSize(); i++)
		{
			assertEquals("Mat 1", ((RemoteMatchInfo) mat1.getElementAt(i)).getPlace());
			assertNotEquals("502", ((RemoteMatchInfo) mat1.getElementAt(i)).getNumberText());
		}
		// Once the held list is emptied, the match must show again as the last entry of Mat 1.
		failedSubmit.clear();
		assertTrue(mat1.getSize() > 0 && mat1.getElementAt(mat1.getSize() - 1).equals(find(client, "502")));
	}

	@Test
	public void invalidMatchesAreSkipped() throws Exception
	{
		RemoteMatchInfo good = ScoringRulesTest.match("College wrestling", "3,2,2");
		TsrDetailedResultsEntryClient client = new TsrDetailedResultsEntryClient("127.0.0.1", "pw",
			oneShotServer(response("OK", good, ScoringRulesTest.match("College wrestling", "3,2,2"))));
		assertEquals("Succeeded", await(client, null));
		assertEquals(1, client.size());
		assertEquals(good, client.getMatchAt(0));
	}

	@Test
	public void eachFailureIsDescribed() throws Exception
	{
		RemoteMatchInfo m = ScoringRulesTest.match("College wrestling", "3,2,2");
		// Each case must end with the client's own failure text. The cases are a wrong password
		// against the shared process, the statuses NoLocations, Unavailable and an unknown one
		// from one-request servers, a server that closes without replying, and a port with nothing
		// listening.
		assertTrue(await(new TsrDetailedResultsEntryClient("127.0.0.1", "wrong", port), null)
			.contains("password is wrong"));
		assertTrue(await(new TsrDetailedResultsEntryClient("127.0.0.1", "pw", oneShotServer(response("NoLocations", m, m))), null)
			.contains("there are no locations"));
		assertTrue(await(new TsrDetailedResultsEntryClient("127.0.0.1", "pw", oneShotServer(response("Unavailable", m, m))), null)
			.contains("not accepting the request"));
		assertTrue(await(new TsrDetailedResultsEntryClient("127.0.0.1", "pw", oneShotServer(response("Whatever", m, m))), null)
			.contains("response was invalid"));
		String disconnect = await(new TsrDetailedResultsEntryClient("127.0.0.1", "pw", oneShotServer(null)), null);
		assertTrue(disconnect, disconnect.contains("disconnected during the transaction"));
		int closedPort;
		// The port is bound and released at once, so nothing is expected to be listening on it
		// when the client connects.
		try (ServerSocket free = new ServerSocket(0))
		{
			closedPort = free.getLocalPort();
		}
		String noServer = await(new TsrDetailedResultsEntryClient("127.0.0.1", "pw", closedPort), null);
		assertTrue(noServer, noServer.contains("didn't respond"));

	}
}
