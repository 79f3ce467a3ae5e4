package com.jalroto.MatchScorerSR;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CardScoreEntrySet extends AbstractListModel implements Comparator, ListSelectionListener
{
	public static final int MOVE_WEST = 8;
	public static final int MOVE_EAST = 4;
	public static final int MOVE_NORTH = 2;
	public static final int MOVE_SOUTH = 1;
	private boolean confirmWithMouseClicks;
	private SelectableJLabelGroup<ContestCardScoreEntry> scoreSet;
	private ArrayList<ListSelectionListener> selectionListeners;
	
	public CardScoreEntrySet(boolean enableSelect,boolean enableConfirm)
	{
		confirmWithMouseClicks=enableConfirm;
		scoreSet=new SelectableJLabelGroup<ContestCardScoreEntry>(enableSelect);
		selectionListeners=new ArrayList<ListSelectionListener>();
		// Selection changes in the group reach this set, which passes them on to its own
		// listeners.
		scoreSet.addSelectionListener(this);
	}
	public void addSelectionListener(ListSelectionListener listener)
	{
		if(listener!=null)
			selectionListeners.add(listener);
	}
	public void removeListSelectionListener(ListSelectionListener listener)
	{
		if(listener!=null)
			selectionListeners.remove(listener);
	}
	public void enableMouseClicks(boolean enableSelect,boolean enableConfirm)
	{
		scoreSet.enableMouseClicks(enableSelect);
		confirmWithMouseClicks=enableConfirm;
	}
	//Getters and setters
	/**
	 * Gets the number of entries in the list
	 * @return
	 */
	public int getSize()
	{
		return scoreSet.size();
	}
	/**
	 * Gets the scoreEntry located at the specified position in the list
	 * @param index
	 * @return <h1>null</h1> if <b>index</b> is outside of the list's bounds
	 */
	public ContestCardScoreEntry getScoreEntryAt(int index)
	{
		//check if index is valid
		if(index<0||
				index>=scoreSet.size())
			return null;
		return scoreSet.get(index);
	}
	public int getFirstIndexFor(int subsection)
	{
		//check if subsection is valid
		if(subsection<0)
			return -1;
		Dimension range=new Dimension();
		// A subsection with no entries gives -1, not the insertion point.
		if(!getIndexRange(subsection,range))
			return -1;
		return range.width;
	}
	public int getLastIndexFor(int subsection)
	{
		//check if subsection is valid
		if(subsection<0)
			return -1;
		Dimension range=new Dimension();
		if(!getIndexRange(subsection,range))
			return -1;
		return range.height;
	}
	public int indexOf(ContestCardScoreEntry findMe)
	{
		return scoreSet.indexOf(findMe);
	}
	/**
	 * Adds a scoreEntry after the last entry of its subsection
	 * @param addMe
	 * @return
	 */
	public boolean add(ContestCardScoreEntry addMe)
	{
		//check if any action is needed
		if(addMe==null)
			return false;
		Dimension range=new Dimension();
		int subsection=addMe.getSubsection();
		// A found subsection inserts one past its last entry. Otherwise range already holds the
		// insertion point that keeps the subsections in order.
		if(getIndexRange(subsection,range))
			range.height++;
		scoreSet.add(range.height,addMe);
		fireIntervalAdded(this,range.height,range.height);
		return true;
	}
	/**
	 * Adds all of <b>addThese</b> after the last entry of the subsection of the first of them, optionally linking all of them
	 * @param addThese
	 * @param setIsRelated
	 * <h1>true</h1> forces all of the new cards to be linked together in the order they appear in <b>addThese</b>
	 * @return
	 */
	public boolean addAll(ArrayList<ContestCardScoreEntry> addThese,boolean setIsRelated)
	{
		//check if addThese is not null
		if(addThese==null||
				addThese.isEmpty())
			return false;
		Dimension range=new Dimension();
		// Every entry is placed by the subsection of the first one only.
		int subsection=addThese.get(0).getSubsection();
		if(getIndexRange(subsection,range))
			range.height++;
		insert(range.height,addThese,setIsRelated);
		return true;
	}
	/**
	 * Sets <b>selectMe</b> as the currently-selected entry
	 * @param selectMe
	 */
	public void select(ContestCardScoreEntry selectMe)
	{
		scoreSet.select(selectMe);
	}
	/**
	 * Removes <b>removeMe</b> from the list. If <b>removeMe</b> is selected, then an entry it was linked to is selected instead
	 * <p>The scoreEntry that is linked to <b>removeMe</b> in <b>prevEntry</b> becomes linked to <b>nextEntry</b>, and vice versa</p>
	 * @param removeMe
	 * @return
	 */
	public boolean remove(ContestCardScoreEntry removeMe)
	{
		return remove(indexOf(removeMe));
	}
	/**
	 * Removes the scoreEntry located at the specified position in the list. If the removed scoreEntry was selected, then an entry it was linked to is selected instead
	 * @param index
	 * @return
	 */
	public boolean remove(int index)
	{
		//check if index is valid
		if(index<0||
				index>=scoreSet.size())
			return false;
		ContestCardScoreEntry removed=scoreSet.remove(index);
		boolean wasSelected=removed.isSelected();
		// Listeners are told of the removal before the links are changed. The selection then
		// passes to the entry that was linked before the removed one, or to the one after if there
		// was none.
		fireIntervalRemoved(this,index,index);
		if(removed.prevEntry!=null||removed.nextEntry!=null)
		{
			ContestCardScoreEntry selectMe=unlinkEntry(removed);
			//check if selection is needed
			if(wasSelected&&selectMe!=null)
				scoreSet.select(selectMe);
		}
		return true;
	}
	/**
	 * Removes all entries from the list
	 * @return
	 */
	public boolean removeAllEntries()
	{
		int scoreSetSize=scoreSet.size();
		//check if there are any entries to remove
		if(scoreSetSize==0)
			return false;
		scoreSet.clear();
		// The size is read before clearing, so the event covers every old index.
		fireIntervalRemoved(this,0,scoreSetSize-1);
		return true;
	}
	/**
	 * Replaces the scoreEntry that matches <b>findMe</b> with <b>useMe</b>
	 * <p>Any scoreEntries linked to <b>findMe</b> become linked to <b>useMe</b></p>
	 * @param findMe
	 * @param useMe
	 * @return
	 */
	public boolean replace(ContestCardScoreEntry findMe,ContestCardScoreEntry useMe)
	{
		return replace(scoreSet.indexOf(findMe),useMe);
	}
	/**
	 * Replaces the scoreEntry located at the specified position in the list with <b>useMe</b>
	 * <p>Any scoreEntries linked to the entry originally at position <b>index</b> become linked to <b>useMe</b></p>
	 * @param index
	 * @param useMe
	 * @return
	 */
	public boolean replace(int index,ContestCardScoreEntry useMe)
	{
		//check if index is valid and useMe is not null
		if(index<0||
				index>=scoreSet.size()||
				useMe==null)
			return false;
		ContestCardScoreEntry replaced=scoreSet.set(index,useMe);
		fireContentsChanged(this,index,index);
		// Only the links the replaced entry had are moved onto useMe, and the replaced entry ends
		// up unlinked.
		if(replaced.prevEntry!=null)
		{
			useMe.prevEntry=replaced.prevEntry;
			useMe.prevEntry.nextEntry=useMe;
			replaced.prevEntry=null;
		}
		if(replaced.nextEntry!=null)
		{
			useMe.nextEntry=replaced.nextEntry;
			useMe.nextEntry.prevEntry=useMe;
			replaced.nextEntry=null;
		}
		return true;
	}
	/**
	 * Inserts all of <b>addThese</b> into the list starting at the specified position
	 * @param index
	 * @param addThese
	 * @param setIsRelated
	 * <h1>true</h1> forces all of the new entries to be linked together in the order they appear in <b>addThese</b>
	 */
	public void insert(int index,ArrayList<ContestCardScoreEntry> addThese,boolean setIsRelated)
	{
		//check if index is valid and addThese is not empty
		if(index<0||
				index>scoreSet.size()||
				addThese==null||
				addThese.size()==0)
			return;
		ContestCardScoreEntry previous=null;
		ContestCardScoreEntry addMe;
		for(int i=0;i<addThese.size();i++)
		{
			addMe=addThese.get(i);
			if(setIsRelated)
			{
				//relate the items in the order they appear in addThese
				addMe.prevEntry=previous;
				if(previous!=null)
					previous.nextEntry=addMe;
				addMe.nextEntry=null;
				previous=addMe;
			}
			scoreSet.add(index+i,addMe);
		}
		fireIntervalAdded(this,index,index+addThese.size()-1);
	}
	/**
	 * Gets the scoreEntry that is currently selected
	 * <p>Returns <h1>null</h1> if there's nothing selected</p>
	 * @return
	 */
	public ContestCardScoreEntry getSelected()
	{
		return getScoreEntryAt(getSelectedIndex());
	}
	/**
	 * Removes the currently selected card, if any
	 * @return
	 */
	public boolean removeSelected()
	{
		return remove(getSelectedIndex());
	}
	/**
	 * Finds the starting & ending indexes of entries in the list that are contained in <b>subsection</b>
	 * @param subsection
	 * <p>Index of subsection in the match of the entries to locate</p>
	 * @param fillMe
	 * <p>Dimension set to the starting (fillMe.width) & ending (fillMe.height) indexes, or to the insertion index if none are found</p>
	 * @return
	 */
	public boolean getIndexRange(int subsection,Dimension fillMe)
	{
		//check if fillMe is null
		if(fillMe==null)
			return false;
		int current;
		int insertIndex=0;
		int first=-1;
		int last=-1;
		for(int i=0;i<scoreSet.size();i++)
		{
			current=scoreSet.get(i).getSubsection();
			//check if current is before subsection
			if(current<subsection)
				insertIndex=i+1;
			else if(current==subsection)
			{
				//check if this is the first entry found
				if(first==-1)
					first=i;
				else
					last=i;
			}
			else
				break;
		}
		//check if no entries for subsection were found
		if(first==-1)
		{
			fillMe.height=insertIndex;
			fillMe.width=insertIndex;
			return false;
		}
		fillMe.width=first;
		fillMe.height=(last!=-1?last:first);
		return true;
	}
	public ContestCardScoreEntry populate(JComponent fillMe,int subsection,boolean forSouth,boolean useSeparate,boolean onlySeparate)
	{
		ContestCardScoreEntry selected=null;
		//check if fillMe is null
		if(fillMe==null)
			return selected;
		fillMe.removeAll();
		// A negative subsection shows the whole list. An empty list gives (0,-1), so nothing is
		// added.
		Dimension range=new Dimension(0,scoreSet.size()-1);
		//check if subsection is valid and getIndexRange fails
		if(subsection>=0&&!getIndexRange(subsection,range))
			range=null;
		ContestCardScoreEntry tryMe;
		if(range!=null)
		{
			if(useSeparate)
			{
				//show the cards in range that are for the current side, taking separate cards into account
				for(int i=range.width;i<=range.height;i++)
				{
					tryMe=scoreSet.get(i);
					if(tryMe.isFor(forSouth,subsection,onlySeparate))
					{
						//show the card
						fillMe.add(tryMe);
						if(tryMe.isSelected()&&selected==null)
							selected=tryMe;
					}
				}
			}
			else
			{
				//show the cards in range that are for the current side
				for(int i=range.width;i<=range.height;i++)
				{
					tryMe=scoreSet.get(i);
					if(tryMe.isFor(forSouth,subsection))
					{
						//show the card
						fillMe.add(tryMe);
						if(tryMe.isSelected()&&selected==null)
							selected=tryMe;
					}
				}
			}
		}
		fillMe.revalidate();
		fillMe.repaint();
		// Only the first selected entry that was shown is returned, or null.
		return selected;
	}
	/**
	 * Finds where <b>candidate</b> can be moved, if anywhere, within this set of scoreEntries
	 * @param candidate
	 * @param crossSubsection
	 * <p><h1>true</h1> to check for adjacent scoreEntries from different subsections</p>
	 * @return
	 * <p>A combination of the <b>MOVE_</b> flags</p>
	 * <p><h1>0</h1> if the entry is not an element of this set</p>
	 * <p><h1>candidate.isSouth()?2:1</h1> is always included, since <b>candidate</b> can always be flipped</p>
	 * <p><h1>8 or 4</h1> for <b>candidate</b> can be moved to the left or to the right, respectively</p>
	 */
	public int canMove(ContestCardScoreEntry candidate,boolean crossSubsection)
	{
		// Returns 0 only when candidate is not in the set. Otherwise the flip flag is always set.
		Rectangle moveInfo=getMovementInfo(candidate,crossSubsection);
		//check if movementInfo obtained
		if(moveInfo==null)
			return 0;
		return moveInfo.y;
	}
	/**
	 * Moves <b>candidate</b> if possible in the given direction within the set of scoreEntries
	 * @param candidate
	 * @param crossSubsection
	 * <p><h1>true</h1> to check adjacent scoreEntries from different subsections</p>
	 * @param moveDirection
	 * <p>See flags with names like <b>MOVE_</b> in this class for acceptable values</p>
	 * @return
	 */
	public boolean move(ContestCardScoreEntry candidate,boolean crossSubsection,int moveDirection)
	{
		Rectangle moveInfo=getMovementInfo(candidate,crossSubsection);
		//check if movementInfo obtained
		if(moveInfo==null)
			return false;
		//check if candidate can't move in moveDirection
		if((moveInfo.y&moveDirection)==0)
			return false;
		boolean candidateSouth=candidate.isSouth();
		// Both searches take the nearest same-side entry, which lies inside the range
		// getMovementInfo checked, so the move never goes past the scope that set the flag.
		ContestCardScoreEntry candidatePrev=candidate.prevEntry;
		ContestCardScoreEntry candidateNext=candidate.nextEntry;
		switch(moveDirection)
		{
		case MOVE_WEST:
			for(int i=moveInfo.x-1;i>=0;i--)
			{
				ContestCardScoreEntry beforeMe=scoreSet.get(i);
				//check if i indicates an element on the same side
				if(beforeMe.isFor(candidateSouth,-1))
				{
					//swap places with this element
					scoreSet.remove(moveInfo.x);
					//check if this entry is in a different subsection
					int beforeMeSubsection=beforeMe.getSubsection();
					if(beforeMeSubsection!=candidate.getSubsection())
					{
						//insert candidate right after this element
						scoreSet.add(++i,candidate);
						//move candidate into the subsection of this element
						candidate.setSubsection(beforeMeSubsection);
						// An entry that changes subsection leaves its linked chain, and its
						// neighbours are joined to each other.
						unlinkEntry(candidate);
					}
					else
						scoreSet.add(i,candidate);
					fireContentsChanged(this,i,moveInfo.x);
					break;
				}
			}
			break;
		case MOVE_EAST:
			for(int i=moveInfo.x+1;i<scoreSet.size();i++)
			{
				ContestCardScoreEntry afterMe=scoreSet.get(i);
				if(afterMe.isFor(candidateSouth,-1))
				{
					//swap places with this element
					scoreSet.remove(moveInfo.x);
					//check if this entry is in a different subsection
					int afterMeSubsection=afterMe.getSubsection();
					if(afterMeSubsection!=candidate.getSubsection())
					{
						//insert candidate right before this element
						scoreSet.add(--i,candidate);
						//move candidate into the subsection of this element
						candidate.setSubsection(afterMeSubsection);
						unlinkEntry(candidate);
					}
					else
						scoreSet.add(i,candidate);
					fireContentsChanged(this,moveInfo.x,i);
					break;
				}
			}
			break;
		case MOVE_NORTH:
		case MOVE_SOUTH:
			//flip candidate to the other side
			candidate.setSouth(!candidateSouth);
			unlinkEntry(candidate);
			fireContentsChanged(this,moveInfo.x,moveInfo.x);
			break;
		default:
			return false;
		}
		return true;
	}
	//Get methods mandated by interfaces
	@Override
	public Object getElementAt(int index)
	{
		if(index<0||
				index>=scoreSet.size())
			return null;
		return scoreSet.get(index);
	}
	@Override
	public int compare(Object o1,Object o2)
	{
		//check if both are scoreEntries
		if(o1 instanceof ContestCardScoreEntry&&
				o2 instanceof ContestCardScoreEntry)
		{
			ContestCardScoreEntry first=(ContestCardScoreEntry)o1;
			ContestCardScoreEntry second=(ContestCardScoreEntry)o2;
			// Orders entries by reverse list position. An entry at index 1 compared with one at
			// index 3 gives 2, so it sorts after. An entry not in the list counts as index -1.
			return (indexOf(second)-indexOf(first));
		}
		// Anything else is compared by its toString text, which fails on null.
		return o1.toString().compareTo(o2.toString());
	}
	@Override
	public boolean equals(Object obj)
	{
		return (obj == this);
	}
	//Listener Events
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		Object src=e.getSource();
		//check if selection change is finished
		if(!e.getValueIsAdjusting())
		{
			//check if detected change is for what is represented by list
			if(src==scoreSet)
			{
				ListSelectionEvent evt=new ListSelectionEvent(this,e.getFirstIndex(),e.getLastIndex(),false);
				for(int i=0;i<selectionListeners.size();i++)
					selectionListeners.get(i).valueChanged(evt);
			}
		}
		else if(confirmWithMouseClicks&&
				src instanceof ContestCardScoreEntry)
		{
			//mouse events from an entry carry the click count and button in the index fields
			int clicks=e.getFirstIndex();
			int button=e.getLastIndex();
			// An entry is confirmed by one right-button click or by a left-button double click.
			if((clicks==1&&
					button==MouseEvent.BUTTON3)||
					(clicks==2&&
							button==MouseEvent.BUTTON1))
			{
				ContestCardScoreEntry entry=(ContestCardScoreEntry)src;
				entry.setConfirmed(true);
			}
		}
	}
	//Helper methods
	/**
	 * Finds the index of the currently selected scoreEntry within the list if any
	 * @return 
	 * <h1>-1</h1> if no scoreEntry is selected
	 */
	private int getSelectedIndex()
	{
		// Returns the first selected entry in list order.
		for(int i=0;i<scoreSet.size();i++)
		{
			if(scoreSet.get(i).isSelected())
				return i;
		}
		return -1;
	}
	/**
	 * Finds where <b>candidate</b> can be moved, if anywhere, within this set of scoreEntries
	 * @param candidate
	 * @param crossSubsection
	 * <p><h1>true</h1> to check for adjacent scoreEntries from different subsections</p>
	 * @return
	 * <p><h1>null</h1> if <b>candidate</b> is not in this set</p>
	 * <p><b>Rectangle.x</b> is the index of <b>candidate</b></p>
	 * <p><b>Rectangle.y</b> is a combination of the <b>MOVE_</b> flags for the possible moves</p>
	 * <p><b>Rectangle.width</b> and <b>Rectangle.height</b> indicate the indeces of the first and last scoreEntry that <b>candidate</b> can be compared with</p>
	 */
	private Rectangle getMovementInfo(ContestCardScoreEntry candidate,boolean crossSubsection)
	{
		int candidateIndex=indexOf(candidate);
		//check if candidate not found
		if(candidateIndex==-1)
			return null;
		Rectangle moveInfo=new Rectangle(candidateIndex,0,-1,-1);
		int candidateSubsection=candidate.getSubsection();
		//determine what range of indeces to check for move: out of the whole scoreSet or just in same subsection
		if(crossSubsection)
		{
			moveInfo.width=0;
			moveInfo.height=scoreSet.size()-1;
		}
		else
		{
			Dimension subsectionRange=new Dimension();
			// The candidate is in the set, so its subsection range always exists as long as the
			// list is sorted by subsection.
			getIndexRange(candidateSubsection,subsectionRange);
			moveInfo.width=subsectionRange.width;
			moveInfo.height=subsectionRange.height;
		}
		boolean candidateSouth=candidate.isSouth();
		//find if similarly located card can be found before candidate
		for(int i=moveInfo.width;i<candidateIndex;i++)
		{
			if(scoreSet.get(i).isFor(candidateSouth,-1))
			{
				moveInfo.y|=MOVE_WEST;
				break;
			}
		}
		//find if similarly located card can be found after candidate
		for(int i=candidateIndex+1;i<=moveInfo.height;i++)
		{
			if(scoreSet.get(i).isFor(candidateSouth,-1))
			{
				moveInfo.y|=MOVE_EAST;
				break;
			}
		}
		//flipping to the other side is always possible
		if(candidateSouth)
			moveInfo.y|=MOVE_NORTH;
		else
			moveInfo.y|=MOVE_SOUTH;
		return moveInfo;
	}
	/**
	 * Unlinks <b>unlinkMe</b> from a preceding and succeeding member in the full set, if any
	 * <p>If there is a linked element, then the preceding one is returned, otherwise the succeeding one</p>
	 * @param unlinkMe
	 * @return
	 * <p><h1>null</h1> if there is nothing to be unlinked from</p>
	 */
	private ContestCardScoreEntry unlinkEntry(ContestCardScoreEntry unlinkMe)
	{
		ContestCardScoreEntry previous=unlinkMe.prevEntry;
		ContestCardScoreEntry next=unlinkMe.nextEntry;
		ContestCardScoreEntry returnMe=next;
		//check if unlinkMe is linked to a preceding entry
		if(previous!=null)
		{
			returnMe=previous;
			previous.nextEntry=next;
			unlinkMe.prevEntry=null;
		}
		//check if unlinkMe is linked to a succeeding entry
		if(next!=null)
		{
			next.prevEntry=previous;
			unlinkMe.nextEntry=null;
		}
		return returnMe;
	}
}
