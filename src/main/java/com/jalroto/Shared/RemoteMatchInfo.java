/*
 * Holds one match's listing data and, once scored, its result. It converts to and from a Match XML
 * element through XmlUtils, and the reading constructor accepts what save writes. Problems while
 * reading do not throw; they clear `valid` and leave defaults in place. Equality and hash code use
 * only the match number, so list lookups such as contains and removeElement treat any two objects
 * with the same number as the same match.
 */
package com.jalroto.Shared;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * One match as the tournament server lists it, with the result that is
 * submitted for it.  A contestant's text is "Name (Team)", optionally
 * preceded by an id and '|'; a missing contestant (a bye) is null.
 */
public class RemoteMatchInfo {
	// Element names of a Match element and its result.
	public static final String MATCH = "Match";
	/**
	 * Used both by the reading constructor and by save, so a name changed here changes both sides
	 * of the XML format together.
	 */
	public static final String NUMBER = "Number";
	public static final String CONSOLATION = "Consolation";
	public static final String PLACE = "Place";
	public static final String ROUND = "Round";
	public static final String BRACKET = "Bracket";
	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String ASSIGNED = "AssignedToLocation";
	public static final String LOCATION_INDEX = "LocationIndex";
	public static final String CARD_SENT_TIME = "CardSentTime";
	public static final String EARLIEST_START_TIME = "EarliestStartTime";
	public static final String SCORE_PROCESSOR_TYPE = "ScoreProcessorType";
	public static final String PERIOD_TIMES = "PeriodTimes";
	public static final String WINNER = "Winner";
	public static final String END_TIME = "EndTime";
	public static final String SCORE_TEXT = "ScoreText";
	public static final String DETAILS = "Details";
	public static final String OFFICIAL = "Official";
	public static final String ADJUSTMENT = "Adjustment";
	public static final String TEAM = "Team";
	public static final String VALUE = "Value";
	public static final String REASON = "Reason";

	private int number;
	private boolean consolation;
	private String place;
	private int round;
	private String bracket;
	/**
	 * Index 0 is north and 1 is south; the raw text may still carry an id prefix, which getPlayer
	 * strips.
	 */
	private String[] players = new String[2];
	private boolean assignedToLocation;
	/**
	 * The field-by-field constructor leaves this at 0; only XML reading or update sets it.
	 */
	private int locationIndex = 0;
	private long cardSentTime;
	private long earliestStartTime;
	private String scoreProcessorType;
	private String periodTimes;
	private boolean valid = true;

	// The result, set on submit.
	private boolean hasResult = false;
	private int winner = -2;
	private long endDateTime = 0;
	private String scoreText = null;
	private String details = null;
	private String official = null;
	/**
	 * Kept parallel to adjustments: entry i of each belongs together. addAdjustment and the XML
	 * reader append to both, and setResultInformation clears both.
	 */
	private ArrayList<String> adjustmentTeams = new ArrayList<String>();
	private ArrayList<TeamScoreAdjustment> adjustments = new ArrayList<TeamScoreAdjustment>();

	public RemoteMatchInfo(int number, boolean consolation, String place, int round,
		String bracket, String north, String south, boolean assignedToLocation,
		long cardSentTime, long earliestStartTime, String scoreProcessorType,
		String periodTimes) {
		this.number = number;
		this.consolation = consolation;
		this.place = place;
		this.round = round;
		this.bracket = bracket;
		players[0] = north;
		players[1] = south;
		this.assignedToLocation = assignedToLocation;
		this.cardSentTime = cardSentTime;
		this.earliestStartTime = earliestStartTime;
		this.scoreProcessorType = scoreProcessorType;
		this.periodTimes = periodTimes;
	}

