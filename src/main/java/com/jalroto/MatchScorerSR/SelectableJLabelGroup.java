package com.jalroto.MatchScorerSR;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps a group of SelectableJLabels in which at most one label is selected
 * at a time, so selecting one of these labels deselects the others.
 */
public class SelectableJLabelGroup<T extends SelectableJLabel> extends MouseAdapter
{
	
	/**
	 * In response to mouse clicks, does this object decide to call
	 * select() on the object that was clicked?
	 */
	private boolean selectOnClicks;

	/**
	 * The labels in this group, in order.
	 */
	private ArrayList<T> labelSet;
	
	/**
	 * Whether deselected labels are shown x-ed out.
	 */
	private boolean xOutDeselected;
	
	/**
	 * Our listeners receive selection changes, and also clicks that weren't
	 * used for selection, fired as ListSelectionEvents whose
	 * getValueIsAdjusting() is true.
	 */
	private ArrayList<ListSelectionListener> listeners;
	
	/**
	 * Instantiates an empty group.
	 * 
	 * @param handleClicks If true, a single left click selects the clicked label.
	 * 	If false, no selection occurs, but selection listeners will get events.
	 */
	public SelectableJLabelGroup(boolean handleClicks)
	{
		super();
		
		selectOnClicks = handleClicks;
		labelSet = new ArrayList<T>();
		xOutDeselected = false;
		listeners = new ArrayList<ListSelectionListener>();
	}

	/**
	 * Enables or disables x-ing out deselected labels, and updates all labels
	 * if the setting changed.
	 */
	public void setAutoXOut(boolean xOut)
	{
		if (xOut != xOutDeselected)
		{
			xOutDeselected = xOut;
			updateLabelXOut();
		}
	}
	
	public boolean getAutoXOut()
	{
		return(xOutDeselected);
	}
	
	public void addSelectionListener(ListSelectionListener listener)
	{
		// Nulls are ignored but duplicates are not, so a listener added twice gets each event
		// twice; removing it drops one copy.
		if (listener != null)
			listeners.add(listener);
	}
	
	public void removeListSelectionListener(ListSelectionListener listener)
	{
		if (listener != null)
			listeners.remove(listener);
	}

	public int size()
		{ return(labelSet.size()); }
	
	/**
	 * Returns labelSet.get(index), but OK with out-of-range indices.
	 */
	public T get(int index)
	{
		T returnVal = null;
		
		// Out-of-range indices return null rather than throwing.
		if ((index >= 0) && (index <labelSet.size()))
			returnVal = labelSet.get(index);
		
		return(returnVal);
	}

	/**
	 * Returns labelSet.indexOf(findMe), but also OK with a null findMe.
	 */
	public int indexOf(T findMe)
	{
		int returnVal = -1;
		
		if (findMe != null)
			returnVal = labelSet.indexOf(findMe);
		
		return(returnVal);
	}

	public void add(T addMe)
	{
		// Appending at size() is always in range, so only a null label is ignored.
		add(labelSet.size(), addMe);
	}

	public void add(int index, T addMe)
	{
		if (addMe != null)
		{
			// An index equal to size() appends; a null label or an index outside 0..size() is
			// ignored without any event.
			if ((index >= 0) && (index <= labelSet.size()))
			{
				// Registering the group as the label's mouse listener is what routes its clicks to
				// mouseClicked; remove, set and clear undo this.
				addMe.addMouseListener(this);
				addMe.setDeselectXOut(xOutDeselected);
				labelSet.add(index, addMe);
				
				if (addMe.isSelected())
				{
					// A selected label being added wins: the others are deselected, and the old
					// index is the first one deselected, counted after the insertion, or -1.
					int oldIndex = clearSelectionsExcept(index);
					selectionChanged(oldIndex, index);
				}
			}
		}
	}
	
