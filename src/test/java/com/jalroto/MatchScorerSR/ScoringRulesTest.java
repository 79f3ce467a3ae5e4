/*
 * Checks the scoring handlers and the shared parsing helpers without showing a window. It covers
 * where an entry's component is placed, how period time text sets the clock's lengths, how
 * repeated entries of one type are numbered when saved, and how detail strings and time texts are
 * read and written. The match helper builds a fixed match numbered 7 on Mat 1 with bracket 152 and
 * two players. Only the rule type and period times vary, and other test classes reuse it.
 */
package com.jalroto.MatchScorerSR;

import static org.junit.Assert.*;

import com.jalroto.Shared.MatchCommon;
import com.jalroto.Shared.MatchScoreDetailsHandler;
import com.jalroto.Shared.RemoteMatchInfo;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ScoringRulesTest
{
	static RemoteMatchInfo match(String type, String periodTimes)
	{
		return new RemoteMatchInfo(7, false, "Mat 1", 1, "152", "1|Al Green (North)", "2|Bo Red (South)",
			false, 0L, 0L, type, periodTimes);
	}

	private static void add(MatchScoringHandler handler, String type, int position)
	{
		handler.addEntries(handler.createEntry(type, position, true), false, true);
	}

	@Test
	public void entryShowsInItsSidesAndPeriodsSubsectionOnly()
	{
		MatchScoringHandler handler = MatchScoringHandlerFactory.createHandler("Scholastic wrestling");
		// Panels are fetched per side flag and period before the entry exists. An entry at
		// position 0 in period 1 must land only inside the false-side panel for period 1, and
		// removeEntry must detach it again.
		JPanel north1 = handler.getSubsectionDisplayPanel(false, 1);
		JPanel south1 = handler.getSubsectionDisplayPanel(true, 1);
		JPanel north2 = handler.getSubsectionDisplayPanel(false, 2);
		handler.setCurrentSubsection(1);
		add(handler, "T3", 0);
		ContestCardScoreEntry entry = handler.getScoreEntryAt(0);
		assertTrue(SwingUtilities.isDescendingFrom(entry, north1));
		assertFalse(SwingUtilities.isDescendingFrom(entry, south1));
		assertFalse(SwingUtilities.isDescendingFrom(entry, north2));
		handler.removeEntry(entry);
		assertFalse(SwingUtilities.isDescendingFrom(entry, north1));
	}

	@Test
	public void periodTimesWithHalvesSetTheClocksPeriodLengths()
	{
		MatchScoringHandler handler = MatchScoringHandlerFactory.createHandler("Scholastic wrestling");
		ClockControlPanel clock = new ClockControlPanel(match("Scholastic wrestling", "1\u00BD,\u00BD,2"),
			handler, new CommonFontSettings(new JFrame(), false));
		// The ½ sign (U+00BD) is accepted in period times, and subsection 3 must last 120000 ms.
		clock.setSubsection(3);
		assertEquals(90000L + 30000L, clock.getDuration());
		// Unreadable text keeps the defaults (two minutes for a first period).
		assertTrue(MatchCommon.getPeriodTimesInMs("2,x,2").length < 3);
		assertEquals(0, MatchCommon.getPeriodTimesInMs(null).length);
		// With the unreadable list the clock falls back to its own lengths, so subsection 2 is
		// expected to last 120000 ms.
		clock = new ClockControlPanel(match("Scholastic wrestling", "2,x,2"), handler,
			new CommonFontSettings(new JFrame(), false));
		clock.setSubsection(2);
		assertEquals(120000L, clock.getDuration());
	}

	@Test
	public void scholasticTechViolationsCountPenaltiesLikeTheRestOfTheRules()
	{
		MatchScoringHandler handler = MatchScoringHandlerFactory.createHandler("Scholastic wrestling");
		handler.setCurrentSubsection(1);
		// Four entries of one type at position 0 must save as two marked TV1 and at least one
		// marked TV2. split with limit -1 keeps trailing empty parts, so the number of parts minus
		// one counts the TV1 occurrences. sanityCheck(-1, ...) must then report nothing.
		for (int i = 0; i < 4; i++)
			add(handler, "TV", 0);
		String saved = handler.saveAsString("");
		assertEquals(saved, 2, saved.split("TV1", -1).length - 1);
		assertTrue(saved, saved.contains("TV2"));
		assertTrue(handler.sanityCheck(-1, "green", "red").isEmpty());
	}

	@Test
	public void detailsTextRoundTripKeepsConfirmationAndTime()
	{
		MatchScoringHandler handler = MatchScoringHandlerFactory.createHandler("Scholastic wrestling");
		String saved = "N0^sT3@1:05|SN2";
		ArrayList<ContestCardScoreEntry> entries = new ArrayList<ContestCardScoreEntry>();
		// The prefix returned by the load is passed back to saveAsString, so load, addEntries and
		// save must reproduce the text exactly. A failed load returns null instead of a prefix.
		String prefix = handler.loadFromString(saved, entries);
		handler.addEntries(entries, false, false);
		assertEquals(saved, handler.saveAsString(prefix));
		// An unknown type fails the load.
		assertNull(handler.loadFromString("N0^NXYZ", entries));
	}

	@Test
	public void detailsHandlerTimeText()
	{
		// The time text is minutes:seconds with a fraction of a second. For example, 2:03.25 is 2
		// * 60000 + 3000 + 250 = 123250 ms.
		assertEquals(123250L, MatchScoreDetailsHandler.getTimeFrom("2:03.25"));
		// 5000 ms prints as :05 with no minutes. Text with no seconds gives Long.MIN_VALUE, and a
		// negative time gives null.
		assertEquals(":05", MatchScoreDetailsHandler.getStringFrom(5000L));
		assertEquals(Long.MIN_VALUE, MatchScoreDetailsHandler.getTimeFrom("5:"));
		assertNull(MatchScoreDetailsHandler.getStringFrom(-1L));
		MatchScoreDetailsHandler parser = new MatchScoreDetailsHandler();
		// The text after P has three ^-separated parts, yet load returns 1 and keeps two entries.
		// The second kept entry carries its @:05 time as 5000 ms and is unconfirmed.
		assertEquals(1, parser.load("P^Na^Xb^sc@:05"));
		assertEquals("P", parser.getPrefix());
		assertEquals(2, parser.getEntries().size());
		assertFalse(parser.getEntries().get(1).isConfirmed());
		assertEquals(5000L, parser.getEntries().get(1).getTime());
	}
}
