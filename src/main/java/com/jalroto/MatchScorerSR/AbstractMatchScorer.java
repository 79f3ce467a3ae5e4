package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.ListModelFilter;
import com.jalroto.Shared.SubListModel;
import com.jalroto.Shared.TeamScoreAdjustment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Provides common functionality for match scorers.
  *
  * Handles abstract mechanisms - e.g. navigation through the subsections with recalculation of which panels to highlight
  * with borders - while concrete details such as the structure of overtime and control changes are left to subclasses to define.
  */

public abstract class AbstractMatchScorer implements MatchScoringHandler, ListDataListener, ListSelectionListener { 

	private ArrayList<ActionListener> listeners=new ArrayList<ActionListener>();
	/**
	 * The empty and line borders share this width, so toggling the highlight never changes the
	 * panel's size.
	 */
	private static final int CONTROL_BORDER_SIZE=4;
	private static final int SCORE_ENTRY_SPACING=1;

    /** Represents the set of score entries for this match. */
	protected CardScoreEntrySet scoringEntries=new CardScoreEntrySet(true,true);

    /** Which subsection the scoring panel is currently showing.
      *
      * Numbers beyond the regulation subsections represent overtime subsections.
      * A zero value is the initial state.
      */
	protected int currentSubsection=0;

    /** Which team currently is in control.
      *
      * 0 is north, 1 is south, -3 is neither.
      */
	protected int controlPosition=NO_CONTROL;
	
    /** The panels representing subsections on the north side of the score display. */
    protected ArrayList<SubsectionPanel> northPanels=new ArrayList<SubsectionPanel>();
    
    /** The panels representing subsections on the south side of the score display. */
    protected ArrayList<SubsectionPanel> southPanels=new ArrayList<SubsectionPanel>();

    /** Describes the available options that may be submitted as the outcome of the match.
     *
     *  For each entry, if includeScore is true then the score text is included,
     *  preceded by the contents of submitPrefix if it is not null.
     */
	protected SubmittedResultOptions[] resultOptions=null;

    /** Score adjustments defined by the rulebook, or null if there are none. */
	protected TeamScoreAdjustment[] rulebookAdjustments=null;


    /** Adds an entity that will be notified of notable occurrences during scoring (e.g. score alterations).
      *
      * Listeners will receive ActionEvent objects whose source is this MatchScoringHandler instance.
      * A command parameter of "ControlChange" means the <b>int</b> representing the current control
      * state is indicated by the modifier parameter.
      * A command parameter of "ScoreChange" will be supplied when the score entry set changes.
      * The modifier parameter will be zero.
      * A command parameter of "SelectionChange" is supplied when the selection of the score entry set changes.
      * The modifier parameter will be the last index reported by the selection event.
      */
	public void addActionListener(ActionListener l){
	    // Null and duplicate registrations are ignored, so each listener is notified at most once
	    // per event.
	    if (l!=null && !listeners.contains(l))
	        listeners.add(l);
	}

    /** Removes an action listener instance previously registered. */
	public void removeActionListener(ActionListener l){
	    if (l!=null)
	        listeners.remove(l);
	    }

    /** Returns the descriptions of the options available for submitting match results.
      *
      * @param isBye     If <b>true</b> only the BYE option is returned.
      */
    public String[] getAllMatchResultOptions(boolean isBye){
        String[] options;
        if (isBye){
            options=new String[1];
            options[0]="BYE";
            }
        else {
            options=new String[resultOptions.length];
            for (int i=0;i<options.length;i++)
                options[i]=resultOptions[i].description;
        }
        return options;
    }

	/** Returns a copy of the rulebook adjustments, or an empty array if there are none. */
    public TeamScoreAdjustment[] getRulebookAdjustments(){
        TeamScoreAdjustment[] adjustments;
        if (rulebookAdjustments==null)
            adjustments=new TeamScoreAdjustment[0];
        else {
            adjustments=new TeamScoreAdjustment[rulebookAdjustments.length];
            // A shallow copy: callers may alter the returned array without affecting this scorer,
            // but the adjustment objects are shared.
            System.arraycopy(rulebookAdjustments,0,adjustments,0,adjustments.length);
        }
        return adjustments;
    }

