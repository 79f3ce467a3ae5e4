/*
 * STAND-IN for the tournament server (another program, not rebuilt here).
 * It answers the Match Scorer's ResultsEntryV2 requests on the loopback
 * address: it lists the mats, officials and matches of a small data file and
 * records the results that are submitted.  Not part of the program's jar.
 *
 * Start (after the build): java -cp target/classes stubs/TournamentServerStandIn.java PORT PASSWORD stubs/tournament.txt
 */

import com.jalroto.MatchScorerSR.TsrClientConnection;
import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.TsrServiceConstants;
import com.jalroto.Shared.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class TournamentServerStandIn implements TsrServiceConstants
{
	private final String password;
	private final ArrayList<String> locations = new ArrayList<String>();
	private final ArrayList<String> officials = new ArrayList<String>();
	private final ArrayList<RemoteMatchInfo> matches = new ArrayList<RemoteMatchInfo>();

	public static void main(String[] args) throws Exception
	{
		if (args.length != 3)
		{
			System.err.println("Usage: TournamentServerStandIn PORT PASSWORD DATAFILE");
			System.exit(1);
		}
		TournamentServerStandIn server = new TournamentServerStandIn(args[1], args[2]);
		ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
		System.out.println("Listening on " + listener.getLocalSocketAddress());
		while (true)
		{
			Socket client = listener.accept();
			new Thread(() -> server.serve(client)).start();
		}
	}

	/**
	 * Reads the tournament: lines "Location: NAME", "Official: NAME" and
	 * "Match: number;consolation;mat;round;bracket;north;south;type;period times".
	 */
	public TournamentServerStandIn(String password, String dataFile) throws Exception
	{
		this.password = password;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
		{
			if (line.startsWith("Location:"))
				locations.add(line.substring(9).trim());
			else if (line.startsWith("Official:"))
				officials.add(line.substring(9).trim());
			else if (line.startsWith("Match:"))
			{
				String[] f = line.substring(6).trim().split(";", -1);
				matches.add(new RemoteMatchInfo(Integer.parseInt(f[0]), Boolean.parseBoolean(f[1]), f[2],
					Integer.parseInt(f[3]), f[4], f[5].isEmpty() ? null : f[5], f[6].isEmpty() ? null : f[6],
					true, 0L, 0L, f[7], f[8]));
			}
		}
	}

	/**
	 * Answers each request document on the connection until the client closes it.
	 */
	private void serve(Socket client)
	{
		try (Socket socket = client)
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder received = new StringBuilder();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
			{
				received.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
				int end;
				while ((end = received.indexOf("</env:Envelope>")) >= 0)
				{
					end += "</env:Envelope>".length();
					int start = received.indexOf("<?xml");
					String document = (start >= 0 && start < end) ? received.substring(start, end) : null;
					received.delete(0, end);
					if (document != null)
					{
						byte[] reply = answer(document.getBytes(StandardCharsets.UTF_8));
						if (reply != null)
							out.write(reply);
					}
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("Connection ended: " + e);
		}
	}

	/**
	 * Returns the response document's bytes, or null for a document that is
	 * not a ResultsEntryV2 request.
	 */
	synchronized byte[] answer(byte[] requestBytes)
	{
		XmlUtils.FileInfo request = XmlUtils.openXmlStream(new ByteArrayInputStream(requestBytes), "request");
		if (!TsrClientConnection.isServiceDocument(request, SERVICE_REQUEST, RESULTS_ENTRY))
			return null;
		Element requestType = TsrClientConnection.getDocumentType(request);

		String status = SERVICE_STATUS_OK;
		String expected = TsrClientConnection.getDigestText(
			TsrClientConnection.getHashInput(request, requestType, password));
		if (expected == null || !expected.equals(
			TsrClientConnection.getChildValueString(request, requestType, SERVICE_PASSWORD)))
			status = SERVICE_STATUS_BAD_PASSWORD;
		else if (locations.isEmpty())
			status = "NoLocations";
		else
		{
			for (Element data : TsrClientConnection.getServiceData(request, requestType, MATCH_RESULT))
				for (Element matchElement : TsrClientConnection.getBlobChildren(request, data, RemoteMatchInfo.MATCH))
				{
					RemoteMatchInfo result = new RemoteMatchInfo(request, matchElement);
					if (!matches.remove(result))
						status = "NotFound";
					else
						printResult(result);
				}
		}

		XmlUtils.FileInfo response = TsrClientConnection.buildServiceDocument(SERVICE_RESPONSE, RESULTS_ENTRY);
		Element responseType = TsrClientConnection.getDocumentType(response);
		XmlUtils.addChildElement(response, responseType, SERVICE_STATUS, status);
		if (status.equals(SERVICE_STATUS_OK))
		{
			Element blob = TsrClientConnection.addServiceData(response, responseType, LOCATION_SET_DATA);
			for (String location : locations)
				XmlUtils.addChildElement(response, blob, LOCATION_SET_ENTRY, location);
			blob = TsrClientConnection.addServiceData(response, responseType, MATCH_DETAIL_DATA);
			for (RemoteMatchInfo match : matches)
				match.save(response, blob);
			blob = TsrClientConnection.addServiceData(response, responseType, OFFICIAL_NAMES_SET);
			for (String official : officials)
				XmlUtils.addChildElement(response, blob, OFFICIAL_NAME, official);
		}
		XmlUtils.closeFileInfo(response);
		return ((ByteArrayOutputStream) response.getOutputStream()).toByteArray();
	}

	private static void printResult(RemoteMatchInfo result)
	{
		System.out.println("Result for match " + result.getNumberText() + ": winner " + result.getWinner()
			+ ", ended " + new java.util.Date(result.getEndDateTime()) + ", score \"" + result.getScoreText()
			+ "\", details \"" + result.getDetails() + "\", official \"" + result.getOfficial() + "\"");
		for (int i = 0; i < result.getAdjustments().size(); i++)
			System.out.println("  adjustment for " + result.getAdjustmentTeams().get(i) + ": "
				+ result.getAdjustments().get(i).getValue() + " (" + result.getAdjustments().get(i).getReason() + ")");
		System.out.flush();
	}
}
