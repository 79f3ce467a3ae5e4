package com.jalroto.Shared;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The details are a list of coded data meant to be human
 * readable.  This is all composed of printable characters.
 * Each entry is "[NnSs]type[@[mm]:ss[.ddd]]": the position letter
 * (uppercase to indicate confirmed, lowercase otherwise), the entry
 * type, and an optional time.</br>
 * </br>
 * Entries within a subsection are separated by '|', and
 * subsections are separated by '^'.
 * The head subsection is kept as the prefix.</br>
 * </br>
 * Note:  This class assumes that any instance belongs to a specific match.
 */
public class MatchScoreDetailsHandler {
	/**
	 * Shared by all callers and set up in the static block below. NumberFormat is not thread-safe,
	 * and it uses the default locale's decimal separator.
	 */
	private static NumberFormat secondsFormat =
		NumberFormat.getInstance();
	
	/**
	 * Get the time (in milliseconds) from the time key of an entry in the Details field.
	 * The time string is [mm]:ss[.d[dd]].
	 * 
	 * @param timeString The time string.
	 * @return The corresponding time in milliseconds.
	 * Returns Long.MIN_VALUE if the String is not a time value.
	 */
	public static long getTimeFrom(String timeString) {
		if (timeString == null) {
			return Long.MIN_VALUE;
		}
		long timeValue = Long.MIN_VALUE;
		try {
			String[] minsAndSecs = timeString.split(":");
			// Exactly one ':' is required; a trailing colon such as "5:" splits to one part and
			// yields Long.MIN_VALUE.
			if (minsAndSecs.length == 2) {
				// Get the minutes
				long minutes = 0;
				// An empty minutes part, as in ":05", means zero. Example: "2:03.25" gives 3250 +
				// 2*60000 = 123250 ms.
				if (minsAndSecs[0].length() > 0) {
					minutes = Long.parseLong(minsAndSecs[0]);
				}
				
				// Get the seconds
				Number seconds = secondsFormat.parse(minsAndSecs[1]);
				
				// Compute the time value
				timeValue = Math.round(seconds.doubleValue() * 1000.0) + minutes * 60000L;
			}
		}
		catch(Exception nfe) {
			timeValue = Long.MIN_VALUE;
		}
		return timeValue;
	} // End getTimeFrom
	
	/**
	 * Produce the time String in the appropriate format.
	 * 
	 * @param time The time value in milliseconds.
	 * @return The corresponding String.  Returns null if the time is negative.
	 */
	public static String getStringFrom(long time) {
		// Long.MIN_VALUE, the no-time marker from load, lands here, so untimed entries are saved
		// without '@'.
		if (time < 0) {
			return null;
		}
		
		StringBuffer returnMe = new StringBuffer();
		// Example: 123250 gives "2:03.25"; 5000 gives ":05" because zero minutes are left out.
		long minutes = time / 60000;
		if (minutes > 0) {
			returnMe.append(minutes);
		}
		returnMe.append(':');
		double seconds = (time % 60000)/1000.0;
		returnMe.append(secondsFormat.format(seconds));
		return returnMe.toString();
	} // End getStringFrom  method
	
	// Set up the format.
	static {
		// Seconds print as two digits, with up to three fraction digits for milliseconds and none
		// for whole seconds.
		secondsFormat.setMaximumIntegerDigits(2);
		secondsFormat.setMinimumIntegerDigits(2);
		secondsFormat.setMaximumFractionDigits(3);
		secondsFormat.setMinimumFractionDigits(0);
	} // End static block

	private String prefix = null;
	
	private ArrayList<MatchScoreDetailsEntry> allEntries =
		new ArrayList<MatchScoreDetailsEntry>();
	
	/**
	 * Get the prefix.
	 * 
	 * @return The prefix, or null if there is none.
	 */
	public String getPrefix() {
		return prefix;
	} // End getPrefix  method
	
	/**
	 * Get the collection of Details entries for this match.
	 * 
	 * @return The collection.
	 */
	public ArrayList<MatchScoreDetailsEntry> getEntries() {
		return allEntries;
	} // End getEntries  method