    /** Indicates if the submitted result has a duration associated with it. */
    public boolean resultShouldHaveDuration(String result){
        // A bye never carries a duration.
        if (result==null || result.equals("BYE"))
            return false;
        SubmittedResultOptions resultOption=getResultOptionFor(result);
        if (resultOption!=null)
            return resultOption.includeDuration;
        return false;
    }

    /** Returns the text describing the result of the match.
     *
     * @param winner          0 for north, 1 for south, or -2 which yields an empty string.
     * @param description     The corresponding description of the result.
     * @param duration        The duration in milliseconds; 0 or less means the duration is not shown.
     * @param endSubsection   The subsection in which the match ended; its name is appended if it is beyond regulation.
     *
     * @return The text, or <b>null</b> if the winner or description is not valid.
     */
    public String getScoreElementText(int winner, String description, long duration, int endSubsection){
        // A null description yields null even for winner -2, because it is checked first.
        if (description==null || (winner!=0 && winner!=1 && winner!=-2))
            return null;
        if (winner==-2)
            return "";
        // BYE is matched here regardless of case, while resultShouldHaveDuration only recognises
        // exactly "BYE".
        if (description.equalsIgnoreCase("BYE")){
            return "BYE";
        }
        SubmittedResultOptions options=getResultOptionFor(description);
        if (options==null)
            return null;
        StringBuffer scoreText=new StringBuffer();
        if (options.submitPrefix!=null)
            scoreText.append(options.submitPrefix);
        if (options.includeScore){
            // An integer NumberFormat rounds fractional totals to whole numbers and may add locale
            // grouping separators.
            NumberFormat ptsConverter=NumberFormat.getIntegerInstance();
            if (scoreText.length()!=0)
                scoreText.append(' ');
            // The winner's total is written first, e.g. south winning 21 to 14 gives "21-14" from
            // either side's view.
            boolean forSouth=winner==1;
            scoreText.append(ptsConverter.format(getTotalScore(forSouth)));
            scoreText.append('-');
            scoreText.append(ptsConverter.format(getTotalScore(!forSouth)));
        }
        // Duration is shown when the option asks for it or when the ending subsection's own rule
        // asks for it, and only if positive.
        if (duration>0 && (options.includeDuration || subsectionShouldHaveDuration(getSubsectionName(endSubsection))) ){
            int minutes=0;
            // Milliseconds are truncated to whole seconds: 125000 gives 125 seconds, shown as
            // "2:05"; anything under 1000 ms prints "0:00".
            int seconds=(int)(duration/1000);
            if (seconds>=60){
                minutes=seconds/60;
                seconds%=60;
            }
            if (scoreText.length()!=0)
                scoreText.append(' ');
            scoreText.append(minutes);
            scoreText.append(':');
            if (seconds<10)
                scoreText.append('0');
            scoreText.append(seconds);
        }
        int regulationSections=getRegulationSubsections();
        // Only overtime subsections have their name appended; regulation endings add nothing.
        if (endSubsection>regulationSections){
            String overtimeName=getSubsectionName(endSubsection);
            if (overtimeName!=null){
                scoreText.append(' ');
                scoreText.append(overtimeName);
            }
        }
        return scoreText.toString();
    }

    /** Navigates to a new subsection and updates the panel appearances.
      *
      * @param   current        Which subsection we are navigating to.
      * @return                 <b>true</b> if the subsection is now current, <b>false</b> if it was negative.
      */
	public boolean setCurrentSubsection(int current) {
	    if (current<0)
	        return false;
		// Re-selecting the current subsection skips the repaint.
		if (current==currentSubsection)
		    return true;
		currentSubsection=current;
		updatePanelAppearances();
		return true;
	}

    /** Returns the current subsection. */
	public int getCurrentSubsection() {
		return currentSubsection;
	}

