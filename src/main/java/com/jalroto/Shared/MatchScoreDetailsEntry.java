package com.jalroto.Shared;

/*
 * This just defines the data.
 */

/**
 * This class is used for holding data extracted from the MatchScore.Details field.
 */
public interface MatchScoreDetailsEntry {
	public String toString();
	public int getSubsection();
	public boolean isSouth();
	public boolean isConfirmed();
	/**
	 * Milliseconds; a negative value means no time, and save then writes no '@' part.
	 */
	public long getTime();
}
