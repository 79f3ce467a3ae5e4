package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.MatchScoreDetailsEntry;

import javax.swing.ImageIcon;

/** A class to represent a score entry.
  * This is based on Swing's JLabel class.
  *
  * */
public class ContestCardScoreEntry extends SelectableJLabel implements MatchScoreDetailsEntry {
	/** Previous entry in a sequence. */
	public ContestCardScoreEntry prevEntry = null;
	/** Next entry in a sequence. */
	public ContestCardScoreEntry nextEntry = null;

	/** Internal ID. @serial */
	private String uniqueName;
	/** Description to be shown on request. @serial */
	private String description;
	/** Player this score affects (<code>true</code><=>south). @serial */
	private boolean southPlayer;
	/** The match period this score has been granted in. @serial */
	private int period;
	/** The score value. @serial */
	private double points;
	/** Whether score value cannot be arithmetically mixed with "regular" points. @serial */
	private boolean isSeparate;

	/** Time when this entry was made. */
	private long eventTime;

	/** Confirmation flag. @serial Not used. */
	private boolean confirmed; // = false;

	/** Create a new score entry type object.
	  * This is based on Swing's JLabel class.
	  * @param typeName string containing internal ID
	  * @param helpText string containing help text shown on user's command
	  * @param icon icon (image) to be shown with this item
	  * @param forSouth whether this score is granted for south side
	  * @param subsection active match period assigned to this score
	  * @param staticPoints number of points, aka score, represented by this entry
	  * @param separate whether score cannot be arithmetically mixed with "regular" points */
  	public ContestCardScoreEntry(String typeName, String helpText, ImageIcon icon,
  												 boolean forSouth, int subsection, double staticPoints,
												 boolean separate) {
	 	super(icon, typeName, null);
	 	uniqueName = typeName;
	 	description = helpText;
	 	southPlayer = forSouth;
	 	period = subsection;
	 	points = staticPoints;
	 	isSeparate = separate;

		// Until setTime is called, getTime returns Long.MIN_VALUE. Duplicates also start again
		// with this value, because the time is not copied.
		eventTime = Long.MIN_VALUE;
  	} // constructor (score type)

	/** Return description string for this score entry.
	  * @return help string */
	public String getHelpText() {
		return description;
	}

	/** Return subsection of match period for this score.
		  * @return active match period */
	@Override
	public int getSubsection() {
		return period;
	}
	/** Set another subsection of score assignment.
		  * @param subsection match period now active */
	public void setSubsection(int subsection) {
		// No range check: a negative period stored here matches isFor only when the query period
		// is negative too.
		period = subsection;
	}
	/** Check which side this score entry is for.
		  * @return whether this score is granted for south side */
	@Override
	public boolean isSouth() {
		return southPlayer;
	}
	/** Change side this score entry is for.
		  * @param south set to this side */
	public void setSouth(boolean south) {
		// Changing the side changes which isFor queries match this entry.
		southPlayer = south;
	}
	/** Return points of the score entry, independent from match period or side.
		  * @return number of points */
	public double points() {
		return points;
	}
	/** Return whether this score always should be displayed as separate amount.
		  * @return <code>true</code>, if score cannot or should not be mixed with other points */
	public boolean getIsSeparate() {
		return isSeparate;
	}
	/** Return time this scoring entry has been created.
		  * @return time value associated with this entry */
	public long getTime() {
		return eventTime;
	}
	/** Set entry's creation time.
	  * @param time time value associated with this entry */
	public void setTime(long time) {
		eventTime = time;
	}

	/** Check if this score entry is suitable for a side and period.
		  * @param south which side will be checked, <code>true</code>=<=>south player; please use constants!
		  * @param subsection which match period check for; negative for any period
		  * @return <code>true</code>, if this score entry was initially valid for checked case */
	public boolean isFor(boolean south, int subsection) {
		// Different sides: Never matches.
		if(south != southPlayer)
			return false;

		// "Don't care" flag for period: Side check already done before.
		if(subsection < 0)
			return true;

		// Otherwise the periods must be the same.
		if(subsection != period)
			return false;

		// Reached only when side and period are both equal. For example, isFor(true, 2) matches a
		// south entry of period 2, and isFor(true, -1) matches any south entry.
		return true;
	}

	/** Check if this score entry is suitable for a side, period and own separation.
		  * @param south which side will be checked, <code>true</code>=<=>south player
		  * @param subsection which match period check for
		  * @param separate whether score should be retrieved from "separate" subset
		  * @return <code>true</code>, if this score entry was initially valid for checked case */
	public boolean isFor(boolean south, int subsection, boolean separate) {
		// Check side and period (see other <code>isFor()</code>)
		// and make sure the score entry has the same property.
		return isFor(south, subsection) &&
					 isSeparate == separate;
	}

	/** Create a duplicate score entry for the requested side and subsection.
		  * This is mainly used for creating score entries for other scoring sides.
		  * @param forSouth side of the new score
		  * @param subsection match period of the new score entry
		  * @return the newly created entry, or <code>null</code>, if <code>subsection</code>
		            is negative (i.e. does not specify a valid target period) */
	public ContestCardScoreEntry duplicate(boolean forSouth, int subsection) {
		// A subsection value below 0 signals a "don't know" flag,
		// which does not make sense in here.
		if(subsection < 0)
			return null;

		// Create a duplicate with requested attributes.
		ContestCardScoreEntry duplicate = new ContestCardScoreEntry(uniqueName, description, image,
							      																forSouth, subsection, points, isSeparate);

		// The time value is not copied.
		return duplicate;
	}

	/** Create a duplicate score entry of the source entry's side and period.
		  * @param entry source score entry providing side and period
		  * @return new score entry, <code>null</code>, if <code>entry</code> is <code>null</code> */
	public ContestCardScoreEntry duplicate(MatchScoreDetailsEntry entry) {
		// Parameter sanity.
		if(entry == null)
			return null;

		// Create a duplicate with requested score entry attributes.
		ContestCardScoreEntry duplicate = new ContestCardScoreEntry(
										  		uniqueName, description, image, entry.isSouth(), entry.getSubsection(), points, isSeparate);

		// The time value is not copied.
		return duplicate;
	}

	/** Return "score name" of this entry.
	  * @return entry id string	*/
	@Override
	public String toString() {
		// Returns the internal ID given as typeName, not the help text.
		return uniqueName;
	}
} // class ContestCardScoreEntry