    /** Navigates to the next subsection.
      *
      * @return                 -1 if in regulation (or there are no regulation subsections),
      *                         otherwise the index of the overtime attempt reached.
      */
	public int nextSubsection(){
	    int subsectionCount=getRegulationSubsections();
	    // With no regulation subsections, navigation is refused and the current subsection stays
	    // as it is.
	    if (subsectionCount==0)
	        return -1;
	    currentSubsection++;
		int attempt=-1;
	    // Overtime attempts stack on top of regulation: with 4 regulation subsections and 2 per
	    // attempt, subsections 5 and 6 belong to attempt 0, and 7 and 8 to attempt 1 if
	    // getOvertimeSubsections(1) is nonzero.
	    while (currentSubsection>subsectionCount){
			attempt++;
			int additionalSubsections=getOvertimeSubsections(attempt);
			if (additionalSubsections==0){
				// No further overtime exists, so the subsection is restored and panels are not
				// repainted; the returned value is the attempt index that offered zero
				// subsections.
				currentSubsection--; // Previous subsection was the last available
				return attempt;
				}
			subsectionCount+=additionalSubsections;
	    }
		updatePanelAppearances();
	    return attempt;
		}

    /** Navigates to the previous subsection.
      *
      * @return                 -1 if there is no previous subsection or it is in regulation,
      *                         otherwise the index of the overtime attempt reached.
      */
	public int previousSubsection(){
	    // Subsection 0 is the initial state, so 1 is the lowest subsection reachable by stepping
	    // back.
	    if (currentSubsection<=1)
	        return -1;
	    currentSubsection--;
		int subsectionCount=getRegulationSubsections();
		int attempt=-1;
		// Recomputes from regulation upward which overtime attempt the new subsection falls in, so
		// the returned attempt matches nextSubsection's numbering.
		while (currentSubsection>subsectionCount){
			attempt++;
			int additionalSubsections=getOvertimeSubsections(attempt);
			if (additionalSubsections==0){
				return attempt-1; // Back to last overtime attempt
				}
			subsectionCount+=additionalSubsections;
			}
		updatePanelAppearances();
	    return attempt;
	}

    /** Sets the team in control of the match.
     *
     * @param position   0 for north, 1 for south, -3 for neither.
     * @return           <b>false</b> if the position is not one of those values, otherwise <b>true</b>.
     */
    public boolean setControl(int position){
        // Only north, south and neither are accepted; an unchanged position causes neither a
        // repaint nor an event.
        switch (position){
            case NORTH_CONTROL:
            case SOUTH_CONTROL:
            case NO_CONTROL:
                if (position!=controlPosition){
                    controlPosition=position;
                    updatePanelAppearances();
                    fireActionEvent(CONTROL_CHANGE,controlPosition);
                }
                return true;
            default:
                return false;
            }
        }

    /** Returns which team is currently in control of the match. */
    public int getControl(){
        return controlPosition;
    }

    /** Obtain a displayable panel to represent a subsection of the match's scoring line.
     *
     * @param   forSouth          Which side the panel is for.
     * @param   subsection        Which subsection of the match the panel shows.
     * @return                    The panel, or <b>null</b> if the subsection is negative.
     */
    public JPanel getSubsectionDisplayPanel(boolean forSouth,int subsection){
        if (subsection<0)
            return null;
        ArrayList<SubsectionPanel> panelsList=forSouth?southPanels:northPanels;
        // Pads with nulls so a list index always equals the subsection number; panels are created
        // on first request and then reused.
        while (subsection>=panelsList.size())
            panelsList.add(null);
        SubsectionPanel desired=panelsList.get(subsection);
        if (desired==null){
            desired=new SubsectionPanel(forSouth,subsection);
            panelsList.set(subsection,desired);
            desired.updatePanelAppearance(); // Initially set.
        }
        return desired;
    }

