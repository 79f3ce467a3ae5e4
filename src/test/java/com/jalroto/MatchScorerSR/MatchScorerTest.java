/*
 * Drives the MatchScorer window in demo mode on the Swing event thread. onEdt runs a Callable
 * there through invokeAndWait and rethrows its exception or failed assertion on the test thread.
 * waitFor polls a condition through onEdt until background work has caught up. Each test starts
 * the scorer with the college demo, picks a mat and opens its first match. It then checks either
 * the match list after a submit or the clock's response to typed Enter keys. The After method
 * disposes every frame so windows do not carry over between tests.
 */
package com.jalroto.MatchScorerSR;

import static org.junit.Assert.*;

import com.jalroto.Shared.RemoteMatchInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MatchScorerTest
{
	private MatchScorer scorer;

	static <T> T onEdt(Callable<T> work) throws Exception
	{
		// One-element arrays let the lambda, which can capture only effectively final locals, hand
		// back its result or failure.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { result[0] = work.call(); }
			catch (Exception e) { failure[0] = e; }
			catch (AssertionError e) { failure[0] = new Exception(e); }
		});
		// A failed assertion inside work arrives wrapped in a plain Exception, because the failure
		// slot holds only Exceptions.
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// The loop makes up to 100 tries 50 ms apart, about five seconds. The final assertTrue
		// checks the condition once more, so a timeout fails the test instead of passing quietly.
		for (int i = 0; i < 100 && !onEdt(condition); i++)
			Thread.sleep(50);
		assertTrue(onEdt(condition));
	}

	private ArrayList<RemoteMatchInfo> listed() throws Exception
	{
		return onEdt(() -> {
			ArrayList<RemoteMatchInfo> shown = new ArrayList<RemoteMatchInfo>();
			for (int i = 0; i < scorer.matches.getModel().getSize(); i++)
				shown.add((RemoteMatchInfo) scorer.matches.getModel().getElementAt(i));
			return shown;
		});
	}

	private void startOnMat(String mat) throws Exception
	{
		scorer = onEdt(() -> MatchScorer.start(new String[] { "demo", "college" }));
		// The test waits until the mat box holds four entries before choosing one.
		waitFor(() -> scorer.mats.getItemCount() == 4);
		onEdt(() -> { scorer.mats.setSelectedItem(mat); return null; });
	}

	@After
	public void closeWindow() throws Exception
	{
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	@Test
	public void choosingAMatListsItsMatchesAndSubmittingOneRemovesIt() throws Exception
	{
		// start returns null for the freestyle demo, and no scorer is kept from that call.
		assertNull(MatchScorer.start(new String[] { "demo", "freestyle" }));
		startOnMat("Mat 3");
		// The expected matches are picked from the demo data by place. The list shown for Mat 3
		// must have the same size and contain every one of them.
		ArrayList<RemoteMatchInfo> expected = new ArrayList<RemoteMatchInfo>();
		DemoMatchesList demo = new DemoMatchesList(DemoMatchesList.COLLEGE);
		for (int i = 0; i < demo.size(); i++)
			if (demo.getMatchAt(i).getPlace().equals("Mat 3"))
				expected.add(demo.getMatchAt(i));
		ArrayList<RemoteMatchInfo> shown = listed();
		assertEquals(expected.size(), shown.size());
		assertTrue(shown.containsAll(expected));

		RemoteMatchInfo opened = onEdt(() -> {
			scorer.matches.setSelectedIndex(0);
			scorer.openMatch();
			RemoteMatchInfo match = scorer.card.getMatch();
			// Submitting from the card must close it at once. The list shrinks by one only later,
			// so the test waits for the new size.
			scorer.actionPerformed(new ActionEvent(scorer.card, ActionEvent.ACTION_PERFORMED,
				ContestCardEntryPanel.SUBMIT_MATCH));
			assertNull(scorer.card);
			return match;
		});
		waitFor(() -> scorer.matches.getModel().getSize() == expected.size() - 1);
		assertFalse(listed().contains(opened));
	}

	@Test
	public void keysOfTheMainWindowDriveTheClockOnceTheCardStartsAPeriod() throws Exception
	{
		startOnMat("Mat 1");
		onEdt(() -> {
			// A color is chosen before start-restart is clicked, so that the card starts a period.
			// The Enter typed on the main window then starts the clock's main timer.
			scorer.matches.setSelectedIndex(0);
			scorer.openMatch();
			((SelectableJLabelGroup[]) ContestCardTest.field(scorer.card, "playerColors"))[0].select(0, true);
			((JButton) ContestCardTest.field(scorer.card, "startRestartButton")).doClick();
			// A dialog owned by the main window holds a label, so that a key event can come from a
			// component inside a dialog.
			Component window = SwingUtilities.getWindowAncestor(scorer.card);
			JLabel inDialog = new JLabel();
			new JDialog((Frame) window).add(inDialog);
			scorer.dispatchKeyEvent(new KeyEvent(window, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
			assertTrue(scorer.clock.mainTimerIsRunning());
			// A dialog's keys stay in the dialog.
			scorer.dispatchKeyEvent(new KeyEvent(inDialog, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
			// The timer is unchanged after the Enter from the dialog.
			assertTrue(scorer.clock.mainTimerIsRunning());
			return null;
		});
	}
}
