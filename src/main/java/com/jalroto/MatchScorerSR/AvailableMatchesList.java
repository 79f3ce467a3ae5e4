package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.RemoteMatchInfo;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ListModel;

/** List of the matches available for scoring.
  */

public interface AvailableMatchesList extends ListModel {

    /**
     * Fixed status strings shared by implementations; compare against these constants rather than
     * retyping the text.
     */
    public static final String SUCCESS="Succeeded";
    public static final String FAILURE="Failed";

    /**
      * Refreshes the list of matches currently available.
      */

    void refresh();
    
    /**
      * Interrupts the current refresh operation, if any.
      */
            
    boolean abort();
    
    /**
      * Returns a list of all locations.
      */
      
    ArrayList<String> getLocations();

    /**
      * Returns a list of all officials.
      */
      
    ArrayList<String> getOfficials();

    /**
      * Submits the choice of a particular entry.
      */
      
    void submit(RemoteMatchInfo entry);

    /** Returns the size of this list. */
    public int size();
    
    /** Returns the match data of the element with a particular index. */
    public RemoteMatchInfo getMatchAt(int index);

    /**
      * Adds an action listener.
      */
    void addActionListener(ActionListener l);

    /**
      * Removes an action listener.
      */
    void removeActionListener(ActionListener l);

    /**
      * Provides the description of the last failure.
      */
    public String getFailureDescription();


}
