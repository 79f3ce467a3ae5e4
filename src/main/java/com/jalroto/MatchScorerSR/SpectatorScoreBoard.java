/*
 * Builds a full-screen, undecorated black scoreboard on the screen given by a
 * GraphicsConfiguration, splitting that screen's bounds into a north band and a south band by the
 * percentage constants and giving each label a fixed preferred area derived from them. The labels
 * are public so other code sets their text, and the constructor places them in nested BorderLayout
 * panels before packing. Font sizes are fitted only when setVisible first shows the frame, because
 * maximizeFont measures text through the frame's Graphics and fits the text each label holds at
 * that moment.
 */
package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.MacOsHooks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Full-screen, undecorated spectator scoreboard shown on the given display.
 */
public class SpectatorScoreBoard extends JFrame
{
	/**
	 * South band height as a percentage of screen height; the north band gets the rest. On a
	 * 1920x1080 screen the south band is 810 pixels and the north band 270.
	 */
	private static final double SOUTH_V_PERCENT = 75.0;
	
	/**
	 * Share of the north band's height and of the screen width given to the active timer; at
	 * 1920x1080 it is 1152 by 216, which leaves 54 pixels for the bracket title row.
	 */
	private static final double ACTIVE_TIMER_V_PERCENT = 80.0;
	private static final double ACTIVE_TIMER_H_PERCENT = 60.0;
	
	/**
	 * Share of the width left beside the active timer that goes to the match number: (1920 - 1152)
	 * * 90 / 100 = 691.
	 */
	private static final double MATCH_NUMBER_H_PERCENT = 90.0;

	/**
	 * The period timer takes this share of the south band's height across the full width: 405 of
	 * 810.
	 */
	private static final double PERIOD_TIMER_V_PERCENT = 50.0;
	
	/**
	 * Score boxes take 85% of the south height left under the period timer and 30% of the width
	 * each: (810 - 405) * 85 / 100 = 344 tall, 576 wide.
	 */
	private static final double CONTESTANT_SCORE_V_PERCENT = 85.0;
	private static final double CONTESTANT_SCORE_H_PERCENT = 30.0;
	
	/**
	 * The period name is 75% of the score height (258) and spans the width between the two score
	 * boxes: 1920 - 2 * 576 = 768.
	 */
	private static final double PERIOD_NAME_V_PERCENT = 75.0;
	
	/**
	 * Each public label is paired with a private Dimension that serves both as its preferred size
	 * and as the box maximizeFont fits its text into.
	 */
	public final JLabel matchNumber;
	private final Dimension matchNumberArea;
	
	public final JLabel activeTimer;
	private final Dimension activeTimerArea;
	
	public final JLabel bracketTitle;
	private final Dimension bracketTitleArea;
	
	public final JLabel activeTimerSource;
	private final Dimension activeTimerSourceArea;
	
	public final JLabel periodTimer;
	private final Dimension periodTimerArea;
	
	public final JLabel greenInfo;
	private final Dimension greenInfoArea;
	
	public final JLabel redInfo;
	private final Dimension redInfoArea;
	
	public final JLabel greenScore;
	private final Dimension greenScoreArea;

	public final JLabel redScore;
	private final Dimension redScoreArea;
	
	public final JLabel periodName;
	private final Dimension periodNameArea;
	
	/**
	 * Only the family and style of this font last, since maximizeFont derives a new size from each
	 * label's current font.
	 */
	private static final Font timerFont = new Font("Lucida Console", Font.BOLD, 40);
	
