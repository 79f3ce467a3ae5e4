package com.jalroto.Shared;

/**
 * Decides which elements of a master list belong to a SubListModel.
 */
public interface ListModelFilter {
	public boolean isMember(Object candidate);
}