	/**
	 * Read a Match element, as save writes it.
	 */
	public RemoteMatchInfo(XmlUtils.FileInfo info, Element match) {
		// A missing element gives null text, and parseInt or parseLong of null throws
		// NumberFormatException. The remaining numbers in this block are then skipped and stay 0.
		try {
			number = Integer.parseInt(getText(info, match, NUMBER));
			round = Integer.parseInt(getText(info, match, ROUND));
			locationIndex = Integer.parseInt(getText(info, match, LOCATION_INDEX));
			cardSentTime = Long.parseLong(getText(info, match, CARD_SENT_TIME));
			earliestStartTime = Long.parseLong(getText(info, match, EARLIEST_START_TIME));
		}
		catch(NumberFormatException nfe) {
			valid = false;
		}
		// parseBoolean gives true only for "true", ignoring case; a missing element reads as
		// false.
		consolation = Boolean.parseBoolean(getText(info, match, CONSOLATION));
		place = getText(info, match, PLACE);
		bracket = getText(info, match, BRACKET);
		players[0] = getText(info, match, NORTH);
		players[1] = getText(info, match, SOUTH);
		assignedToLocation = Boolean.parseBoolean(getText(info, match, ASSIGNED));
		scoreProcessorType = getText(info, match, SCORE_PROCESSOR_TYPE);
		periodTimes = getText(info, match, PERIOD_TIMES);
		valid = valid && place != null && scoreProcessorType != null;

		String winnerText = getText(info, match, WINNER);
		// A result exists only when Winner has text; an empty Winner element reads as null, so the
		// match is read as unscored.
		hasResult = (winnerText != null);
		if (hasResult) {
			try {
				winner = Integer.parseInt(winnerText);
				endDateTime = Long.parseLong(getText(info, match, END_TIME));
			}
			catch(NumberFormatException nfe) {
				valid = false;
			}
			// The "" defaults mean a saved result with no score text reads back as "" rather than
			// null.
			scoreText = getText(info, match, SCORE_TEXT, "");
			details = getText(info, match, DETAILS, "");
			official = getText(info, match, OFFICIAL, "");
			// Value is parsed before either list is appended to, so a bad adjustment adds nothing
			// and the lists stay parallel. A missing Value makes Double.parseDouble throw
			// NullPointerException, which is why the catch takes RuntimeException.
			for (Element adjustment : XmlUtils.getChildElements(info, match, ADJUSTMENT)) {
				try {
					adjustments.add(new TeamScoreAdjustment(
						Double.parseDouble(getText(info, adjustment, VALUE)),
						getText(info, adjustment, REASON)));
					adjustmentTeams.add(getText(info, adjustment, TEAM));
				}
				catch(RuntimeException re) {
					valid = false;
				}
			}
		}
	}

	/**
	 * A missing child element gives null from getChildElement, and getValue then returns the
	 * default.
	 */
	private static String getText(XmlUtils.FileInfo info, Element parent, String name) {
		return getText(info, parent, name, null);
	}

	private static String getText(XmlUtils.FileInfo info, Element parent, String name, String dflt) {
		return XmlUtils.getValue(info, XmlUtils.getChildElement(info, parent, name), dflt);
	}

	/**
	 * Null values write no element, so they read back as null; other values are written by
	 * toString, for example true as "true" and -2 as "-2".
	 */
	private static void addText(XmlUtils.FileInfo info, Element parent, String name, Object value) {
		if (value != null) {
			XmlUtils.addChildElement(info, parent, name, value.toString());
		}
	}

	/**
	 * Append a Match element with this match and its result to blob.
	 */
	public void save(XmlUtils.FileInfo info, Element blob) {
		Element match = XmlUtils.addChildElement(info, blob, MATCH);
		addText(info, match, NUMBER, number);
		addText(info, match, CONSOLATION, consolation);
		addText(info, match, PLACE, place);
		addText(info, match, ROUND, round);
		addText(info, match, BRACKET, bracket);
		addText(info, match, NORTH, players[0]);
		addText(info, match, SOUTH, players[1]);
		addText(info, match, ASSIGNED, assignedToLocation);
		addText(info, match, LOCATION_INDEX, locationIndex);
		addText(info, match, CARD_SENT_TIME, cardSentTime);
		addText(info, match, EARLIEST_START_TIME, earliestStartTime);
		addText(info, match, SCORE_PROCESSOR_TYPE, scoreProcessorType);
		addText(info, match, PERIOD_TIMES, periodTimes);
		// Result elements are written only for a scored match, which keeps the reader's test on
		// Winner consistent with hasResult.
		if (hasResult) {
			addText(info, match, WINNER, winner);
			addText(info, match, END_TIME, endDateTime);
			addText(info, match, SCORE_TEXT, scoreText);
			addText(info, match, DETAILS, details);
			addText(info, match, OFFICIAL, official);
			for (int i=0; i < adjustments.size(); i++) {
				Element adjustment = XmlUtils.addChildElement(info, match, ADJUSTMENT);
				addText(info, adjustment, TEAM, adjustmentTeams.get(i));
				// A value such as 1.0 is written as "1.0" and read back with parseDouble.
				addText(info, adjustment, VALUE, adjustments.get(i).getValue());
				addText(info, adjustment, REASON, adjustments.get(i).getReason());
			}
		}
	}