    /** Add score entries to the set of score entries.
     *
     * @param   scoreSet           The score entries to add.
     * @param   onlyConfirmed      If true, only confirmed entries are added.
     * @param   setIsRelated       Passed on to the score entry set.
     * @return                     <b>true</b> if the match has been decided.
     */
	public boolean addEntries(ArrayList<ContestCardScoreEntry> scoreSet,boolean onlyConfirmed,boolean setIsRelated){
	    // Empty or null input adds nothing but still reports whether the existing entries decide
	    // the match.
	    if (scoreSet==null || scoreSet.isEmpty())
	        return scoreEndsMatch(null);
	    ArrayList<ContestCardScoreEntry> addThese;
	    if (onlyConfirmed){
	        // Filtering builds a new list so the caller's list is untouched; without filtering,
	        // the caller's list itself is handed to addAll.
	        addThese=new ArrayList<ContestCardScoreEntry>(scoreSet.size());
	        for (int i=0;i<scoreSet.size();i++)
	            if (scoreSet.get(i).isConfirmed())
	                addThese.add(scoreSet.get(i));
	        }
	    else
	        addThese=scoreSet;
	    if (addThese.size()==0)
	        return scoreEndsMatch(null);
	    // Control is folded across the new entries in list order before any are added, so
	    // nextControlState never sees these entries already in scoringEntries.
	    int controlState=controlPosition; // Calculate control entry by entry
	    ContestCardScoreEntry previous=null;
	    for (int i=0;i<addThese.size();i++) {
	        ContestCardScoreEntry entry=addThese.get(i);
	        controlState=nextControlState(controlState,entry);
	    }
	    scoringEntries.addAll(addThese,setIsRelated);
	    // Applied once after all entries are added; listeners get a single ControlChange, and only
	    // if the final state differs from the starting one.
	    setControl(controlState);
	    return scoreEndsMatch(null);
	}

	/** Returns the score entry which currently is selected. */
	public ContestCardScoreEntry getSelected(){
	    return scoringEntries.getSelected();
	}
	
	/** Returns the score entry at a particular index. */
	public ContestCardScoreEntry getScoreEntryAt(int index){
	    return scoringEntries.getScoreEntryAt(index);
	}
	
	/** Changes the selected score entry.
	  * @param selectMe      The entry to select.
	  */
	public void select(ContestCardScoreEntry selectMe){
	    scoringEntries.select(selectMe);
	}

	/** Removes all score entries. */
	public void removeAllEntries(){
	    scoringEntries.removeAllEntries();
	}
	
	/** Returns <b>true</b> if score entries are present in a specified subsection.
     *
     *  @param  subsection       Which subsection to query.
     */
    public boolean hasEntriesFor(int subsection){
        return scoringEntries.getLastIndexFor(subsection)!=-1;
    }

    /** Returns the total score for a particular team in the match.
      *
      * @param  forSouth                <b>true</b> for the South team, <b>false</b> for North.
      */
	public double getTotalScore(boolean forSouth){
	    double total=0;
	    for (int i=0;i<scoringEntries.getSize();i++) {
	        ContestCardScoreEntry entry=scoringEntries.getScoreEntryAt(i);
	        // Sums points over all subsections for one side.
	        if (entry.isFor(forSouth,-1))
	            total+=entry.points();
	        }
	    return total;
    }

    /** Draws the sequence line for a given subsection.
     *
     * @param   g          Graphics context to draw on. The line will be drawn in its current colour.
     * @param   host       The host object for the panels.
     * @param   subsection Subsection index of the subsection having its sequence line drawn.
     */
    public void drawSequenceLine(Graphics g,Container host,int subsection){
        Point firstAnchor=null;
        for (int i=0;i<scoringEntries.getSize();i++) {
            ContestCardScoreEntry tryMe=scoringEntries.getScoreEntryAt(i);
            if (tryMe.getSubsection()!=subsection)
                continue;
            Point nextAnchor=tryMe.getAnchor(host);
            if (nextAnchor!=null) {
                // The first anchored entry of the subsection gets an anchor mark and each later
                // one is joined to the previous; entries without an anchor are skipped without
                // breaking the chain.
                if (firstAnchor==null)
                    tryMe.drawAnchor(g,nextAnchor);
                else
                    g.drawLine(firstAnchor.x,firstAnchor.y,nextAnchor.x,nextAnchor.y);
                firstAnchor=nextAnchor;
                }
            }
        }

