/*
 * Loads a list of matches from a demo list or a remote client, chosen by the command-line
 * arguments, and shows them filtered by mat. It also lets the user score one match at a time and
 * sends the result back. sendRequest records the match in `sending` and asks the list to refresh
 * or submit. The list reports the outcome as an action event, which actionPerformed handles by
 * updating the held-results list and rebuilding the mat choices. Opening a match fills handler,
 * card and clock (and board when there is a second screen), and closeMatch clears them. While
 * clock is set, dispatchKeyEvent forwards the frame's keys to it.
 */
package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.RemoteMatchInfo;

import java.awt.BorderLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The main window: lists the chosen mat's matches, opens a match on the
 * contest card with its clock (and a scoreboard on a second screen), and
 * submits the results.
 *
 * Usage: MatchScorer demo [college|scholastic|youth]
 *        MatchScorer HOST PORT PASSWORD
 */
public class MatchScorer implements ActionListener, KeyEventDispatcher
{
	/**
	 * Supplies the matches and locations and takes refresh, submit and abort requests; it reports
	 * each outcome back to actionPerformed as an action event.
	 */
	private final AvailableMatchesList list;
	private final JFrame frame;
	private final CommonFontSettings fontSettings;

	// Results whose submission failed; kept out of the mats' lists until sent.
	private final DefaultListModel failedSubmit = new DefaultListModel();

	// The match of the request in flight; null for a refresh.
	private RemoteMatchInfo sending = null;

	private final JPanel listPanel;
	final JComboBox mats = new JComboBox();
	final JList matches = new JList();
	private final JList failedList = new JList(failedSubmit);
	private final JButton refreshButton = new JButton("Refresh");
	private final JButton openButton = new JButton("Open match");
	private final JButton resendButton = new JButton("Send again");
	private final JPanel statusPanel;

