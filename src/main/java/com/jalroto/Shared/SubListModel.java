package com.jalroto.Shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A ListModel view of the master list's elements that the filter accepts,
 * optionally kept in the order of a Comparator.  It follows every change
 * of the master list and tells its own listeners.
 */
public class SubListModel extends AbstractListModel implements ListDataListener {
	private ListModel master;
	private ListModelFilter filter;
	private Comparator order;
	private ArrayList<Object> members = new ArrayList<Object>();

	public SubListModel(ListModel master, ListModelFilter filter) {
		this(master, filter, null);
	}

	public SubListModel(ListModel master, ListModelFilter filter, Comparator order) {
		this.master = master;
		this.filter = filter;
		this.order = order;
		master.addListDataListener(this);
		rebuildList();
	}

	public int getSize() {
		return members.size();
	}

	public Object getElementAt(int index) {
		return members.get(index);
	}

	/**
	 * Recompute the members from the master list and tell the listeners.
	 */
	@SuppressWarnings("unchecked")
	protected void rebuildList() {
		ArrayList<Object> newMembers = new ArrayList<Object>();
		for (int i=0; i < master.getSize(); i++) {
			Object candidate = master.getElementAt(i);
			if (filter.isMember(candidate)) {
				newMembers.add(candidate);
			}
		}
		if (order != null) {
			Collections.sort(newMembers, order);
		}
		int oldSize = members.size();
		members = newMembers;
		if (oldSize > members.size()) {
			fireIntervalRemoved(this, members.size(), oldSize - 1);
		}
		else if (oldSize < members.size()) {
			fireIntervalAdded(this, oldSize, members.size() - 1);
		}
		if (Math.min(oldSize, members.size()) > 0) {
			fireContentsChanged(this, 0, Math.min(oldSize, members.size()) - 1);
		}
	} // End rebuildList  method

	public void intervalAdded(ListDataEvent e) {
		rebuildList();
	}

	public void intervalRemoved(ListDataEvent e) {
		rebuildList();
	}

	public void contentsChanged(ListDataEvent e) {
		rebuildList();
	}
} // End SubListModel  class