	/** Informs listeners that list contents have changed. */
    public void contentsChanged(ListDataEvent e){
        // Events from any other model are ignored, so only changes to this scorer's entries reach
        // listeners.
        if (e.getSource()==scoringEntries){
            fireActionEvent(SCORE_CHANGE,0);
            }
        }

	/** Informs listeners that elements have been added to the list. */
    public void intervalAdded(ListDataEvent e)
        {
        if (e.getSource()==scoringEntries){
            fireActionEvent(SCORE_CHANGE,0);
            }
        }

	/** Informs listeners that one or more elements have been removed from the list. */
    public void intervalRemoved(ListDataEvent e)
        {
        if (e.getSource()==scoringEntries){
            fireActionEvent(SCORE_CHANGE,0);
            }
        }

	/** Informs listeners that the selection has changed. */
    public void valueChanged(ListSelectionEvent e){
        if (e.getSource()==scoringEntries){
            fireActionEvent(SELECTION_CHANGE,e.getLastIndex());
            }
        }

    /** Sole constructor, called by subclasses. Sets listeners.*/
    protected AbstractMatchScorer(){
        // scoringEntries is already built by its field initializer when the constructor body runs,
        // so the listeners can be attached here.
        scoringEntries.addListDataListener(this);
        scoringEntries.addSelectionListener(this);
        }
		