	/**
	 * Parse the Details field's data and store it within this handler.
	 * 
	 * @param parseMe The Details field's data.
	 * @return A negative value if an error occurs; otherwise, the entry parse errors.
	 */
	public int load(String parseMe) {
		// Default return value and start of parsing
		prefix = null;
		// Cleared first, so a null or rejected input leaves no prefix and no entries.
		allEntries.clear();
		int badEntries = 0;
		if (parseMe == null) {
			return -1;
		}
		
		// Split the Details field into subsections.
		String[] periods = parseMe.split("\\^");
		// An input made only of '^' splits to an empty array, since split drops trailing empty
		// strings.
		if (periods.length < 1) {
			System.err.println("MatchScoreDetailsHandler.load("+parseMe+"):");
			System.err.println("  No section separator characters.");
			return -1;
		}
		
		int subsection = 0;
		// Get the prefix.
		if (periods[0].length() > 0) {
			prefix = periods[0];
		}
		// Subsections are numbered from 1 by position; empty ones are skipped but still use a
		// number, which save restores with extra '^'.
		for (subsection = 1; subsection < periods.length; subsection++) {
			// For each subsection, build a MatchScoreDetailsEntry object
			// for each entry.  Split the subsection along '|'.
			if (periods[subsection].length() == 0) {
				continue;
			}
			String[] entries = periods[subsection].split("\\|");
			for (int entry=0; entry < entries.length; entry++) {
				if (entries[entry].length() < 2) {
					badEntries++;
					System.err.println("MatchScoreDetailsHandler.load("+parseMe+"):");
					System.err.println("  Invalid entry length for \""+
						entries[entry] + "\", entry="+entry+".");
					continue;
				}
				boolean valid = true;
				char pos = entries[entry].charAt(0);
				
				// Check the position.
				switch(pos) {
					default:
						valid = false;
						badEntries++;
						System.err.println("MatchScoreDetailsHandler.load("+parseMe+"):");
						System.err.println("  Invalid position for \""+
							entries[entry] + "\".");
						break;
					case 'N':
					case 'S':
					case 'n':
					case 's':
						break;
				} // End switch(pos)
				if (!valid) {
					continue;
				}

				// Make a new MatchScoreDetailsEntry
				String score = entries[entry].substring(1);
				long time = Long.MIN_VALUE;
				// Check to see if we had a stored time value.
				String[] scoreAndTime = score.split("@");
				// A trailing '@' with nothing after it splits to one part, so the entry is kept
				// without a time.
				switch(scoreAndTime.length) {
					default:
						valid = false;
						badEntries++;
						System.err.println("MatchScoreDetailsHandler.load("+parseMe+"):");
						System.err.println("  Too many '@'s in \""+
							entries[entry] + "\".");
						break;
					case 1:
						break;
					case 2:
						score = scoreAndTime[0];
						time = getTimeFrom(scoreAndTime[1]);
						// A bad time is counted, but the entry is still added with Long.MIN_VALUE
						// as its time.
						if (time == Long.MIN_VALUE) {
							badEntries++;
							System.err.println("MatchScoreDetailsHandler.load("+parseMe+"):");
							System.err.println("  Invalid time \""+
								scoreAndTime[1] + "\".");
						}
						break;
				} // End switch(scoreAndTime.length)
				if (!valid) {
					continue;
				}

				// Make the entry.
				allEntries.add(new ScoreDetailsEntry(subsection,pos,score,time));
			}
		}
		
		return badEntries;
	} // End load method
	
	/**
	 * Get the String version of this field's value.
	 * @param optPrefix The prefix to write.
	 * "" and null are the same.
	 * @param entries The entries to write.
	 * @return the String value of this field.
	 */
	public String save(String optPrefix, MatchScoreDetailsEntry[] entries) {
		// Uses only its arguments. Entries must come in ascending subsection order; a lower one is
		// written into the current subsection. Example: prefix "P", entries (1,'N',"a") and
		// (3,'s',"b",5000) give "P^Na^^sb@:05".
		StringBuffer returnMe = new StringBuffer();
		
		// Add the prefix to the details.
		if (optPrefix != null) {
			returnMe.append(optPrefix);
		}
		returnMe.append('^');
		
		// Process each entry.
		int subsection = 1;
		boolean firstInSubsection = true;
		for (int i=0; i < entries.length; i++) {
			MatchScoreDetailsEntry entry = entries[i];
			// Finish off previous subsection, if appropriate.
			int entrySection = entry.getSubsection();
			while (subsection < entrySection) {
				returnMe.append('^');
				subsection++;
				firstInSubsection = true;
			}
			// Separator
			if (firstInSubsection) {
				firstInSubsection = false;
			}
			else {
				returnMe.append('|');
			}
			// Position and confirmation.
			char position = (entry.isSouth()) ? 'S' : 'N';
			if (!entry.isConfirmed()) {
				position = Character.toLowerCase(position);
			}
			returnMe.append(position);
			// Entry type.
			returnMe.append(entry.toString());
			// Optional time.
			String timeText = getStringFrom(entry.getTime());
			if (timeText != null) {
				returnMe.append('@');
				returnMe.append(timeText);
			}
		} // End loop
		
		return returnMe.toString();
	} // End save  method
	
	/**
	 * Non-static inner class, so each entry holds a reference to the handler that created it.
	 */
	private class ScoreDetailsEntry
	implements MatchScoreDetailsEntry {
		// Piece data.
		private final int subsection;
		private final boolean southPlayer;
		private final boolean confirmed;
		private final String entryType;
		private final long eventTime;
		
		private ScoreDetailsEntry(int subsectionNumber, char position,
			String entry, long time) {
			subsection = subsectionNumber;
			southPlayer = (position == 'S' || position == 's');
			confirmed = (position == 'N' || position == 'S');
			entryType = entry;
			eventTime = time;
		} // End ScoreDetailsEntry  constructor
		
		@Override
		public String toString() {
			return entryType;
		} // End toString  method
		
		public int getSubsection() {
			return subsection;
		} // End getSubsection  method
		
		public boolean isSouth() {
			return southPlayer;
		} // End isSouth  method
		
		public boolean isConfirmed() {
			return confirmed;
		} // End isConfirmed  method
		
		public long getTime() {
			return eventTime;
		} // End getTime  method
	} // End ScoreDetailsEntry  inner class
} // End MatchScoreDetailsHandler  class
