/*
 * Lists, for one location, the matches from a shared master list that a filter accepts, and draws
 * each one as a list cell. The constructor passes the master list to SubListModel, together with a
 * MatchInfoListFilter built from the same target and failed-submit model. It then builds one panel
 * of labels that getListCellRendererComponent refills for every cell it paints. The failed-submit
 * model is shared with the filter: this class listens to it and rebuilds the list when it changes,
 * so a match added to it or removed from it leaves or rejoins this view.
 */
package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.SubListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;

public class LocationMatchList
                               extends
                                 SubListModel
                               implements
                                 ListCellRenderer
{
	/**
	 * Ten minutes in milliseconds (10 * 60 * 1000 = 600000); a match starting no more than this
	 * far ahead gets soonBackground, and one starting later gets laterBackground.
	 */
	private static final long          LATER_THRESHOLD         = 10 * 60 * 1000L;
	/**
	 * Sample match built once when the class loads; nothing in this class reads it.
	 */
	public static RemoteMatchInfo      EXAMPLE_MATCH           = new RemoteMatchInfo(
	                                                               122888,
	                                                               false,
	                                                               "Mat #8",
	                                                               12,
	                                                               "171",
	                                                               "11|Alex Sample (North High)",
	                                                               "12|Jordan Example (South High)",
	                                                               false,
	                                                               0,
	                                                               System.currentTimeMillis(),
	                                                               "Scholastic wrestling",
	                                                               "2,2,2"
	                                                               );
	
	/**
	 * Matches in this model are rejected by the filter, which holds the same model, and any change
	 * to it triggers a rebuild. It may be null, in which case nothing is excluded and no listener
	 * is registered.
	 */
	private DefaultListModel           excludeThese;
	private String                     filterLocation;
	private CommonFontSettings         fontCtl;
	
	/**
	 * One panel is reused for every cell: each render call overwrites all label texts, the
	 * background and the border, so values from the previous cell never carry over.
	 */
	private JPanel                     renderComponent;
	private JLabel                     matchNumber;
	private JLabel                     bracketName;
	private JLabel                     startTime;
	private JLabel                     northPlayer;
	private JLabel                     southPlayer;
	private JLabel                     sequenceNumber;
	private JLabel                     round;
	
	private Border                     inactiveBorder;
	private Border                     activeBorder;
	
	/**
	 * Row background when nothing special applies, including a match whose start time is unset or
	 * already past.
	 */
	private static final Color         readyBackground         = new Color(0,
	                                                                          80,
	                                                                          0);
	private static final Color         soonBackground          = new Color(0,
	                                                                          80,
	                                                                          80);
	private static final Color         laterBackground         = new Color(80,
	                                                                          0,
	                                                                          80);
	/**
	 * Row background for the selected cell; it takes precedence over the start-time colors.
	 */
	private static final Color         selectedBackground      = new Color(0,
	                                                                          0,
	                                                                          128);
	/**
	 * Short time format of the default locale, shared by all instances.
	 */
	private static final DateFormat    dateFormatter           = DateFormat
	                                                                         .getTimeInstance(DateFormat.SHORT);
	
	/**
	 * Returns the colors the renderer uses. For the match number it gives orange when modifier is
	 * true, the color the renderer uses for consolation matches, and white otherwise; for the row
	 * it gives the selected or the ready color.
	 */
	public static Color getCellBackground(boolean forMatchNumber,
	                                      boolean modifier)
	{
		if (forMatchNumber)
		{
			return (modifier ? Color.ORANGE : Color.WHITE);
		}
		else
		{
			return (modifier ? selectedBackground : readyBackground);
		}
	}
	
	/**
	 * failedSubmit may be null; fontSettings may not.
	 */
	public LocationMatchList(AvailableMatchesList masterList,
	                         DefaultListModel failedSubmit,
	                         String target,
	                         CommonFontSettings fontSettings)
	{
		super(masterList,
		      new MatchInfoListFilter(target,
		                              failedSubmit));
		this.excludeThese = failedSubmit;
		this.filterLocation = target;
		this.fontCtl = fontSettings;
		
		if (this.excludeThese != null)
		{
			// Registering on the exclusion model routes its events to the contentsChanged,
			// intervalAdded and intervalRemoved overrides below.
			this.excludeThese.addListDataListener(this);
		}
		
		this.renderComponent = new JPanel(new BorderLayout());
		this.renderComponent.setOpaque(true);
		
		this.matchNumber = new JLabel();
		// Only the match number is opaque, so its white or orange background shows; the other
		// labels are transparent and let the row background through.
		this.matchNumber.setOpaque(true);
		this.matchNumber.setForeground(Color.BLACK);
		// fontSettings must not be null, because the constructor uses it straight away; the match
		// number gets FONT_MATCH_NUM and the other labels FONT_LIST_TEXT.
		this.fontCtl.setFontSize(this.matchNumber,
		                         CommonFontSettings.FONT_MATCH_NUM);
		
		this.bracketName = new JLabel();
		this.bracketName.setOpaque(false);
		this.bracketName.setForeground(Color.WHITE);
		this.fontCtl.setFontSize(this.bracketName,
		                         CommonFontSettings.FONT_LIST_TEXT);
		
		this.startTime = new JLabel();
		this.startTime.setOpaque(false);
		this.startTime.setForeground(Color.WHITE);
		this.fontCtl.setFontSize(this.startTime,
		                         CommonFontSettings.FONT_LIST_TEXT);
		
		this.northPlayer = new JLabel();
		this.northPlayer.setOpaque(false);
		this.northPlayer.setForeground(Color.WHITE);
		this.fontCtl.setFontSize(this.northPlayer,
		                         CommonFontSettings.FONT_LIST_TEXT);
		
		this.southPlayer = new JLabel();
		this.southPlayer.setOpaque(false);
		this.southPlayer.setForeground(Color.WHITE);
		this.fontCtl.setFontSize(this.southPlayer,
		                         CommonFontSettings.FONT_LIST_TEXT);
		
		this.sequenceNumber = new JLabel();
		this.sequenceNumber.setOpaque(false);
		this.sequenceNumber.setForeground(Color.WHITE);
		this.fontCtl.setFontSize(this.sequenceNumber,
		                         CommonFontSettings.FONT_LIST_TEXT);
		
		this.round = new JLabel();
		this.round.setOpaque(false);
		this.round.setForeground(Color.WHITE);
		this.fontCtl.setFontSize(this.round,
		                         CommonFontSettings.FONT_LIST_TEXT);
		
		this.inactiveBorder = BorderFactory.createLineBorder(Color.BLACK,
		                                                     1);
		this.activeBorder = BorderFactory.createLineBorder(Color.GRAY,
		                                                   1);
		
		// West holds the match number beside a column with bracket and start time, center stacks
		// the two players, and east stacks the sequence number and round.
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.setOpaque(false);
		westPanel.add(this.matchNumber,
		              BorderLayout.WEST);
		
		Box westCenterPanel = Box.createVerticalBox();
		westCenterPanel.add(this.bracketName);
		westCenterPanel.add(this.startTime);
		westPanel.add(westCenterPanel,
		              BorderLayout.CENTER);
		
		Box centerPanel = Box.createVerticalBox();
		centerPanel.add(this.northPlayer);
		centerPanel.add(this.southPlayer);
		
		Box eastPanel = Box.createVerticalBox();
		eastPanel.add(this.sequenceNumber);
		eastPanel.add(this.round);
		
		this.renderComponent.add(westPanel,
		                         BorderLayout.WEST);
		this.renderComponent.add(centerPanel,
		                         BorderLayout.CENTER);
		this.renderComponent.add(eastPanel,
		                         BorderLayout.EAST);
	}
	
	public String getTarget()
	{
		return this.filterLocation;
	}
	
	// implementation of interface ListCellRenderer:
	
	public Component getListCellRendererComponent(JList list,
	                                              Object value,
	                                              int index,
	                                              boolean isSelected,
	                                              boolean cellHasFocus)
	{
		// Stays 0 unless the value is a match, so a non-match cell gets readyBackground, or
		// selectedBackground when selected.
		long earliestStart = 0;
		long timeNow = System.currentTimeMillis();
		String text;
		RemoteMatchInfo match = null;
		
		if (value instanceof RemoteMatchInfo)
		{
			match = (RemoteMatchInfo) value;
			this.matchNumber.setText(match
			                             .getNumberText());
			if (match.getConsolation())
			{
				this.matchNumber.setBackground(Color.ORANGE);
			}
			else
			{
				this.matchNumber
				                .setBackground(Color.WHITE);
			}
			this.bracketName.setText(match.getBracket());
			
			earliestStart = match.getEarliestStartTime();
			// The start time is shown only when it is set and still in the future; zero or a past
			// time leaves the label empty.
			if (earliestStart == 0
			        || earliestStart < timeNow)
			{
				this.startTime.setText("");
			}
			else
			{
				this.startTime
				                .setText(dateFormatter
				                                              .format(new Date(earliestStart))
				                                 + " ");
			}
			
			text = match.getPlayer(0);
			this.northPlayer
			                .setText(((text == null) ? " "
			                                                        : (" " + text)));
			text = match.getPlayer(1);
			this.southPlayer
			                .setText(((text == null) ? " "
			                                                        : (" " + text)));
			
			int locIndex = match.getLocationIndex();
			// Only a positive location index is shown, e.g. 3 becomes "Sq. 3"; zero or a negative
			// index leaves the label blank, while the round is always shown.
			if (locIndex > 0)
			{
				this.sequenceNumber
				                 .setText("Sq. "
				                          + Integer.toString(locIndex));
			}
			else
			{
				this.sequenceNumber.setText("");
			}
			this.round.setText("Rd. "
			                   + Integer.toString(match
			                                          .getRound()));
		}
		else
		{
			// Clearing every label matters because the panel is shared; otherwise the previous
			// match's text would appear in this cell.
			this.matchNumber.setText("");
			this.matchNumber.setBackground(Color.WHITE);
			this.bracketName.setText("");
			this.startTime.setText("");
			this.northPlayer.setText("");
			this.southPlayer.setText("");
			this.sequenceNumber.setText("");
			this.round.setText("");
		}
		if (isSelected)
		{
			this.renderComponent
			                    .setBackground(selectedBackground);
		}
		else if (earliestStart != 0 && earliestStart >= timeNow)
		{
			if (earliestStart - timeNow <= LATER_THRESHOLD)
			{
				this.renderComponent.setBackground(soonBackground);
			}
			else
			{
				this.renderComponent.setBackground(laterBackground);
			}
		}
		else
		{
			this.renderComponent.setBackground(readyBackground);
		}
		// A gray border marks the focused cell, a black one all other cells.
		if (cellHasFocus)
		{
			this.renderComponent.setBorder(this.activeBorder);
		}
		else
		{
			this.renderComponent.setBorder(this.inactiveBorder);
		}
		
		return this.renderComponent;
	}
	
	/**
	 * Any change to the exclusion model can change which master entries the filter accepts, so the
	 * whole list is rebuilt; events from other sources go to SubListModel's own handling.
	 */
	public void contentsChanged(ListDataEvent e)
	{
		Object src = e.getSource();
		
		if (this.excludeThese != null
		        && src == this.excludeThese)
		{
			this.rebuildList();
		}
		else
		{
			super.contentsChanged(e);
		}
	}
	
	/**
	 * Same routing as contentsChanged, for additions.
	 */
	public void intervalAdded(ListDataEvent e)
	{
		Object src = e.getSource();
		
		if (this.excludeThese != null
		        && src == this.excludeThese)
		{
			this.rebuildList();
		}
		else
		{
			super.intervalAdded(e);
		}
	}
	
	/**
	 * Same routing as contentsChanged, for removals.
	 */
	public void intervalRemoved(ListDataEvent e)
	{
		Object src = e.getSource();
		
		if (this.excludeThese != null
		        && src == this.excludeThese)
		{
			this.rebuildList();
		}
		else
		{
			super.intervalRemoved(e);
		}
	}
	
	/**
	 * Undoes the registration made in the constructor, so the exclusion model stops notifying this
	 * object.
	 */
	protected void finalize() throws Throwable
	{
		if (this.excludeThese != null)
		{
			this.excludeThese.removeListDataListener(this);
		}
		super.finalize();
	}
}
