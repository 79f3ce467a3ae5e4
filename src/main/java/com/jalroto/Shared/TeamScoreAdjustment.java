package com.jalroto.Shared;

/**
 * A change to a team's score, with the reason it was given.
 */
public class TeamScoreAdjustment {
	private final double value;
	private final String reason;

	public TeamScoreAdjustment(double value, String reason) {
		this.value = value;
		this.reason = reason;
	}

	public double getValue() {
		return value;
	}

	public String getReason() {
		return reason;
	}
} // End TeamScoreAdjustment  class
