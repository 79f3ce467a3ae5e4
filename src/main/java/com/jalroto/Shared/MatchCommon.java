package com.jalroto.Shared;

/**
 * Functions shared by the programs that handle a match.
 */
public class MatchCommon {
	/**
	 * Get the period lengths from a match's period times text: comma-separated
	 * minutes, where a half is written as '\u00BD' ("1\u00BD,2,2").
	 *
	 * @param periodTimes The period times text.
	 * @return The lengths in milliseconds; an empty array if the text is null
	 * or unreadable.
	 */
	public static long[] getPeriodTimesInMs(String periodTimes) {
		if (periodTimes == null) {
			return new long[0];
		}
		String[] minutesTexts = periodTimes.split(",");
		long[] returnMe = new long[minutesTexts.length];
		try {
			for (int i=0; i < minutesTexts.length; i++) {
				String minutes = minutesTexts[i].trim();
				long halfMinute = 0;
				if (minutes.endsWith("\u00BD")) {
					halfMinute = 30000L;
					minutes = minutes.substring(0, minutes.length() - 1);
				}
				returnMe[i] = halfMinute + ((minutes.length() == 0) ? 0 : Long.parseLong(minutes) * 60000L);
				if (returnMe[i] <= 0) {
					return new long[0];
				}
			}
		}
		catch(NumberFormatException nfe) {
			return new long[0];
		}
		return returnMe;
	} // End getPeriodTimesInMs  method
} // End MatchCommon  class