	// The open match, if any.
	private MatchScoringHandler handler = null;
	/**
	 * Non-null exactly while a match is open; openMatch checks it to refuse opening a second
	 * match.
	 */
	ContestCardEntryPanel card = null;
	ClockControlPanel clock = null;
	private SpectatorScoreBoard board = null;

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			if (start(args) == null)
			{
				System.err.println("Usage: MatchScorer demo [college|scholastic|youth]");
				System.err.println("       MatchScorer HOST PORT PASSWORD");
				System.exit(1);
			}
		});
	}

	/**
	 * Builds the window on the list the arguments name and refreshes it once.
	 * Returns null for arguments that name no list.
	 */
	public static MatchScorer start(String[] args)
	{
		AvailableMatchesList list = null;
		// "demo" alone gives the scholastic list; "demo youth" gives the youth list; an unknown
		// type such as "demo x" leaves list null, so main prints the usage and exits.
		if (args.length >= 1 && args.length <= 2 && args[0].equals("demo"))
		{
			String type = (args.length == 2) ? args[1] : "scholastic";
			if (type.equals("college"))
				list = new DemoMatchesList(DemoMatchesList.COLLEGE);
			else if (type.equals("scholastic"))
				list = new DemoMatchesList(DemoMatchesList.SCHOLASTIC);
			else if (type.equals("youth"))
				list = new DemoMatchesList(DemoMatchesList.YOUTH);
		}
		else if (args.length == 3)
		{
			try
			{
				// The port is the second argument but the third constructor parameter: "host 5000
				// pw" connects to host on port 5000 with password pw.
				list = new TsrDetailedResultsEntryClient(args[0], args[2], Integer.parseInt(args[1]));
			}
			catch (NumberFormatException nfe)
			{
				// Not a port number
			}
		}
		return (list == null) ? null : new MatchScorer(list);
	}

	public MatchScorer(AvailableMatchesList matchList)
	{
		list = matchList;
		frame = new JFrame("Match Scorer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Built before setSize because the initial window size comes from the font settings.
		fontSettings = new CommonFontSettings(frame, false);
		frame.setSize(fontSettings.initialWindow);

		JPanel north = new JPanel();
		north.add(new JLabel("Mat:"));
		north.add(mats);
		north.add(refreshButton);
		north.add(openButton);
		JPanel held = new JPanel(new BorderLayout());
		held.add(new JLabel("Results not yet sent"), BorderLayout.NORTH);
		held.add(new JScrollPane(failedList), BorderLayout.CENTER);
		held.add(resendButton, BorderLayout.SOUTH);
		listPanel = new JPanel(new BorderLayout());
		listPanel.add(north, BorderLayout.NORTH);
		JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(matches), held);
		lists.setResizeWeight(0.8);
		listPanel.add(lists, BorderLayout.CENTER);
		// Only the remote client has a status panel; it stays hidden except while a request is in
		// flight.
		if (list instanceof TsrDetailedResultsEntryClient)
		{
			statusPanel = ((TsrDetailedResultsEntryClient) list).getStatusPanel(this);
			statusPanel.setVisible(false);
			listPanel.add(statusPanel, BorderLayout.SOUTH);
		}
		else
			statusPanel = null;

		mats.addActionListener(this);
		refreshButton.addActionListener(this);
		openButton.addActionListener(this);
		resendButton.addActionListener(this);
		matches.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					openMatch();
			}
		});
		list.addActionListener(this);
		// Registered for the whole application; dispatchKeyEvent itself limits forwarding to this
		// frame.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);

		frame.setContentPane(listPanel);
		frame.setVisible(true);
		// The first refresh fills the mat choices when its success event arrives.
		sendRequest(null);
	}

	/**
	 * Refreshes the list (match null) or submits the match's result.
	 */
	private void sendRequest(RemoteMatchInfo match)
	{
		// Set before the call, so that if the list reports its outcome during refresh or submit,
		// actionPerformed already sees the right match.
		sending = match;
		if (statusPanel != null)
			statusPanel.setVisible(true);
		if (match == null)
			list.refresh();
		else
			list.submit(match);
	}

	/**
	 * Opens the selected match on the contest card, with its clock.
	 */
	void openMatch()
	{
		RemoteMatchInfo match = (RemoteMatchInfo) matches.getSelectedValue();
		// A double-click or button press while a match is open does nothing.
		if (match == null || card != null)
			return;
		handler = MatchScoringHandlerFactory.createHandler(match.getScoreProcessorType());
		card = new ContestCardEntryPanel(match, handler, fontSettings, list.getOfficials(), this);
		clock = new ClockControlPanel(match, handler, fontSettings);
		clock.setPreferredSize(ClockControlPanel.getRequiredArea(fontSettings));
		card.setClockPanel(clock);

		JPanel matchPanel = new JPanel(new BorderLayout());
		matchPanel.add(card, BorderLayout.CENTER);
		matchPanel.add(clock, BorderLayout.EAST);
		frame.setContentPane(matchPanel);
		frame.validate();

		// When there are two or more screens, the scoreboard goes on the last one listed. With one
		// screen there is no board and the clock runs without one.
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		if (screens.length > 1)
		{
			board = new SpectatorScoreBoard(screens[screens.length - 1].getDefaultConfiguration());
			board.setVisible(true);
			clock.setScoreBoard(board);
		}
		clock.refresh();
	}

	/**
	 * Closes the open match and returns to the list.
	 */
	private void closeMatch()
	{
		// Detaches the panels from the handler so they stop receiving its events before the
		// references are dropped.
		handler.removeActionListener(card);
		handler.removeActionListener(clock);
		if (board != null)
			board.dispose();
		handler = null;
		card = null;
		clock = null;
		board = null;
		frame.setContentPane(listPanel);
		frame.validate();
		frame.repaint();
	}

	/**
	 * Shows the chosen mat's matches.
	 */
	private void showMat()
	{
		String mat = (String) mats.getSelectedItem();
		if (mat == null)
			return;
		if (matches.getModel() instanceof LocationMatchList)
		{
			// The shared models would otherwise keep the old mat's list alive and rebuilding.
			list.removeListDataListener((LocationMatchList) matches.getModel());
			failedSubmit.removeListDataListener((LocationMatchList) matches.getModel());
		}
		// A new model is built for each mat choice. It draws on both list and failedSubmit, and
		// the same renderer draws both lists.
		LocationMatchList matList = new LocationMatchList(list, failedSubmit, mat, fontSettings);
		matches.setModel(matList);
		matches.setCellRenderer(matList);
		failedList.setCellRenderer(matList);
	}

	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		String cmd = evt.getActionCommand();
		if (src == list)
		{
			if (statusPanel != null)
				statusPanel.setVisible(false);
			if (AvailableMatchesList.SUCCESS.equals(cmd))
			{
				// After a successful submit the match leaves the held list; after a refresh
				// `sending` is null and nothing is removed.
				if (sending != null)
					failedSubmit.removeElement(sending);
				ArrayList<String> locations = list.getLocations();
				Object chosen = mats.getSelectedItem();
				// The listener is detached so that removeAllItems and addItem do not call showMat
				// for each change; showMat runs once below. If the previous mat is gone, the combo
				// box keeps the first location added.
				mats.removeActionListener(this);
				mats.removeAllItems();
				for (String location : locations)
					mats.addItem(location);
				if (chosen != null && locations.contains(chosen))
					mats.setSelectedItem(chosen);
				mats.addActionListener(this);
				showMat();
			}
			else if (AvailableMatchesList.FAILURE.equals(cmd))
			{
				// Held once only: contains compares by match number, so resending a failed match
				// that fails again adds no duplicate. A failed refresh only shows the message.
				if (sending != null && !failedSubmit.contains(sending))
					failedSubmit.addElement(sending);
				JOptionPane.showMessageDialog(frame, list.getFailureDescription(),
					"Request failed", JOptionPane.ERROR_MESSAGE);
			}
			sending = null;
		}
		else if (src == card)
		{
			// Read before closeMatch, which sets card to null.
			RemoteMatchInfo match = card.getMatch();
			closeMatch();
			// Any other command from the card closes the match without sending anything.
			if (ContestCardEntryPanel.SUBMIT_MATCH.equals(cmd))
				sendRequest(match);
		}
		else if (src == mats)
			showMat();
		else if (src == refreshButton)
			sendRequest(null);
		else if (src == openButton)
			openMatch();
		else if (src == resendButton)
		{
			if (failedList.getSelectedValue() != null)
				sendRequest((RemoteMatchInfo) failedList.getSelectedValue());
		}
		else if ("Cancel".equals(cmd))
			list.abort();
	}

	/**
	 * While a match is open, the main window's key events drive the clock.
	 */
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		// Only key events from the frame or a component inside it are forwarded, so other windows
		// such as the scoreboard are left alone.
		if (clock != null && (e.getComponent() == frame
			|| SwingUtilities.getWindowAncestor(e.getComponent()) == frame))
		{
			if (e.getID() == KeyEvent.KEY_PRESSED)
				clock.keyPressed(e);
			else if (e.getID() == KeyEvent.KEY_TYPED)
				clock.keyTyped(e);
		}
		// Returning false lets normal dispatch go on, so the focused component still receives each
		// key as well.
		return false;
	}
}
