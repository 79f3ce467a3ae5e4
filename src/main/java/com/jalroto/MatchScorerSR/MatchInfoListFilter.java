/*
 * Decides which matches belong in one location's list. A candidate qualifies only if it is a
 * RemoteMatchInfo whose place exactly equals the target and it is absent from the exclusion model;
 * a null target rejects everything.
 */
package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.ListModelFilter;
import com.jalroto.Shared.RemoteMatchInfo;

import javax.swing.DefaultListModel;

class MatchInfoListFilter
                         implements
                             ListModelFilter
{
	private String           targetLocation;
	private DefaultListModel exclusions;
	
	public MatchInfoListFilter(String matchLocation,
	                           DefaultListModel failedSubmit)
	{
		this.targetLocation = matchLocation;
		this.exclusions = failedSubmit;
	}
	
	public boolean isMember(Object candidate)
	{
		if (this.targetLocation != null
		        && candidate instanceof RemoteMatchInfo)
		{
			RemoteMatchInfo checkMe = (RemoteMatchInfo) candidate;
			String place = checkMe.getPlace();
			
			if (place != null)
			{
				if (this.targetLocation.equals(place))
				{
					// A null exclusion model excludes nothing; otherwise indexOf tests membership,
					// so the match's equals decides.
					return (this.exclusions == null
					        || this.exclusions
					                .indexOf(checkMe) == -1);
				}
			}
		}
		return false;
	}
}