	/**
	 * Removes a label from the set, unregisters it as a MouseListener, and
	 * notifies listeners if the removed label was selected.
	 */
	public T remove(int index)
	{
		T returnVal = null;
		
		if ((index >= 0) && (index < labelSet.size()))
		{
			returnVal = labelSet.remove(index);
			// Unregister so the removed label's clicks no longer reach this group.
			returnVal.removeMouseListener(this);
			
			// Only a selected label's removal is reported, as (removed index, -1).
			if (returnVal.isSelected())
				selectionChanged(index, -1);
		}
		
		return(returnVal);
	}
	
	/**
	 * Removal by object reference. For removal by index, use remove(int).
	 * 
	 * @return True if the remove operation succeeded.
	 */
	public boolean remove(T removeMe)
	{
		boolean removed = false;
				
		if (removeMe != null)
		{
			int removeIndex = labelSet.indexOf(removeMe);
			
			if (removeIndex != -1)
			{
				// Delegating keeps unregistering and notification in one place.
				remove(removeIndex);
				removed = true;
			}
		}
				
		return(removed);
	}
	
	/**
	 * Replaces a label in the set. A selected replacement forces the
	 * deselection of labels that were already selected.
	 */
	public T set(int index, T useMe)
	{
		T returnVal = null;
		
		if ((index >= 0) && (index < labelSet.size()))
		{
			if (useMe != null)
			{
				returnVal = labelSet.set(index, useMe);
				returnVal.removeMouseListener(this);
				useMe.addMouseListener(this);
				useMe.setDeselectXOut(xOutDeselected);
				
				// No event when both labels have the same selection state.
				if (returnVal.isSelected() != useMe.isSelected())
				{
					// If the new label is selected, forcibly deselect other
					// labels.
					if (useMe.isSelected())
					{
						int oldIndex = clearSelectionsExcept(index);
						selectionChanged(oldIndex, index);
					}
					else
						selectionChanged(index, -1);
				}
			}
		}
		
		return(returnVal);
	}
	
	public void clear()
	{
		int oldIndex = -1;
		
		for (int i = 0; i < labelSet.size(); i++)
		{
			T checkMe = labelSet.get(i);
			checkMe.removeMouseListener(this);
			
			// Only the first selected label is reported, even if several were selected.
			if (checkMe.isSelected() && (oldIndex == -1))
				oldIndex = i;
		}

		// Cleared after the loop because the loop still reads the labels.
		labelSet.clear();
		
		if (oldIndex != -1)
			selectionChanged(oldIndex, -1);
	}

	/**
	 * To externally/forcibly select a label, use this method. Listeners are
	 * notified of any change.
	 */
	public void select(T selectMe)
	{
		select(selectMe, true);
	}
	
	/**
	 * Selects the label at the given index; an out-of-range index clears the
	 * selection.
	 */
	public void select(int index, boolean notify)
	{
		T selectMe = null;
		
		// An out-of-range index leaves selectMe null, which deselects every label.
		if ((index >= 0) && (index < labelSet.size()))
			selectMe = labelSet.get(index);
		
		select(selectMe, notify);
	}

	/**
	 * Returns the index of the selected label, or -1 if no label is selected.
	 */
	public int getSelectedIndex()
	{
		int returnVal = -1;
		
		// Only the first selected label counts if several are selected.
		for (int i = 0; i < labelSet.size(); i++)
		{
			if (labelSet.get(i).isSelected())
			{
				returnVal = i;
				break ;
			}
		}
		
		return(returnVal);
	}

	/**
	 * Returns a reference to the selected label, or null if none is selected.
	 */
	public T getSelected()
	{
		T returnVal = null;
		int selectedIndex = getSelectedIndex();
		
		if (selectedIndex != -1)
			returnVal = labelSet.get(selectedIndex);
		
		return(returnVal);
	}
	
	/**
	 * Sets whether clicks select labels. If false, clicks are only passed on
	 * to listeners.
	 */
	public void enableMouseClicks(boolean handleClicks)
	{
		selectOnClicks = handleClicks;
	}
	
