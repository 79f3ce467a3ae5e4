/*
 * Exercises the contest card's end-time dialog, the clock's copy of a match onto the spectator
 * scoreboard, selectable label groups and the shared font settings. It builds real Swing
 * components and reads private fields through reflection. The field helper looks only at fields
 * declared on the object's own runtime class, so a field inherited from a superclass raises
 * NoSuchFieldException. One test changes the JVM-wide default time zone, and a finally block puts
 * it back so later tests see the usual zone.
 */
package com.jalroto.MatchScorerSR;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

import com.jalroto.Shared.RemoteMatchInfo;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

public class ContestCardTest
{
	static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void setToNowInTheAfternoonAfterAMorningEndTimeGivesPm() throws Exception
	{
		// The default zone is shared by the whole JVM, so it is saved here for the finally block
		// to restore.
		TimeZone saved = TimeZone.getDefault();
		try
		{
			// A zone in which it is now 3 PM.
			int offset = Math.floorMod(15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY), 24);
			// offset is the number of hours to add to the current GMT hour to reach 15, kept in
			// 0..23. Above 12 it is written as a negative zone instead. For example, GMT hour 20
			// gives floorMod(-5, 24) = 19, which is written GMT-5, and 20 - 5 = 15.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
			// The match uses period times 3,2,2 and a handler for the same rule type, with an
			// empty list and null for the last argument.
			ContestCardEntryPanel card = new ContestCardEntryPanel(ScoringRulesTest.match("College wrestling", "3,2,2"),
				MatchScoringHandlerFactory.createHandler("College wrestling"),
				new CommonFontSettings(new JFrame(), false), new ArrayList<String>(), null);
			// Calendar.getInstance now works in the 3 PM zone, so hour 9 is the morning of the
			// same day. Writing it into the card's private endDateTime makes the dialog open on a
			// morning time.
			Calendar morning = Calendar.getInstance();
			morning.set(Calendar.HOUR_OF_DAY, 9);
			Field endDateTime = ContestCardEntryPanel.class.getDeclaredField("endDateTime");
			endDateTime.setAccessible(true);
			endDateTime.setLong(card, morning.getTimeInMillis());

			// The nested dialog class is loaded by its binary name and built through its public
			// constructor, which takes the card and an owner frame.
			Class<?> dialogClass = Class.forName("com.jalroto.MatchScorerSR.ContestCardEntryPanel$MatchEndTimeDialog");
			Constructor<?> make = dialogClass.getConstructor(ContestCardEntryPanel.class, Frame.class);
			JDialog dialog = (JDialog) make.newInstance(card, new JFrame());
			// Before any action, the end time taken from the card is 9, so AM is selected.
			assertEquals("AM", ((JComboBox) field(dialog, "endAmPm")).getSelectedItem());
			((java.awt.event.ActionListener) dialog).actionPerformed(
				new ActionEvent(field(dialog, "makeNowButton"), ActionEvent.ACTION_PERFORMED, "Set to now"));
			// The Set to now command replaces the time with the current one, 15 in this zone, so
			// the AM/PM box must have switched.
			assertEquals("PM", ((JComboBox) field(dialog, "endAmPm")).getSelectedItem());
			dialog.dispose();
		}
		finally
		{
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void clockMirrorsTheMatchOntoTheScoreboard()
	{
		RemoteMatchInfo match = ScoringRulesTest.match("College wrestling", "3,2,2");
		MatchScoringHandler handler = MatchScoringHandlerFactory.createHandler("College wrestling");
		// The clock gets the match, the handler and the font settings. Once setScoreBoard has
		// attached the board, refresh copies the match onto it.
		ClockControlPanel clock = new ClockControlPanel(match, handler, new CommonFontSettings(new JFrame(), false));
		SpectatorScoreBoard board = new SpectatorScoreBoard(
			GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		board.setVisible(true);
		clock.setScoreBoard(board);
		clock.refresh();
		// Match number 7 is shown with a leading #, and bracket 152 is shown as the title.
		assertEquals("#7", board.matchNumber.getText());
		assertEquals("152", board.bracketTitle.getText());
		// South wears green.
		clock.setAnkleBand(1, 0);
		// After setAnkleBand(1, 0), the second player given to the match fills the green label and
		// the first fills the red one.
		assertEquals("Bo Red (South)", board.greenInfo.getText());
		assertEquals("Al Green (North)", board.redInfo.getText());
		clock.setSubsection(1);
		assertEquals("Period 1", board.periodName.getText());
		// An entry added through the handler for position 1 in subsection 1 must reach the board's
		// green score, while red stays at 0.
		handler.setCurrentSubsection(1);
		handler.addEntries(handler.createEntry("T-3", 1, true), false, true);
		assertEquals("3", board.greenScore.getText().trim());
		assertEquals("0", board.redScore.getText().trim());
		board.setVisible(false);
		assertFalse(board.isVisible());
		board.dispose();
	}

	@Test
	public void labelGroupsAndSetsKeepTheirOwnStateForLateLabels()
	{
		// setAutoXOut(true) is called after the first label is added. It must still reach a label
		// added later with add and a label swapped in with set(index, label).
		SelectableJLabelGroup<SelectableJLabel> winners = new SelectableJLabelGroup<SelectableJLabel>(true);
		winners.add(new SelectableJLabel(null, "Green", null));
		winners.setAutoXOut(true);
		SelectableJLabel late = new SelectableJLabel(null, "Red", null);
		winners.add(late);
		assertTrue(late.getDeselectXOut());
		SelectableJLabel replacement = new SelectableJLabel(null, "Draw", null);
		winners.set(0, replacement);
		assertTrue(replacement.getDeselectXOut());
		// Each set orders by its own entries, so two sets are not interchangeable.
		CardScoreEntrySet first = new CardScoreEntrySet(true, true);
		// Two empty sets built with the same flags still compare unequal, while a set equals
		// itself.
		assertFalse(first.equals(new CardScoreEntrySet(true, true)));
		assertTrue(first.equals(first));
	}

	@Test
	public void fontUpdateReachesTheWidgetsInsideInternalFrames()
	{
		CommonFontSettings fonts = new CommonFontSettings(new JFrame(), false);
		JDesktopPane desktop = new JDesktopPane();
		JInternalFrame frame = new JInternalFrame();
		JLabel inside = new JLabel("Mat 1");
		frame.getContentPane().add(inside);
		desktop.add(frame);
		// updateFontSize is called on the desktop pane rather than on the internal frame. It must
		// therefore walk into each JInternalFrame's content pane to reach the label, whose size
		// must then match the configured match-number size within 0.01.
		fonts.updateFontSize(desktop, CommonFontSettings.FONT_MATCH_NUM);
		assertEquals(fonts.getFontSize(CommonFontSettings.FONT_MATCH_NUM), inside.getFont().getSize2D(), 0.01f);
	}
}