	public SpectatorScoreBoard(GraphicsConfiguration gc)
	{
		// Passing gc creates the frame on that screen.
		super("Scoreboard", gc);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setExtendedState(Frame.MAXIMIZED_BOTH);
		// Must come before pack(), which makes the frame displayable; undecorating a displayable
		// frame throws IllegalComponentStateException.
		setUndecorated(true);
		getContentPane().setBackground(Color.BLACK);
		
		// All areas below derive from this screen rectangle with integer truncation, so each size
		// is rounded down.
		Rectangle maxBounds = gc.getBounds();
		int southHeight = (int)((maxBounds.height * SOUTH_V_PERCENT) / 100.0);
		int northHeight = maxBounds.height - southHeight;
		int activeTimerWidth = (int)((maxBounds.width * ACTIVE_TIMER_H_PERCENT) / 100.0);
		int activeTimerHeight = (int)((northHeight * ACTIVE_TIMER_V_PERCENT) / 100.0);
		int matchNumberWidth = (int)(((maxBounds.width - activeTimerWidth) * MATCH_NUMBER_H_PERCENT) / 100.0);
		// Taking the remainder rather than a percentage makes the two north rows add up to
		// northHeight exactly.
		int bracketTitleHeight = northHeight - activeTimerHeight;
		int bracketTitleWidth = maxBounds.width - activeTimerWidth;
		int periodTimerHeight = (int)((southHeight * PERIOD_TIMER_V_PERCENT) / 100.0);
		int periodTimerWidth = maxBounds.width;
		int playerScoreHeight = (int)(((southHeight - periodTimerHeight) * CONTESTANT_SCORE_V_PERCENT) / 100.0);
		int playerScoreWidth = (int)((maxBounds.width * CONTESTANT_SCORE_H_PERCENT) / 100.0);
		int periodNameHeight = (int)((playerScoreHeight * PERIOD_NAME_V_PERCENT) / 100.0);
		int periodNameWidth = maxBounds.width - (2 * playerScoreWidth);
		// The info row height is the south height minus the score height only, not minus the
		// period timer as well.
		int playerInfoHeight = southHeight - playerScoreHeight;
		int playerInfoWidth = maxBounds.width / 2;
		
		// This placeholder text is what setVisible measures, so it sets the font size the label
		// keeps for later text.
		matchNumber = new JLabel("#pXX188");
		matchNumber.setFont(timerFont);
		matchNumber.setForeground(Color.WHITE);
		matchNumber.setHorizontalAlignment(SwingConstants.CENTER);
		matchNumberArea = new Dimension(matchNumberWidth, activeTimerHeight);
		matchNumber.setPreferredSize(matchNumberArea);
		
		activeTimer = new JLabel("XX:XX.X");
		activeTimer.setFont(timerFont);
		activeTimer.setForeground(Color.WHITE);
		activeTimer.setHorizontalAlignment(SwingConstants.CENTER);
		activeTimerArea = new Dimension(activeTimerWidth, activeTimerHeight);
		activeTimer.setPreferredSize(activeTimerArea);
		
		// Labels without timerFont keep the default label font family.
		bracketTitle = new JLabel("Classifica.|Division|Name");
		bracketTitle.setForeground(Color.WHITE);
		bracketTitle.setHorizontalAlignment(SwingConstants.CENTER);
		bracketTitleArea = new Dimension(bracketTitleWidth, bracketTitleHeight);
		bracketTitle.setPreferredSize(bracketTitleArea);
		
		activeTimerSource = new JLabel("Injury");
		activeTimerSource.setForeground(Color.WHITE);
		activeTimerSource.setHorizontalAlignment(SwingConstants.CENTER);
		activeTimerSourceArea = new Dimension(activeTimerWidth, bracketTitleHeight);
		activeTimerSource.setPreferredSize(activeTimerSourceArea);
		
		periodTimer = new JLabel("X:XX.X");
		periodTimer.setFont(timerFont);
		periodTimer.setForeground(Color.WHITE);
		periodTimer.setHorizontalAlignment(SwingConstants.CENTER);
		periodTimerArea = new Dimension(periodTimerWidth, periodTimerHeight);
		periodTimer.setPreferredSize(periodTimerArea);
		
		greenInfo = new JLabel("Grn contestant name (Grn team name)");
		greenInfo.setForeground(Color.GREEN);
		greenInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		greenInfoArea = new Dimension(playerInfoWidth, playerInfoHeight);
		greenInfo.setPreferredSize(greenInfoArea);

		redInfo = new JLabel("Red contestant name (Red team name)");
		redInfo.setForeground(Color.RED);
		redInfo.setHorizontalAlignment(SwingConstants.LEFT);
		redInfoArea = new Dimension(playerInfoWidth, playerInfoHeight);
		redInfo.setPreferredSize(redInfoArea);

		greenScore = new JLabel("88");
		// JLabel is transparent by default, so without setOpaque the dark green background would
		// not paint.
		greenScore.setOpaque(true);
		greenScore.setFont(timerFont);
		greenScore.setBackground(new Color(0, 100, 0));
		greenScore.setForeground(Color.WHITE);
		greenScore.setHorizontalAlignment(SwingConstants.RIGHT);
		greenScoreArea = new Dimension(playerScoreWidth, playerScoreHeight);
		greenScore.setPreferredSize(greenScoreArea);

		redScore = new JLabel("88");
		redScore.setOpaque(true);
		redScore.setFont(timerFont);
		redScore.setBackground(new Color(100, 0, 0));
		redScore.setForeground(Color.WHITE);
		redScore.setHorizontalAlignment(SwingConstants.LEFT);
		redScoreArea = new Dimension(playerScoreWidth, playerScoreHeight);
		redScore.setPreferredSize(redScoreArea);

		periodName = new JLabel("Period X");
		periodName.setForeground(Color.WHITE);
		periodName.setHorizontalAlignment(SwingConstants.CENTER);
		periodNameArea = new Dimension(periodNameWidth, periodNameHeight);
		periodName.setPreferredSize(periodNameArea);
		
		// By this point, we've figured out where all our labels need to go.
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.setOpaque(false);
		northPanel.setPreferredSize(new Dimension(maxBounds.width, northHeight));
		add(northPanel, BorderLayout.NORTH);

		JPanel northWestPanel = new JPanel(new BorderLayout());
		northWestPanel.setOpaque(false);
		// Wrapping in a FlowLayout panel keeps the label at its preferred width instead of letting
		// the BorderLayout stretch it.
		JPanel row = new JPanel();
		row.setOpaque(false);
		row.add(matchNumber);
		northWestPanel.add(row, BorderLayout.NORTH);
		northWestPanel.add(bracketTitle, BorderLayout.SOUTH);

		JPanel northEastPanel = new JPanel(new BorderLayout());
		northEastPanel.setOpaque(false);
		northEastPanel.add(activeTimer, BorderLayout.NORTH);
		row = new JPanel();
		row.setOpaque(false);
		row.add(activeTimerSource);
		northEastPanel.add(row, BorderLayout.SOUTH);
		
		northPanel.add(northWestPanel, BorderLayout.WEST);
		northPanel.add(northEastPanel, BorderLayout.EAST);
		
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setOpaque(false);
		southPanel.setPreferredSize(new Dimension(maxBounds.width, southHeight));
		add(southPanel, BorderLayout.SOUTH);
		
		JPanel southSouthPanel = new JPanel(new BorderLayout());
		southSouthPanel.setOpaque(false);
		// Red is on the west and green on the east, matching the info labels below.
		southSouthPanel.add(redScore, BorderLayout.WEST);
		southSouthPanel.add(greenScore, BorderLayout.EAST);
		row = new JPanel();
		row.setOpaque(false);
		row.add(periodName);
		southSouthPanel.add(row, BorderLayout.CENTER);

		southPanel.add(periodTimer, BorderLayout.NORTH);
		southPanel.add(redInfo, BorderLayout.WEST);
		southPanel.add(greenInfo, BorderLayout.EAST);
		southPanel.add(southSouthPanel, BorderLayout.SOUTH);
		
		// Sizes the frame and panels from the preferred sizes set above.
		pack();
	}
	