	/**
	 * A single left click selects the clicked label when selection on clicks
	 * is enabled; any other click is forwarded to the listeners.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		Object comp = e.getSource();
		
		if (comp instanceof SelectableJLabel)
		{
			int clickCount = e.getClickCount();
			int button = e.getButton();
			
			try
			{
				T label = (T)comp;
				
				// Only a single left click selects, and only when selection on clicks is enabled;
				// double clicks, other buttons and all clicks while disabled go to the listeners.
				if (selectOnClicks && (button == MouseEvent.BUTTON1) &&
					(clickCount == 1))
				{
					select(label);
				}
				else if (listeners.size() != 0)
				{
					// For click events the source is the label, firstIndex holds the click count,
					// lastIndex the button, and isAdjusting is true, which separates them from
					// selection changes.
					ListSelectionEvent evt = new ListSelectionEvent(label,
						clickCount, button, true);
						
					for (int i = 0; i < listeners.size(); i++)
						listeners.get(i). valueChanged(evt);
				}
			}
			catch (ClassCastException cce)
				{ }
		}
	}
	
	/**
	 * Selects selectMe and deselects every other label.
	 *
	 * @param selectMe The label to select, or null to clear the selection.
	 * @param notify Whether listeners are told about the change.
	 */
	protected void select(T selectMe, boolean notify)
	{
		int oldIndex = -1;
		int selectIndex = -1;
		
		for (int i = 0; i < labelSet.size(); i++)
		{
			T candidate = labelSet.get(i);
			
			// Labels are matched by reference, not equals().
			if (candidate == selectMe)
			{
				// Selecting an already selected label leaves selectIndex at -1, so with nothing
				// else changed no event is fired.
				if (!candidate.isSelected())
				{
					candidate.setSelected(true);
					selectIndex = i;
				}
			}
			else if (candidate.isSelected())
			{
				candidate.setSelected(false);
				// If several labels were selected, this keeps the last one deselected.
				oldIndex = i;
			}
		}
		
		if (notify)
		{
			// Listeners hear only about actual changes.
			if ((oldIndex != -1) || (selectIndex != -1))
				selectionChanged(oldIndex, selectIndex);
		}
	}
	
	/**
	 * Called whenever a config value for this object changes, to ensure the
	 * text display for each label is updated.
	 */
	protected void updateLabelXOut()
	{
		for (int i = 0; i < labelSet.size(); i++)
			labelSet.get(i).setDeselectXOut(xOutDeselected);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		for (int i = 0; i < labelSet.size(); i++)
			labelSet.get(i).removeMouseListener(this);
		
		super.finalize();
	}
	
	/**
	 * Deselects every label except the one at skipIndex, and returns the index
	 * of the first label deselected, or -1.
	 */
	private int clearSelectionsExcept(int skipIndex)
	{
		int deselectIndex = -1;

		// Ensure we don't have "false" selections.
		for (int i = 0; i < labelSet.size(); i++)
		{
			// An out-of-range skipIndex deselects every label.
			if (labelSet.get(i).isSelected() && (i != skipIndex))
			{
				labelSet.get(i).setSelected(false);
				
				if (deselectIndex == -1)
					deselectIndex = i;
			}
		}
		
		return(deselectIndex);
	}
	
	/**
	 * The selected object changed, so notify listeners about it.
	 */
	private void selectionChanged(int oldIndex, int newIndex)
	{
		if (listeners.size() != 0)
		{
			// The source is the group, firstIndex the old selection and lastIndex the new one,
			// either of which may be -1; isAdjusting is false.
			ListSelectionEvent evt = new ListSelectionEvent(this, oldIndex,
				newIndex, false);

			for (int i = 0; i < listeners.size(); i++)
				listeners.get(i).
					valueChanged(evt);
		}
	}
}
