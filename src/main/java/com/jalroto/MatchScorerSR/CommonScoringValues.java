package com.jalroto.MatchScorerSR;

/* File:        CommonScoringValues.java
*  Description: Interface with common constants for scoring, i.e. sides
*				and "control" of a match.
*
*/

public interface CommonScoringValues {
	// Side colours.
	final int GREEN	   = 0;
	final int RED		   = 1;
	// Which side, if any, has control.
	final int NORTH_CONTROL	= 0;
	final int SOUTH_CONTROL	= 1;
	/**
	 * Kept apart from the two side values 0 and 1.
	 */
	final int NO_CONTROL		= -3;
}
