/*
 * Declares what a scoring implementation offers the rest of the scorer: action listener
 * registration, scoring and result options, movement among regulation and overtime subsections,
 * which position holds control, editing a list of ContestCardScoreEntry items, totals, saving to
 * and loading from a string, drawing, and a per-subsection check. Implementations also take on
 * CommonScoringValues through extension. No behavior is defined here; callers can rely only on
 * these signatures and the three command strings.
 */
package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.TeamScoreAdjustment;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public interface MatchScoringHandler
                                    extends
                                         CommonScoringValues
{
	/**
	 * Interface fields are implicitly public static final, so these strings are the same constants
	 * for every implementation.
	 */
	public String SELECTION_CHANGE = "SelectionChange";
	public String SCORE_CHANGE = "ScoreChange";
	public String CONTROL_CHANGE = "ControlChange";
	
	// methods for managing listeners:
	public void addActionListener(ActionListener l);
	
	public void removeActionListener(ActionListener l);
	
	public ContestCardScoreEntry[] getAllScoringOptions(int position);
	
	public boolean isVeryCommonType(int index);
	
	public String[] getAllMatchResultOptions(boolean isBye);
	
	public TeamScoreAdjustment[] getRulebookAdjustments();
	
	public boolean resultShouldHaveDuration(String result);
	
	public boolean subsectionShouldHaveDuration(String subsection);
	
	public String getScoreElementText(int winner,
	                                  String description,
	                                  long duration,
	                                  int endSubsection);
	
	public Dimension getSubsectionPanelSize(int minRows,
	                                        int multiRowEntries,
	                                        int singleRowEntries,
	                                        Font buttonFont);
	
	public int getRegulationSubsections();
	
	public int getOvertimeSubsections(int nOvertimes);
	
	public boolean setCurrentSubsection(int subsection);
	
	public int getCurrentSubsection();
	
	public int getEndingSubsection(String endReason);
	
	public int nextSubsection();
	
	public int previousSubsection();
	
	public String getSubsectionName(int subsection);
	
	public boolean setControl(int position);
	
	public int getControl();
	
	public int getBestPlayerFor(ContestCardScoreEntry scoreEntry);
	
	public JPanel getSubsectionDisplayPanel(boolean forSouth,
	                                        int subsection);
	
	public boolean canApplyToBoth(String typeName);
	
	/**
	 * createEntry returns a list rather than a single entry, so one type name can yield several
	 * entries.
	 */
	public ArrayList<ContestCardScoreEntry> createEntry(String typeName,
	                                                    int position,
	                                                    boolean selected);
	
	public boolean addEntries(ArrayList<ContestCardScoreEntry> scoreSet,
	                          boolean onlyConfirmed,
	                          boolean setIsRelated);
	
	public ContestCardScoreEntry getSelected();
	
	public ContestCardScoreEntry getScoreEntryAt(int index);
	
	public void select(ContestCardScoreEntry selectMe);
	
	public boolean removeEntry(ContestCardScoreEntry removeMe);
	
	public void removeAllEntries();
	
	/**
	 * replaceEntry takes the same scoreSet list and setIsRelated flag as addEntries, so a
	 * replacement is supplied in the same form as an addition.
	 */
	public boolean replaceEntry(ContestCardScoreEntry findMe,
	                            ArrayList<ContestCardScoreEntry> scoreSet,
	                            boolean setIsRelated);
	
	/**
	 * canMoveEntry takes the same entry and crossSubsection flag as moveEntry and returns an int,
	 * so a caller can ask before moving.
	 */
	public int canMoveEntry(ContestCardScoreEntry candidate, boolean crossSubsection);
	
	public boolean moveEntry(ContestCardScoreEntry candidate,
	                         boolean crossSubsection,
	                         int moveDirection);
	
	public boolean hasEntriesFor(int subsection);
	
	public int getControlAtEndOf(int subsection);
	
	public double getTotalScore(boolean forSouth);
	
	/**
	 * A StringBuffer is mutable, so an implementation can hand text back to the caller alongside
	 * the int result.
	 */
	public int getPositionWithChoice(int subsection, StringBuffer message);
	
	public String saveAsString(String prefix);
	
	public String loadFromString(String saved,
	                             ArrayList<ContestCardScoreEntry> scoreSet);
	
	public void drawSequenceLine(Graphics g,
	                             Container host,
	                             int subsection);
	
	/**
	 * Pairs a description with the entry it concerns; sanityCheck returns a list of these for one
	 * subsection, taking labels for north and south.
	 */
	public interface ScoreIssue
	{
		public String getDescription();
		public ContestCardScoreEntry getEntry();
	}
	
	public ArrayList<ScoreIssue> sanityCheck(int subsection,
	                                         String northLabel,
	                                         String southLabel);
}