    /** Fires an action event to all registered listeners.
     *
     * @param cmd  The command parameter to supply.
     * @param mod  The modifier parameter to supply.
     */
	protected void fireActionEvent(String cmd,int mod){
	    if (!listeners.isEmpty()){
	        // One event object is shared by all listeners, delivered in registration order; the
	        // modifier carries the control position or selection index.
	        ActionEvent evt=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,cmd,mod);
	        for (int i=0;i<listeners.size();i++){
	            listeners.get(i).actionPerformed(evt);
	        }
	    }
	}

	/** Updates all the created subsection panels to show the correct appearance.
	  *
	  * Called whenever the subsection or the control changes.
	  */
	protected void updatePanelAppearances(){
        for (int i=0;i<2;i++){
            boolean forSouth=i!=0;
            ArrayList<SubsectionPanel> panelList=(forSouth?southPanels:northPanels);
            for (int j=0;j<panelList.size();j++){
                SubsectionPanel candidate=panelList.get(j);
                // Null slots are padding left by getSubsectionDisplayPanel for subsections never
                // requested.
                if (candidate!=null)
                    panelList.get(j).updatePanelAppearance();
                }
            }
        }

    /** Returns the result option identified by its description.
     *
     * @param result      A string describing the result to be matched.
     * @return            The matching result option, or <b>null</b> if none matches.
     */
    protected SubmittedResultOptions getResultOptionFor(String result){
        if (result!=null){
            for (int i=0;i<resultOptions.length;i++){
                if (result.equals(resultOptions[i].description))
                    return resultOptions[i];
            }
        }
        return null;
    }

	/** Implemented by a subclass to return what the next control state is, if the score entry is added.
	  *
	  * @param   controlState       The control state before this entry is added.
	  * @param   candidateEntry     The entry to be added.
	  * @return                     The resulting control state.
	  */
	protected abstract int nextControlState(int controlState,ContestCardScoreEntry candidateEntry);
	
	/** Indicates if the match has been decided, such that no more scoring may take place.
     *
     * @param candidateEntry   The entry whose effect should be checked.
     *                         If this parameter is <b>null</b>, the decision state of the current entries is returned.
     */
	protected abstract boolean scoreEndsMatch(ContestCardScoreEntry candidateEntry);
	
	/** Panel displaying the score entries of one side for one subsection.
	  *
	  * The border is highlighted when the subsection is current and the side is in control.
	  */
	protected class SubsectionPanel extends JPanel implements ListDataListener,ListModelFilter{

		private boolean south; // Which side of the display it represents
		private int period;      // The subsection the display represents
		private Border notControlBorder;
		private Border isControlBorder;
	    private JPanel scoreEntriesPanel;
	    private SubListModel scoresList;
	    private JPanel mainScoringPanel;
	    private JPanel separatesPanel;
	    
		/** Sole constructor.
		  * @param      forSouth       Which side this panel is for.
		  * @param      subsection     Which subsection the contents are for.
		  */
		public SubsectionPanel(boolean forSouth,int subsection){
			super();
			south=forSouth;
			period=subsection;
			notControlBorder=BorderFactory.createEmptyBorder(CONTROL_BORDER_SIZE,CONTROL_BORDER_SIZE,CONTROL_BORDER_SIZE,CONTROL_BORDER_SIZE);
			isControlBorder=BorderFactory.createLineBorder(Color.BLUE,CONTROL_BORDER_SIZE);
		    scoreEntriesPanel=new JPanel(new BorderLayout());
		    // This panel serves as the filter, so the sub-list holds only entries passing
		    // isMember.
		    scoresList=new SubListModel(scoringEntries,this,scoringEntries);
		    mainScoringPanel=new JPanel(new FlowLayout(FlowLayout.LEADING,SCORE_ENTRY_SPACING,SCORE_ENTRY_SPACING));
		    mainScoringPanel.setOpaque(false);
		    separatesPanel=new WidthTrackingPanel(new FlowLayout(FlowLayout.LEADING,SCORE_ENTRY_SPACING,SCORE_ENTRY_SPACING),mainScoringPanel);
		    separatesPanel.setOpaque(false);
		    scoresList.addListDataListener(this);
		    setLayout(new BorderLayout());
		    // Visible only while the panel is opaque, which updatePanelAppearance sets for
		    // non-current subsections.
		    scoreEntriesPanel.setBackground(new Color(128,128,128)); // Shown only on non-current subsections
		    scoreEntriesPanel.add(mainScoringPanel,BorderLayout.CENTER);
		    scoreEntriesPanel.add(separatesPanel,BorderLayout.SOUTH);
			add(scoreEntriesPanel,BorderLayout.CENTER);
			// Both panels are filled from the same entries; the last argument picks the main group
			// or the separate group.
			scoringEntries.populate(mainScoringPanel,period,south,true,false);
			scoringEntries.populate(separatesPanel,period,south,true,true);
			updatePanelAppearance();
			}

        public void updatePanelAppearance(){
    	    // Highlighted only when this panel's subsection is current and its side holds control;
    	    // position -3 highlights neither side.
    	    if (period==currentSubsection){
                if (!south && controlPosition==NORTH_CONTROL
                        || south && controlPosition==SOUTH_CONTROL)
                    scoreEntriesPanel.setBorder(isControlBorder);
                else
                    scoreEntriesPanel.setBorder(notControlBorder);
                // Transparent while current so the grey background marks only non-current
                // subsections.
                scoreEntriesPanel.setOpaque(false);
	        }
	        else {
                scoreEntriesPanel.setBorder(notControlBorder);
                scoreEntriesPanel.setOpaque(true);
	        }
    	    repaint();
	    }

	    /** Returns the desired size of the SubsectionPanel.
	      * @param mainScoringRows      Number of rows of score entries in the main section.
	      * @param separateScoringRows  Number of rows of separate score entries, 0 for none.
	      * @param perRow               Number of score entries per row.
          * @param sampleScoreBox       A score entry whose preferred size is used for every entry.
	      * @return                     The preferred size, or <b>null</b> if the sample score entry reports no size.
	      */
		public Dimension getPreferredSize(int mainScoringRows,int separateScoringRows,int perRow,ContestCardScoreEntry sampleScoreBox){
			Dimension entrySize=sampleScoreBox.getPreferredSize();
			if (entrySize==null)
			    return null;
			// Example with entry 30x20, 2 main rows, 1 separate row and 3 per row: height
			// 9+2*21+21=72, width 9+3*31=102.
			int height=CONTROL_BORDER_SIZE*2+SCORE_ENTRY_SPACING;
			int width=CONTROL_BORDER_SIZE*2+SCORE_ENTRY_SPACING;
			height+=mainScoringRows*(entrySize.height+SCORE_ENTRY_SPACING);
			width+=perRow*(entrySize.width+SCORE_ENTRY_SPACING);
			if (separateScoringRows>0)
			    height+=separateScoringRows*(entrySize.height+SCORE_ENTRY_SPACING);
			return new Dimension(width,height);
			}

        public boolean isMember(Object candidate){
            if (candidate instanceof ContestCardScoreEntry){
                ContestCardScoreEntry entry=(ContestCardScoreEntry)candidate;
                // Membership requires both the matching side and this panel's subsection.
                return entry.isFor(south,period);
            }
            return false;
        }

        /**
         * Any change to the sub-list rebuilds both panels in full rather than patching them.
         */
        public void contentsChanged(ListDataEvent e){
            scoringEntries.populate(mainScoringPanel,period,south,true,false);
            scoringEntries.populate(separatesPanel,period,south,true,true);
        }

        public void intervalAdded(ListDataEvent e){
            scoringEntries.populate(mainScoringPanel,period,south,true,false);
            scoringEntries.populate(separatesPanel,period,south,true,true);
        }

        public void intervalRemoved(ListDataEvent e){
            scoringEntries.populate(mainScoringPanel,period,south,true,false);
            scoringEntries.populate(separatesPanel,period,south,true,true);
        }

	}
	
	/** Extension of JPanel whose preferred size wraps its components to the width of
	  * a tracked container when that container is narrower.
	  */
	protected class WidthTrackingPanel extends JPanel{
	    private Container trackMe;
	    private FlowLayout flm;
	    
	    public WidthTrackingPanel(FlowLayout flowLayout,Container container){
	        super(flowLayout);
	        trackMe=container;
	        flm=flowLayout;
	    }
	    @Override
	    public Dimension getPreferredSize(){
	        Dimension thisSize=super.getPreferredSize();
	        if (thisSize==null || thisSize.width<=0 || thisSize.height<=0)
	            return thisSize;
	        Dimension trackSize=trackMe.getSize();
	        // Wrapping applies only when the tracked container has a real size and is narrower
	        // than the unwrapped layout.
	        if (trackSize==null || trackSize.width<=0 || trackSize.height<=0 || trackSize.width>=thisSize.width)
	            return thisSize;
            // Tracked container is narrower; wrap to its width.
            return getDesiredSize(trackSize);
        }

	    private Dimension getDesiredSize(Dimension limits){
	        // Width is fixed at the limit; height accumulates each row's tallest child plus the
	        // vertical gap.
	        Dimension desired=new Dimension(limits.width,0);
	        int vGap = flm.getVgap();
	        int height=vGap;
            int hGap = flm.getHgap();
            int width=hGap;
	        int rowHeight=0;
	        for (int i=0;i<getComponentCount();i++){
	            Dimension childSize=getComponent(i).getPreferredSize();
	            // Example with limit 100 and gap 1: children 40 wide fill 1+41+41=83, and a third
	            // would reach 124, so it starts a new row.
	            int childWidth=childSize.width+hGap;
	            // The first child on a row is always placed, even when wider than the limit, so an
	            // oversized child never produces an empty row.
	            if (width==hGap || width+childWidth<=limits.width){
	                // Either first on line, or it fits. Add it to the line.
	                int childHeight=childSize.height+vGap;
	                if (childHeight>rowHeight)
	                    rowHeight=childHeight;
	                width+=childWidth;
	                continue;
	            }
	            // Child starts a new row
	            desired.height+=rowHeight;
	            rowHeight=childSize.height+vGap;
	            width=childWidth+hGap;
	        }
	        // The last row is never closed inside the loop, so its height is added here with the
	        // leading vertical gap; with no children the height stays 0.
	        if (rowHeight!=0)
	            desired.height+=rowHeight+height; // accept last row
	        return desired;
	    }
	}
}