	/**
	 * Shows or hides the frame; the first time it becomes visible, every label's
	 * font is sized to fit its area.
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// Recorded before the call so fonts are fitted only on the transition from hidden to
		// visible.
		boolean wasVisible = isVisible();
		
		super.setVisible(visible);
		
		if (visible && !wasVisible)
		{
			// Taken after super.setVisible so the frame is showing and can supply font metrics.
			Graphics g = getGraphics();
			
			// Ensure that all the labels will fit.
			maximizeFont(g, matchNumber, matchNumberArea, false);
			// Every call passes false, so the descent always counts toward the line height.
			maximizeFont(g, activeTimerSource, activeTimerSourceArea, false);
			maximizeFont(g, bracketTitle, bracketTitleArea, false);
			maximizeFont(g, activeTimer, activeTimerArea, false);
			maximizeFont(g, periodTimer, periodTimerArea, false);
			maximizeFont(g, periodName, periodNameArea, false);
			maximizeFont(g, greenScore, greenScoreArea, false);
			maximizeFont(g, greenInfo, greenInfoArea, false);
			maximizeFont(g, redScore, redScoreArea, false);
			maximizeFont(g, redInfo, redInfoArea, false);

			// On macOS, the period name is made one point smaller.
			if (MacOsHooks.isRunningMacOS(null))
			{
				// deriveFont with a float changes only the size.
				Font periodNameFont = periodName.getFont();
				periodName.setFont(periodNameFont.deriveFont(
					periodNameFont.getSize2D() - 1.0f));
			}
		}
	}
	
	/**
	 * Sets the label's font to the largest size at which its text fits in the
	 * given area. If noSpace is true, only the ascent (not the descent) counts
	 * toward the line height.
	 */
	private void maximizeFont(Graphics g, JLabel l, Dimension d,
		boolean noSpace)
	{
		// Start at the area height, then shrink until the text fits or grow
		// until it no longer does.
		String sizeText = l.getText();
		// The trial size starts at the area's height in points.
		float maxFontHeight = d.height;
		Font myFont = l.getFont().deriveFont(maxFontHeight);
		FontMetrics fm = g.getFontMetrics(myFont);
		// The line height counts the ascent plus one pixel, plus the descent unless noSpace is
		// true.
		int lineHeight = ((noSpace == true) ? (fm.getAscent() + 1) :
			(fm.getAscent() + 1 + fm.getDescent()));
		
		// If the starting size overflows either the height or the width, shrink a point at a time
		// until both fit.
		if ((lineHeight > d.height) || (fm.stringWidth(sizeText) > d.width))
		{
			do
			{
				maxFontHeight -= 1.0f;
				myFont = myFont.deriveFont(maxFontHeight);
				fm = g.getFontMetrics(myFont);
				lineHeight = ((noSpace == true) ? (fm.getAscent() + 1) :
					(fm.getAscent() + 1 + fm.getDescent()));
			}
			while((lineHeight > d.height) || (fm.stringWidth(sizeText) > d.width));
		}
		else
		{
			// Otherwise grow a point at a time until the line height or text width reaches its
			// limit, then step back one point.
			do
			{
				maxFontHeight += 1.0f;
				myFont = myFont.deriveFont(maxFontHeight);
				fm = g.getFontMetrics(myFont);
				lineHeight = ((noSpace == true) ? (fm.getAscent() + 1) :
					(fm.getAscent() + 1 + fm.getDescent()));
			}
			while((lineHeight < d.height) && (fm.stringWidth(sizeText) < d.width));
		
			// Shrink back to keep label size OK.
			maxFontHeight -= 1.0f;
			myFont = myFont.deriveFont(maxFontHeight);
			fm = g.getFontMetrics(myFont);
		}
		
		// Only the font changes; the label's preferred size stays the fixed area.
		l.setFont(myFont);
	}
}
