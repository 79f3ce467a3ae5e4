package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.ScoreProcessorTypes;
import com.jalroto.Shared.TsrServiceConstants;
import com.jalroto.Shared.WidgetUtils;
import com.jalroto.Shared.XmlUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataListener;

import static com.jalroto.MatchScorerSR.TcpClientConnectionManager.*;

import org.w3c.dom.Element;

// Handles client communications with the tournament server for
// detailed results entry.
//
// To execute a request:
//   1) Call either refresh() or submit(), depending on the request.
//   2) The transaction is asynchronous, through comm threads.  The
//      caller will be notified through an ActionEvent after some time,
//      possibly many seconds.  If successful, the caller can pull the
//      information from this object with getLocations(), getOfficials(),
//      or one of the included match list management methods.
//   3) If it appears that communications were interrupted, the comm
//      threads can be manually stopped with abort().
//
public class TsrDetailedResultsEntryClient implements ActionListener, ScoreProcessorTypes, AvailableMatchesList,
                                              TsrServiceConstants
{
	// Various constants.
	//
	public static final boolean DEBUG 					= false;

	/**
	 * These codes are passed to CommsFailedRunnable, which compares them with equals() to pick the
	 * user message. A code it doesn't list, such as REQUEST_FAILURE, gets the generic
	 * internal-failure message.
	 */
	public static final String RESULT_CANCELED			= "RESULT_CANCELED";
	public static final String REQUEST_FAILURE 			= "REQUEST_FAILURE";
	public static final String NO_SERVER_CONNECTION		= "NO_SERVER_CONNECTION";
	public static final String SERVER_DISCONNECT		= "SERVER_DISCONNECT";
	public static final String WRONG_PASSWORD			= "WRONG_PASSWORD";
	public static final String MATCH_NOT_FOUND			= "MATCH_NOT_FOUND";
	public static final String INVALID_RESPONSE			= "INVALID_RESPONSE";
	public static final String NO_LOCATIONS				= "NO_LOCATIONS";
	public static final String WRONG_STATE				= "WRONG_STATE";


	// The server password, used to build the request hash.
	//
	private String password;

	// The server connection manager.
	//
	private TsrClientConnection connection;

	// A description of the latest communications failure.
	// It is only set while the listeners are being told
	// of a failure, and is null otherwise.
	//
	private String lastCommsFailure;

	// Stores information about what we tried to submit, if anything.
	// A null reference indicates we simply wanted a refresh.  This
	// is set in the most-recent submit() call.
	//
	private RemoteMatchInfo submitted;

	// true iff we are currently pulling the locations and matches.
	//
	private boolean isCommunicating;

	// true iff we are waiting for a response from the server.
	//
	private boolean isWaitingForResponse;

	// Listeners to be notified through an ActionEvent after a
	// request has succeeded or failed.
	//
	private ArrayList<ActionListener> commListeners;

	// The locations, officials and matches most recently
	// returned by the server.
	//
	private ArrayList<String> locationSet;
	private ArrayList<String> officialSet;
	/**
	 * allMatches is one long-lived instance. ListDataListeners registered through this class are
	 * attached to it, so it is cleared and refilled in place rather than replaced.
	 */
	private DefaultListModel allMatches;

	// Maps Colors to light bulb icons.  These are used to
	// represent the connecting state.
	//
	private HashMap<Color, ImageIcon> bulbImages;


// Constructor
//
// The nameOrIP specifies the server's IP address or host name.
// The server must be running with the same port number and
// password.
//
	public TsrDetailedResultsEntryClient(String nameOrIP, String servicePwd, int portNumber)
	{
		password		= servicePwd;

		// This object is the connection's listener, so its events arrive in actionPerformed().
		connection		= new TsrClientConnection(false, nameOrIP, portNumber, this);
		lastCommsFailure= null;
		submitted		= null;
		isWaitingForResponse	= false;
		isCommunicating	= false;
		commListeners	= new ArrayList<ActionListener>();
		locationSet		= new ArrayList<String>();
		officialSet     = new ArrayList<String>();
		allMatches		= new DefaultListModel();

		bulbImages		= new HashMap<Color, ImageIcon>();
		// StatusPanel looks icons up by these six Color keys. Any other Color would give a null
		// icon.
		bulbImages.put(Color.BLUE, WidgetUtils.getImageIcon(
				"com/jalroto/MatchScorerSR/BlueLight.png",
				TsrDetailedResultsEntryClient.class));
		bulbImages.put(Color.CYAN, WidgetUtils.getImageIcon(
				"com/jalroto/MatchScorerSR/CyanLight.png",
				TsrDetailedResultsEntryClient.class));
		bulbImages.put(Color.GREEN, WidgetUtils.getImageIcon(
				"com/jalroto/MatchScorerSR/GreenLight.png",
				TsrDetailedResultsEntryClient.class));
		bulbImages.put(Color.MAGENTA, WidgetUtils.getImageIcon(
				"com/jalroto/MatchScorerSR/PurpleLight.png",
				TsrDetailedResultsEntryClient.class));
		bulbImages.put(Color.RED, WidgetUtils.getImageIcon(
				"com/jalroto/MatchScorerSR/RedLight.png",
				TsrDetailedResultsEntryClient.class));
		bulbImages.put(Color.YELLOW, WidgetUtils.getImageIcon(
				"com/jalroto/MatchScorerSR/YellowLight.png",
				TsrDetailedResultsEntryClient.class));
	}


// refresh()
//
public void refresh()
{
	// A null match makes submit() send only a refresh request.
	submit(null);
}


// submit()
//
// Sends a request to the tournament server.  With a null match,
// this only requests the current locations, officials and matches;
// otherwise the match result is submitted as well.
//
// The registered ActionListeners are notified on the Swing UI thread
// when the transaction is complete.  The action command is "Succeeded"
// or "Failed"; on failure, getFailureDescription() describes the
// problem while the listeners are being notified.
//
	public void submit(RemoteMatchInfo match)
	{
		// Refuse the request while we're still waiting for a response.
		//
		if (connection.isRxTimerActive())
		{
			// The request is refused while the receive timer runs. The notice is queued, so
			// listeners are always told after submit() returns. The lists are kept because a
			// transaction is still under way.
			CommsFailedRunnable notifier = new CommsFailedRunnable(REQUEST_FAILURE, false);
			SwingUtilities.invokeLater(notifier);
			return;
		}

		// A service request document for the results entry service.
		//
		XmlUtils.FileInfo request	=
				TsrClientConnection.buildServiceDocument(SERVICE_REQUEST,
								RESULTS_ENTRY);
		// If the request document can't be built, the lists are cleared once listeners have been
		// told of the failure.
		if (request == null)
		{
			CommsFailedRunnable notifier = new CommsFailedRunnable(REQUEST_FAILURE, true);
			SwingUtilities.invokeLater(notifier);
			return;
		}

		// By default, we are retrieving facility information.
		// If a match was provided, it's a request to add it.
		//
		Element docType = connection.getDocumentType(request);
		// The attempt count goes to send(): two for a refresh, three when match data is submitted.
		int txAttempts = 2;		// Just a refresh
		if (match != null)
		{
			Element blob = connection.addServiceData(request, docType, MATCH_RESULT);
			// The match must be saved into the document before the hash step below, which reads
			// the document as it stands then.
			match.save(request, blob);
			txAttempts = 3;		// We're submitting data
		}

		// The password hash is added as the last child.
		//
		String hashText	= TsrClientConnection.getDigestText(
							connection.getHashInput(request, docType, password));
		// The hash input is taken before the password element exists, so that element ends up as
		// the last child. With no hash text the request is sent without it.
		if (hashText != null)
			XmlUtils.addChildElement(request, docType, SERVICE_PASSWORD, hashText);

		// When send() refuses, isCommunicating and submitted keep their old values. The lists are
		// cleared after the listeners hear of the failure.
		if (!connection.send(request, txAttempts))
		{
			CommsFailedRunnable notifier = new CommsFailedRunnable(REQUEST_FAILURE, true);
			SwingUtilities.invokeLater(notifier);
		}
		else
		{
			// These are set only after a successful send(). The event handlers use isCommunicating
			// to decide whether a pending transaction failed, and submitted to choose between two
			// failure codes.
			isCommunicating = true;
			submitted		= match;			// May be null
		}
	}


// abort()
//
// Hard-abort of the communications process.  Returns false
// if the connection shut down, true otherwise.
//
public boolean abort()
{
	// The result is inverted: shutdown() returning true makes this return false.
	if (connection.shutdown())
		return false;
	return true;
}


// getStatusPanel()
//
// Returns a panel that shows and allows the cancellation of
// the current connection attempts.
//
public JPanel getStatusPanel(ActionListener listener)
{
	return new StatusPanel(listener);
}


// getLocations()
//
// Returns an alphabetized, new copy of the facility location
// names most recently returned by the server.
//
public ArrayList<String> getLocations()
{
	// The caller may change the copy without touching locationSet.
	ArrayList<String> locations = new ArrayList<String>(locationSet);
	Collections.sort(locations);
	return locations;
}


// getOfficials()
//
// Returns the list of officials most recently returned by
// the server.
//
public ArrayList<String> getOfficials()
{
	// This is the stored list itself. A success replaces it with a new list, but a failure that
	// resets the lists clears this same object, so a caller holding it may see it go empty.
	return officialSet;
}


// size()
//
// Returns the number of currently-available matches.
//
public int size()
{
	return allMatches.getSize();
}


// getMatchAt()
//
// Returns the i'th match stored by this object, 0-based,
// without doing range checks.
//
public RemoteMatchInfo getMatchAt(int index)
{
	// Out of range, DefaultListModel.get() throws ArrayIndexOutOfBoundsException.
	return (RemoteMatchInfo)allMatches.get(index);
}


// getFailureDescription()
//
// Returns a user-friendly description of the most recent
// request failure, aimed at telling the user what went wrong.
//
public String getFailureDescription()
{
	// This is non-null only inside CommsFailedRunnable.run() while listeners are being called. At
	// any other time it returns null.
	return lastCommsFailure;
}


// actionPerformed()
//
// Inherited from ActionListener, this is called by the connection
// we use to talk with the server.  Depending on the event, we
// process the server's response or tell our listeners about
// the failure.
//
public void actionPerformed(ActionEvent evt)
{
	XmlUtils.FileInfo file;

	// The only events we care about are from our client.
	//
	Object src = evt.getSource();
	// Events from any other source are ignored.
	if (src == connection)
	{
		TsrClientConnection.ClientMessageEvent cme = (TsrClientConnection.ClientMessageEvent)evt;
		switch (cme.getType())
		{
			// The failure code depends on submitted: NO_SERVER_CONNECTION when a match was being
			// submitted, INVALID_RESPONSE for a refresh.
			case -6:
			{
				isWaitingForResponse	= false;
				isCommunicating = false;
				CommsFailedRunnable notifier = new CommsFailedRunnable(submitted != null
						? NO_SERVER_CONNECTION : INVALID_RESPONSE, false);
				SwingUtilities.invokeLater(notifier);
				break;
			}

			// Unlike the other failure branches, this one leaves isWaitingForResponse as it is.
			case -5:
			case -1:
			{
				isCommunicating = false;
				CommsFailedRunnable notifier = new CommsFailedRunnable(NO_SERVER_CONNECTION, false);
				SwingUtilities.invokeLater(notifier);
				break;
			}

			case -4:
			// This is reported only while a transaction is running; otherwise the event is
			// ignored.
			if (isCommunicating)
			{
				isWaitingForResponse	= false;
				isCommunicating = false;
				CommsFailedRunnable notifier = new CommsFailedRunnable(NO_SERVER_CONNECTION, false);
				SwingUtilities.invokeLater(notifier);
			}
			break;

			case 0:
			// The connection ended while a transaction was pending.
			//
			if (isCommunicating || isWaitingForResponse)
			{
				isWaitingForResponse	= false;
				isCommunicating = false;
				CommsFailedRunnable notifier = new CommsFailedRunnable(RESULT_CANCELED, false);
				SwingUtilities.invokeLater(notifier);
			}
			break;

			case 1:
			// The server disconnected; if we're waiting for a
			// response, inform the user.
			//
			isCommunicating = false;
			// isCommunicating is always cleared, but listeners are told only if a response was
			// still awaited.
			if (isWaitingForResponse)
			{
				isWaitingForResponse = false;
				CommsFailedRunnable notifier = new CommsFailedRunnable(SERVER_DISCONNECT, false);
				SwingUtilities.invokeLater(notifier);
			}
			break;

			// While the receive timer started here runs, submit() refuses new requests.
			case 3:
			// Start waiting for the response.
			//
			connection.startRxTimer(2000L);
			isWaitingForResponse	= true;
			break;

			case 4:
			// A message arrived.  We always shut down the connection
			// once it's delivered.
			//
			file = cme.getData();
			// A null payload leaves the connection open. Any non-null message ends it, even one
			// that isn't a ResultsEntryV2 response. In that case the state flags stay set and no
			// listener is told.
			if (file != null)
			{
				if (TsrClientConnection.isServiceDocument(file,
						SERVICE_RESPONSE,
						RESULTS_ENTRY))
				{
					connection.rxMessageReceived();
					isWaitingForResponse	= false;
					isCommunicating = false;
					Element docType = connection.getDocumentType(file);
					processMessage(file, docType);
				}
				connection.shutdown();
			}
			break;

			default:
			System.err.println("TsrDetailedResultsEntryClient.actionPerformed():");
			System.err.println("  Unexpected event received: type=" + cme.getType() + ".");
			System.err.flush();
			break;
		}
	}
}


// This simplifies implementation of ListModel, to which
// we act as a wrapper of the allMatches object.
//
public int getSize() { return allMatches.getSize(); }
/**
 * Like getMatchAt(), this does no range check.
 */
public Object getElementAt(int index) { return allMatches.get(index); }


// addActionListener()
//
// Adds a listener to be notified after each attempt to
// communicate with the server succeeds or fails.
//
public void addActionListener(ActionListener l)
{
	// Null listeners are ignored. A listener added twice is notified twice.
	if (l != null)
		commListeners.add(l);
}


// removeActionListener()
//
// Removes the listener.  If it isn't registered, this is ignored.
//
public void removeActionListener(ActionListener l)
{
	if (l != null)
		commListeners.remove(l);
}


// addListDataListener(), removeListDataListener()
//
// These will simply pass through to our stored allMatches cached
// array, which will be used by our ListModel interface.
//
public void addListDataListener(ListDataListener l)
{
	allMatches.addListDataListener(l);
}

public void removeListDataListener(ListDataListener l)
{
	allMatches.removeListDataListener(l);
}


// processMessage()
//
// Processes a service response message that we just received from the
// tournament server.  Tells the listeners about the error, if
// something goes wrong.
//
// If all is well, we send the new locations, officials, and matches
// to all registered listeners.
//
private void processMessage(XmlUtils.FileInfo f, Element docType)
{
	String status, location;
	Vector<Element> locationSetChildren, matchSetChildren;
	Element locations, matchSet;
	RemoteMatchInfo entry;
	ArrayList<String> newLocations;
	ArrayList<RemoteMatchInfo> newMatches;

	// Check the server's status.
	//
	status	= connection.getStatus(f, docType);
	// Any status outside the four listed ones maps to INVALID_RESPONSE. The stored lists are kept
	// on every status failure.
	if (status != SERVICE_STATUS_OK)
	{
		CommsFailedRunnable	notifier;

		if (status == "NoLocations")
			notifier = new CommsFailedRunnable(NO_LOCATIONS, false);
		else if (status == SERVICE_STATUS_BAD_PASSWORD)
			notifier = new CommsFailedRunnable(WRONG_PASSWORD, false);
		else if (status == SERVICE_STATUS_UNAVAILABLE)
			notifier = new CommsFailedRunnable(WRONG_STATE, false);
		else if (status == "NotFound")
			notifier = new CommsFailedRunnable(MATCH_NOT_FOUND, false);
		else
			notifier = new CommsFailedRunnable(INVALID_RESPONSE, false);

		SwingUtilities.invokeLater(notifier);
		return;
	}

	// The locations and matches lists are culled from the server
	// response that resulted from the ResultsEntryV2 service request.
	//
	locationSetChildren = connection.getServiceData(f, docType,
				LOCATION_SET_DATA);
	matchSetChildren = connection.getServiceData(f, docType,
				MATCH_DETAIL_DATA);


	// Exactly one LocationSet and one MatchSet are required. Otherwise nothing is replaced and
	// listeners get INVALID_RESPONSE.
	if (locationSetChildren.size() != 1 || matchSetChildren.size() != 1)
	{
		System.err.println("TsrDetailedResultsEntryClient.processMessage: Improper message:");
		System.err.println("  Location set count=" + locationSetChildren.size());
		System.err.println("  Match set count=" + matchSetChildren.size());

		CommsFailedRunnable notifier = new CommsFailedRunnable(INVALID_RESPONSE, false);
		SwingUtilities.invokeLater(notifier);
	}
	else
	{
		// All well and good, extract the location and match lists from
		// the message and update the official list.
		//
		connection.checkForOfficials(f, docType);

		newLocations = new ArrayList<String>();
		locations = locationSetChildren.get(0);
		locationSetChildren = connection.getBlobChildren(f, locations,
				LOCATION_SET_ENTRY);

		for (int i=0; i<locationSetChildren.size(); ++i)
		{
			// Location elements without a value are dropped rather than treated as a failure.
			location = XmlUtils.getValue(f, locationSetChildren.get(i), null);
			if (location != null)
				newLocations.add(location);
		}

		matchSet = matchSetChildren.get(0);
		matchSetChildren = connection.getBlobChildren(f, matchSet,
				"Match");

		newMatches = new ArrayList<RemoteMatchInfo>();
		for (int i=0; i<matchSetChildren.size(); ++i)
		{
			entry = new RemoteMatchInfo(f, matchSetChildren.get(i));
			// An invalid match is logged and skipped, and the rest of the response is still used.
			if (!entry.isValid())
			{
				System.err.println("TsrDetailedResultsEntryClient.processMessage: Improper match at index " + i + ".");
				continue;
			}
			newMatches.add(entry);
		}

		// Hand the new data to the Swing UI thread, which tells
		// our registered listeners.
		//
		NewListDataRunnable notifier = new NewListDataRunnable(newLocations, newMatches);
		// The constructor has already copied connection.allOfficials, filled by
		// checkForOfficials() above, on this thread. Only the list swap and notification run on
		// the UI thread.
		SwingUtilities.invokeLater(notifier);
	}
}


// Runnable: CommsFailedRunnable
//
// A tiny one-shot worker that's designed to tell our listeners
// that our connection attempt failed.
//
private class CommsFailedRunnable implements Runnable
{
	// Stores our ActionEvent.  We don't care to reuse these
	// ActionEvents.
	//
	private ActionEvent evt;

	// The error message we send to the user, describing what
	// went wrong.
	//
	private String errorMsg;

	// true iff the location, official and match lists should be
	// cleared after the listeners are notified.
	//
	private boolean clearLists;

	public CommsFailedRunnable(String cmd, boolean resetLists)
	{
		// Each runnable gets its own event, with this client as source and "Failed" as the
		// command.
		evt	= new ActionEvent(TsrDetailedResultsEntryClient.this, ActionEvent.ACTION_PERFORMED, FAILURE);

		// Create a very brief user-visible error description.
		//
		if (cmd.equals(NO_SERVER_CONNECTION))
			errorMsg	= "The server didn't respond.\n" +
						  "Make sure 'Remote Services' are turned on, and the address and port number are correct.\n" +
						  "If everything looks correct, make sure a firewall isn't blocking the server connection.";
		else if (cmd.equals(WRONG_PASSWORD))
			errorMsg	= "The server indicates the password is wrong.\n" +
						  "Make sure the password entered here is the same as TournamentSR's 'Remote Services' password.";
		else if (cmd.equals(NO_LOCATIONS))
			errorMsg	= "The server indicates there are no locations.\n" +
				          "You must configure at least one non-generic location in TournamentSR's " +
						  "'Session configuration' window.";
		else if (cmd.equals(RESULT_CANCELED))
			errorMsg	= "The transaction was canceled.";
		else if (cmd.equals(SERVER_DISCONNECT))
			errorMsg	= "The server disconnected during the transaction.\n" +
						  "The server's address has likely changed.";
		else if (cmd.equals(INVALID_RESPONSE))
			errorMsg	= "The server's response was invalid.\n" +
						  "Make sure you are using the same version of this program and TournamentSR.";
		else if (cmd.equals(WRONG_STATE))
			errorMsg	= "The server is not accepting the request.\n" +
						  "Make sure the tournament has been restarted.";
		else if (cmd.equals(MATCH_NOT_FOUND))
			errorMsg	= "The server could not find this match in the tournament.\n" +
						  "The director has likely changed the bracket and eliminated this match.";
		else
			errorMsg	= "There was an internal program failure.\n"
						  + "Check to see if there is a newer version of this program.";

		clearLists		= resetLists;
	}


	public void run()
	{
		// Tell all our listeners about our failure.  ActionEvents tell us
		// little or nothing, so we set member lastCommsFailure to the error
		// message.  However, we *must* get rid of that information immediately
		// -- otherwise, we'd "leak" the error message, and the next submit()
		// might accidently tell us there was an irrelevant failure.
		//
		lastCommsFailure	= errorMsg;
		// size() is read on every pass, so a listener that adds or removes listeners during the
		// call changes which ones this loop reaches.
		for (int i=0; i<commListeners.size(); ++i)
			commListeners.get(i).actionPerformed(evt);
		lastCommsFailure	= null;

		// Remove the previous lists.  We must hit the server
		// again to get a new list of matches.
		//
		if (clearLists)
		{
			// The lists are cleared after the listeners run, so they can still read the old lists
			// while handling the failure.
			locationSet.clear();
			officialSet.clear();
			allMatches.clear();
		}

	}
}	// End of subclass CommsFailedRunnable


// Runnable: NewListDataRunnable
//
// A tiny one-shot worker that's designed to tell our listeners
// that our connection attempt succeeded, with the worker carrying
// the new lists.
//
private class NewListDataRunnable implements Runnable
{
	// Our new copies of the internal lists that will replace
	// our current versions.
	//
	private ArrayList<String> newOfficials;
	private ArrayList<String> newLocations;
	private ArrayList<RemoteMatchInfo> newMatches;


	// The constructor copies the connection's officials immediately.
	//
	public NewListDataRunnable(ArrayList<String> locations, ArrayList<RemoteMatchInfo> matches)
	{
		// The copy is taken at construction, so later changes to allOfficials don't reach this
		// runnable.
		newOfficials = new ArrayList<String>(connection.allOfficials);
		newLocations = locations;
		newMatches	 = matches;
	}

	// Replace our lists and tell every single one of our listeners
	// that the request finished.
	//
	public void run()
	{
		// Cleared so that getFailureDescription() returns null while listeners handle the success.
		lastCommsFailure	= null;

		locationSet	= newLocations;
		officialSet = newOfficials;
		// allMatches is refilled in place so the ListDataListeners attached to it see the change.
		// A new model would drop them.
		allMatches.clear();
		for (int i=0; i<newMatches.size(); ++i)
			allMatches.addElement(newMatches.get(i));

		ActionEvent evt = new ActionEvent(TsrDetailedResultsEntryClient.this, ActionEvent.ACTION_PERFORMED, SUCCESS);
		for (int i=0; i<commListeners.size(); ++i)
			commListeners.get(i).actionPerformed(evt);
	}
}	// End of subclass NewListDataRunnable


// Panel: StatusPanel
//
// A tiny panel that shows the state of the connection and
// lets the user cancel.
//
private class StatusPanel extends JPanel implements ActionListener
{
	// Where we send our user-canceled events.
	//
	private ActionListener notifyOnCancel;

	// Updates the connection status every 100ms.
	//
	private Timer updateTimer;

	// The little light bulb that represents our current
	// state visually.
	//
	private JLabel lightBulb;

	// Two lines of connection text describing the state.
	//
	private JLabel statusText;
	private JLabel attemptsText;

	// The user's cancel button.
	//
	private JButton cancelButton;

	// Creates the panel.
	//
	private StatusPanel(ActionListener listener)
	{
		super(new BorderLayout());

		// Create our update timer.  It runs while the panel is
		// visible, every 1/10th of a second.
		//
		notifyOnCancel	= listener;
		// The 100 ms timer is started and stopped only in setVisible().
		updateTimer		= new Timer(100, this);

		// Create the components.
		//
		lightBulb		= new JLabel();
		// The panel starts with the red bulb until the first update().
		lightBulb.setIcon(bulbImages.get(Color.RED));
		statusText		= new JLabel("Connection status appears here");
		attemptsText	= new JLabel("Attempt #XX");
		cancelButton	= new JButton("Cancel");
		cancelButton.addActionListener(this);

		add(lightBulb, BorderLayout.WEST);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(statusText, BorderLayout.NORTH);
		panel.add(attemptsText, BorderLayout.SOUTH);
		add(panel, BorderLayout.CENTER);
		panel = new JPanel(new BorderLayout());
		panel.add(cancelButton, BorderLayout.SOUTH);
		add(panel, BorderLayout.EAST);
	}


	@Override
	public void setVisible(boolean aFlag)
	{
		// Turn off the Swing Timer when we're invisible.
		//
		super.setVisible(aFlag);

		if (aFlag)
		{
			// This re-enables the button that an earlier cancel disabled.
			cancelButton.setEnabled(true);
			// update() runs at once so the placeholder texts don't show until the first tick.
			update();
			updateTimer.start();
		}
		else
			updateTimer.stop();
	}


	// Handle timer ticks and the cancel button.
	//
	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		if (src == updateTimer)
		{
			update();
		}
		else if (src == cancelButton)
		{
			// The button is disabled so one press sends one "Cancel"; only setVisible(true)
			// enables it again. The event's source is this panel, not the button.
			cancelButton.setEnabled(false);
			if (notifyOnCancel != null)
				notifyOnCancel.actionPerformed(new ActionEvent(StatusPanel.this,
							ActionEvent.ACTION_PERFORMED, "Cancel"));
		}
	}


	// Updates the lightBulb status, the statusText, and the
	// attemptsText to the current state of the connection.
	//
	private void update()
	{
		TsrClientConnection.CurrentStatus status = connection.getConnectionState();
		boolean isReceiving = connection.isRxTimerActive();

		switch (status.connectionState)
		{
			case NOT_CONNECTED_STATE:
				lightBulb.setIcon(bulbImages.get(Color.RED));
				statusText.setText("Disconnected");
				attemptsText.setText("");
				break;

			case TCP_CONNECTING_STATE:
				lightBulb.setIcon(bulbImages.get(Color.BLUE));
				statusText.setText("Connecting to server");
				attemptsText.setText("");
				break;

			case TCP_CONNECTED_STATE:
				// Receiving takes priority: the bulb is cyan while the receive timer runs, even if
				// isSending is set.
				if (isReceiving)
				{
					lightBulb.setIcon(bulbImages.get(Color.CYAN));
					statusText.setText("Waiting for response");
					attemptsText.setText("");
				}
				else if (status.isSending)
				{
					lightBulb.setIcon(bulbImages.get(Color.MAGENTA));
					statusText.setText("Sending request");
					attemptsText.setText("Attempt #" + status.txAttempt);
				}
				else
				{
					lightBulb.setIcon(bulbImages.get(Color.GREEN));
					statusText.setText("Connected");
					attemptsText.setText("");
				}
				break;

			case TCP_SHUTDOWN_STATE:
				lightBulb.setIcon(bulbImages.get(Color.YELLOW));
				statusText.setText("Disconnecting");
				attemptsText.setText("");
				break;

			// Any other state leaves the icon and texts unchanged and only logs.
			default:
				System.err.println("TsrDetailedResultsEntryClient.StatusPanel.update():");
				System.err.println("  Unexpected TcpClientConnectionManager state=" + status.connectionState +
						", isSending=" + status.isSending + ", txAttempt=" + status.txAttempt + ".");
				break;
		}
	}

}	// End of subclass StatusPanel
}
