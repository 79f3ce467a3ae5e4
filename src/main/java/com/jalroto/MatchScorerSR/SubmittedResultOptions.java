package com.jalroto.MatchScorerSR;

/**
 * Options describing how a result is submitted.
 */
class SubmittedResultOptions
{
	/**
	 * Text describing this kind of submitted result to the user.
	 */
	public final String description;
	
	/**
	 * Prefix text used when submitting the result.
	 */
	public final String submitPrefix;
	
	/**
	 * Whether the score is included in the submitted result.
	 */
	public final boolean includeScore;
	
	/**
	 * Whether the match duration is included in the submitted result.
	 */
	public final boolean includeDuration;
		
	/**
	 * Values are stored as given; nulls are not checked.
	 */
	public SubmittedResultOptions(String userText, String submitText, 
		boolean wScore, boolean wDuration)
	{
		description = userText;
		submitPrefix = submitText;
		includeScore = wScore;
		includeDuration = wDuration;
	}
}
