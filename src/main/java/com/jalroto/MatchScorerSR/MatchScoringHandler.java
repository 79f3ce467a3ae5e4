package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.TeamScoreAdjustment;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Scoring operations for one contest style: the score entries, subsections, control and totals,
 * plus saving, loading and drawing of the card.
 */
public interface MatchScoringHandler
                                    extends
                                         CommonScoringValues
{
	/**
	 * Interface fields are implicitly static and final; senders and listeners must use these exact
	 * strings.
	 */
	public String SELECTION_CHANGE = "SelectionChange";
	public String SCORE_CHANGE = "ScoreChange";
	public String CONTROL_CHANGE = "ControlChange";
	
	// methods for managing listeners:
	public void addActionListener(ActionListener l);
	
	public void removeActionListener(ActionListener l);
	
	public ContestCardScoreEntry[] getAllScoringOptions(int style);
	
	public boolean isVeryCommonType(int type);
	
	public String[] getAllMatchResultOptions(boolean aesthetic);
	
	public TeamScoreAdjustment[] getRulebookAdjustments();
	
	public boolean resultShouldHaveDuration(String result);
	
	public boolean subsectionShouldHaveDuration(String subsect);
	
	public String getScoreElementText(int index,
	                                  String subsection,
	                                  long timeOffset,
	                                  int control);
	
	public Dimension getSubsectionPanelSize(int layout,
	                                        int reg,
	                                        int otLimit,
	                                        Font atFont);
	
	public int getRegulationSubsections();
	
	public int getOvertimeSubsections(int limit);
	
	public boolean setCurrentSubsection(int subsection);
	
	public int getCurrentSubsection();
	
	public int getEndingSubsection(String elapsed);
	
	public int nextSubsection();
	
	public int previousSubsection();
	
	public String getSubsectionName(int subsection);
	
	public boolean setControl(int control);
	
	public int getControl();
	
	public int getBestPlayerFor(ContestCardScoreEntry cse);
	
	public JPanel getSubsectionDisplayPanel(boolean vertical,
	                                        int selectedSection);
	
	public boolean canApplyToBoth(String sectionName);
	
	public ArrayList<ContestCardScoreEntry> createEntry(String subsection,
	                                                    int index,
	                                                    boolean asOvertime);
	
	public boolean addEntries(ArrayList<ContestCardScoreEntry> addMe,
	                          boolean asCandidate,
	                          boolean editNow);
	
	public ContestCardScoreEntry getSelected();
	
	public ContestCardScoreEntry getScoreEntryAt(int i);
	
	public void select(ContestCardScoreEntry cse);
	
	public boolean removeEntry(ContestCardScoreEntry removeThis);
	
	public void removeAllEntries();
	
	public boolean replaceEntry(ContestCardScoreEntry removeThis,
	                            ArrayList<ContestCardScoreEntry> addThese,
	                            boolean asCandidate);
	
	public int canMoveEntry(ContestCardScoreEntry moveThis, boolean forward);
	
	public boolean moveEntry(ContestCardScoreEntry moveThis,
	                         boolean forward,
	                         int units);
	
	public boolean hasEntriesFor(int i);
	
	public int getControlAtEndOf(int subsection);
	
	public double getTotalScore(boolean weighted);
	
	public int getPositionWithChoice(int side, StringBuffer eventName);
	
	public String saveAsString(String prefix);
	
	public String loadFromString(String loadMe,
	                             ArrayList<ContestCardScoreEntry> entries);
	
	public void drawSequenceLine(Graphics g,
	                             Container floor,
	                             int lineWidth);
	
	/**
	 * One problem found by sanityCheck: its text and the entry it concerns.
	 */
	public interface ScoreIssue
	{
		public String getDescription();
		public ContestCardScoreEntry getEntry();
	}
	
	/**
	 * Returns the issues for the given subsection; the two colour strings are passed in by the
	 * caller rather than fixed here.
	 */
	public ArrayList<ScoreIssue> sanityCheck(int subsection,
	                                         String mismatchColor,
	                                         String inapplicableColor);
}