	/**
	 * @return false when the number, place or score processor type is missing
	 * or unreadable.
	 */
	public boolean isValid() {
		return valid;
	}

	public String getNumberText() {
		return Integer.toString(number);
	}

	public boolean getConsolation() {
		return consolation;
	}

	public String getPlace() {
		return place;
	}

	public int getRound() {
		return round;
	}

	public String getBracket() {
		return bracket;
	}

	/**
	 * @return "Name (Team)" without the id, or null for a missing contestant.
	 */
	public String getPlayer(int position) {
		String player = players[position];
		// With no '|', indexOf gives -1, so the whole text is kept; "17|Name (Team)" gives "Name
		// (Team)".
		return (player == null) ? null : player.substring(player.indexOf('|') + 1);
	}

	/**
	 * @return The contestant's name; empty for a missing contestant.
	 */
	public String getPlayerName(int position) {
		String player = getPlayer(position);
		if (player == null) {
			return "";
		}
		// Splits at the last " (" only when the text ends with ")": "Name (Team)" gives "Name",
		// and text without that form is returned whole.
		int teamStart = player.lastIndexOf(" (");
		return (teamStart < 0 || !player.endsWith(")")) ? player : player.substring(0, teamStart);
	}

	/**
	 * @return The contestant's team; empty when there is none.
	 */
	public String getTeamName(int position) {
		String player = getPlayer(position);
		if (player == null) {
			return "";
		}
		int teamStart = player.lastIndexOf(" (");
		// Takes the text between the last " (" and the final ")": "Name (Team)" gives "Team".
		return (teamStart < 0 || !player.endsWith(")")) ? "" : player.substring(teamStart + 2, player.length() - 1);
	}

	public int getLocationIndex() {
		return locationIndex;
	}

	public long getEarliestStartTime() {
		return earliestStartTime;
	}

	public void setEarliestStartTime(long earliestStartTime) {
		this.earliestStartTime = earliestStartTime;
	}

	public long getCardSentTime() {
		return cardSentTime;
	}

	public String getScoreProcessorType() {
		return scoreProcessorType;
	}

	public String getPeriodTimes() {
		return periodTimes;
	}

	/**
	 * @param place The new place; null keeps the current one.
	 */
	public void update(String place, int locationIndex, long cardSentTime, boolean assignedToLocation) {
		if (place != null) {
			this.place = place;
		}
		this.locationIndex = locationIndex;
		this.cardSentTime = cardSentTime;
		this.assignedToLocation = assignedToLocation;
	}

	/**
	 * @param winner 0 north, 1 south, -2 none.
	 */
	public void setResultInformation(int winner, long endDateTime, String scoreText,
		String details, String official) {
		// Clears any earlier adjustments, so addAdjustment calls must come after this; in the
		// reverse order they would be lost.
		hasResult = true;
		this.winner = winner;
		this.endDateTime = endDateTime;
		this.scoreText = scoreText;
		this.details = details;
		this.official = official;
		adjustmentTeams.clear();
		adjustments.clear();
	}

	public void addAdjustment(String team, TeamScoreAdjustment adjustment) {
		adjustmentTeams.add(team);
		adjustments.add(adjustment);
	}

	public int getWinner() {
		return winner;
	}

	public long getEndDateTime() {
		return endDateTime;
	}

	public String getScoreText() {
		return scoreText;
	}

	public String getDetails() {
		return details;
	}

	public String getOfficial() {
		return official;
	}

	public ArrayList<String> getAdjustmentTeams() {
		return adjustmentTeams;
	}

	public ArrayList<TeamScoreAdjustment> getAdjustments() {
		return adjustments;
	}

	@Override
	public boolean equals(Object obj) {
		// All fields except the number are ignored, and hashCode returns that same number to stay
		// consistent with it.
		return (obj instanceof RemoteMatchInfo) && ((RemoteMatchInfo)obj).number == number;
	}

	@Override
	public int hashCode() {
		return number;
	}
} // End RemoteMatchInfo  class
