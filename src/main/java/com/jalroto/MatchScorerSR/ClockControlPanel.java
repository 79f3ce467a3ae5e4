/*
 * Builds and drives the clock side of a match-scoring screen: a period selector and period clock,
 * paired green and red blood and injury timers, a report timer, green and red name, team and score
 * fields, and, for college-wrestling matches, a pair of riding-time timers. The constructor
 * creates the fields, wires keyboard navigation between timers and registers this panel as
 * listener on the period timer, the riding timers and the scoring handler. After that,
 * actionPerformed reacts to score changes, control changes and timer start, stop and restore
 * events. setAnkleBand fills colorToPosition, which the later score and riding-time decisions read
 * to map a table position to a colour. setScoreBoard links the fields to an optional spectator
 * scoreboard, and key events go to whichever field is selected in timersGroup.
 */
package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.MatchCommon;
import com.jalroto.Shared.RemoteMatchInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ClockControlPanel extends JPanel implements CommonScoringValues, KeyListener, ActionListener
{
	// Indexes for auxiliary timers
	private static final int BLOOD_TIME = 0;
	private static final int INJURY_TIME = 1;
	private static final int RIDING_TIME = 2;
	private static final String GREEN_TEXT = "Grn:";
	private static final String RED_TEXT = "Red:";

	/**
	 * Indexes into greenPlayerInfo and redPlayerInfo; in the name and team fields, value 0 is a
	 * placeholder and values 1 and 2 pick the match's first or second player.
	 */
	private static final int NAME_INDEX = 0;
	private static final int TEAM_INDEX = 1;
	private static final int SCORE_INDEX = 2;

	private final RemoteMatchInfo match;
	private final MatchScoringHandler scoreHandler;
	private final boolean isCollege;
	/**
	 * Maps a colour (index 0 green, 1 red) to table position 0 or 1; both entries stay -1 until
	 * setAnkleBand runs, and after that they always hold opposite positions.
	 */
	private int [] colorToPosition;
	/**
	 * The selected field here receives key events; riding timers live in ridingTimeGroup instead,
	 * so starting riding time never changes which field gets the keys.
	 */
	private SelectableJLabelGroup<EditableJLabelField> timersGroup;
	private SelectableJLabelGroup<EditableJLabelField> ridingTimeGroup;
	private EditableJLabelField periodName;
	private EditableJLabelField playersReportTimer;
	private EditableJLabelField [] auxGreenTimers;
	private EditableJLabelField [] auxRedTimers;
	/**
	 * Period lengths in ms, where subsection n uses entry n - 1; college matches have nine
	 * entries, others seven.
	 */
	private long [] periodDurations;
	private EditableJLabelField periodTimer;
	/**
	 * Green and red riding-timer values captured when the period timer starts, so a RESTORED event
	 * can put them back; null when nothing is saved.
	 */
	private long [] lastRidingTimerValues;
	private EditableJLabelField [] greenPlayerInfo;
	private EditableJLabelField [] redPlayerInfo;
	private SpectatorScoreBoard scoreBoard;

	private static final String [] auxTimerNames = { "Blood", "Injury", "Riding" };

	// Default size for this panel.
	public static Dimension getRequiredArea(CommonFontSettings fontSettings)
	{
		// Fixed size; fontSettings is not consulted.
		return new Dimension(200, 700);
	}

	public ClockControlPanel(RemoteMatchInfo runMe, MatchScoringHandler handler,
		CommonFontSettings fontSettings)
	{
		super(new BorderLayout());

		match = runMe;
		scoreHandler = handler;
		// Only this exact processor type string turns on college rules: riding timers, a third
		// slot in the auxiliary timer arrays and the nine-entry duration table.
		isCollege = match.getScoreProcessorType().equals("College wrestling");
		scoreBoard = null;

		JPanel separator = new JPanel();
		separator.setOpaque(true);
		separator.setBackground(Color.BLACK);
		Dimension desiredWidth = new Dimension(4, 4);
		separator.setMinimumSize(desiredWidth);
		separator.setPreferredSize(desiredWidth);
		add(separator, "West");

		JPanel centerPanel = new JPanel(new BorderLayout());
		add(centerPanel, "Center");

		Box box = Box.createVerticalBox();
		centerPanel.add(box, "North");

		colorToPosition = new int [2];
		colorToPosition[0] = -1;
		colorToPosition[1] = -1;

		timersGroup = new SelectableJLabelGroup<EditableJLabelField>(false);
		// Every use of ridingTimeGroup is behind an isCollege check, so it stays null and
		// untouched for other matches.
		ridingTimeGroup = (isCollege ? new SelectableJLabelGroup<EditableJLabelField>(false) : null);

		// Initialize the period names array
		int regulationPeriods = scoreHandler.getRegulationSubsections();
		int overtimePeriods = scoreHandler.getOvertimeSubsections(-1);
		// Entry 0 is the pre-match label and entries 1 to n come from the handler, so the
		// periodName value equals the subsection number; e.g. 3 regulation and 2 overtime periods
		// give six names.
		String [] periodNames = new String[regulationPeriods + overtimePeriods + 1];
		periodNames[0] = "Not started";
		for (int i = 1; i <= regulationPeriods + overtimePeriods; ++i)
			periodNames[i] = scoreHandler.getSubsectionName(i);

		periodName = EditableJLabelField.create(periodNames, false, null, null,
			EditableJLabelField.IDLE_MODE);
		fontSettings.setFontSize(periodName, CommonFontSettings.FONT_COMMON);

		long maxReportTime, maxInjuryTime, maxBloodTime;
		if (runMe.getScoreProcessorType().equals("College wrestling"))
		{
			maxReportTime = 300000L;
			maxInjuryTime = 90000L;
			maxBloodTime = 0L;
			// The third slot holds riding time; setScoreBoard and refresh loop over the whole
			// array, so the array length decides whether riding timers are included there.
			auxGreenTimers = new EditableJLabelField [3];
			auxRedTimers = new EditableJLabelField [3];
		}
		else
		{
			maxReportTime = 300000L;
			maxInjuryTime = 90000L;
			maxBloodTime = 300000L;
			auxGreenTimers = new EditableJLabelField [2];
			auxRedTimers = new EditableJLabelField [2];
		}

		playersReportTimer = EditableJLabelField.create(maxReportTime, 1, false, true,
			true, true, Color.BLACK, timersGroup, EditableJLabelField.RUN_MODE);
		fontSettings.setFontSize(playersReportTimer, CommonFontSettings.FONT_COMMON);

		// The fourth argument follows whether a blood-time limit exists, so it is false in college
		// matches, where the limit is zero.
		auxGreenTimers[BLOOD_TIME] = EditableJLabelField.create(maxBloodTime, 1, false,
			maxBloodTime != 0L, true, true, Color.BLACK, timersGroup, EditableJLabelField.RUN_MODE);
		fontSettings.setFontSize(auxGreenTimers[BLOOD_TIME], CommonFontSettings.FONT_COMMON);

		auxRedTimers[BLOOD_TIME] = EditableJLabelField.create(maxBloodTime, 1, false,
			maxBloodTime != 0L, true, true, Color.BLACK, timersGroup, EditableJLabelField.RUN_MODE);
		fontSettings.setFontSize(auxRedTimers[BLOOD_TIME], CommonFontSettings.FONT_COMMON);

		auxGreenTimers[INJURY_TIME] = EditableJLabelField.create(maxInjuryTime, 1, false,
			true, true, true, Color.BLACK, timersGroup, EditableJLabelField.RUN_MODE);
		fontSettings.setFontSize(auxGreenTimers[INJURY_TIME], CommonFontSettings.FONT_COMMON);

		auxRedTimers[INJURY_TIME] = EditableJLabelField.create(maxInjuryTime, 1, false,
			true, true, true, Color.BLACK, timersGroup, EditableJLabelField.RUN_MODE);
		fontSettings.setFontSize(auxRedTimers[INJURY_TIME], CommonFontSettings.FONT_COMMON);

		if (isCollege)
		{
			// Riding timers start at zero and get no navigation links below, so they are reached
			// only through the riding-time logic in actionPerformed.
			auxGreenTimers[RIDING_TIME] = EditableJLabelField.create(0L, 1, false,
				false, true, true, Color.BLACK, ridingTimeGroup, EditableJLabelField.RUN_MODE);
			fontSettings.setFontSize(auxGreenTimers[RIDING_TIME], CommonFontSettings.FONT_COMMON);

			auxRedTimers[RIDING_TIME] = EditableJLabelField.create(0L, 1, false, false,
				true, true, Color.BLACK, ridingTimeGroup, EditableJLabelField.RUN_MODE);
			fontSettings.setFontSize(auxRedTimers[RIDING_TIME], CommonFontSettings.FONT_COMMON);
		}

		// Default period durations, overridden below by the match's configured period times
		periodDurations = new long [isCollege ? 9 : 7];

		// Defaults by slot: college 3, 2, 2 and 1 minutes, then 30 s for slots 4, 5, 7 and 8 and 1
		// minute for slot 6; other matches 1 or 2, then 2, 2, 1 minutes, then 30 s for slots 4 to
		// 6.
		if (isCollege)
		{
			periodDurations[0] = 180000L;
			periodDurations[2] = periodDurations[1] = 120000L;
			periodDurations[6] = periodDurations[3] = 60000L;
			periodDurations[8] = periodDurations[7] =
				periodDurations[5] = periodDurations[4] = 30000L;
		}
		else
		{
			// The first period lasts one minute in consolation matches, two otherwise.
			periodDurations[0] = 60L * (match.getConsolation() ? 1L : 2L) * 1000L;
			periodDurations[2] = periodDurations[1] = 120000L;
			periodDurations[3] = 60000L;
			periodDurations[6] = periodDurations[5] = periodDurations[4] = 30000L;
		}

		long [] durations = MatchCommon.getPeriodTimesInMs(match.getPeriodTimes());
		// Configured times replace the defaults only when at least three are given; a fourth value
		// also fills college slot 6, and a fifth fills every 30-second slot, e.g. five values in a
		// college match write slots 0 to 3, 6, and 4, 5, 7, 8.
		if (durations.length >= 3)
		{
			periodDurations[0] = durations[0];
			periodDurations[1] = durations[1];
			periodDurations[2] = durations[2];
			if (durations.length >= 4)
			{
				periodDurations[3] = durations[3];
				if (isCollege) periodDurations[6] = durations[3];
				if (durations.length >= 5)
				{
					periodDurations[4] = periodDurations[5] = durations[4];
					if (isCollege) periodDurations[7] = periodDurations[8] = durations[4];
					else periodDurations[6] = durations[4];
				}
			}
		}

		periodTimer = EditableJLabelField.create(periodDurations[0], 1, false,
			true, true, true, Color.BLACK, timersGroup, EditableJLabelField.RUN_MODE);
		fontSettings.setFontSize(periodTimer, CommonFontSettings.FONT_COMMON);

		// Nothing to restore until the period timer first reports RUNNING.
		lastRidingTimerValues = null;

		greenPlayerInfo = new EditableJLabelField [3];
		redPlayerInfo = new EditableJLabelField [3];
		String [] playerNames = new String [3];
		playerNames[0] = "Waiting for assignment";
		playerNames[1] = match.getPlayerName(0);
		playerNames[2] = match.getPlayerName(1);
		greenPlayerInfo[NAME_INDEX] = EditableJLabelField.create(playerNames, false, null, null,
			EditableJLabelField.IDLE_MODE);
		// Value 0 shows the placeholder until setAnkleBand picks a player.
		greenPlayerInfo[NAME_INDEX].setValue(0L, true);
		redPlayerInfo[NAME_INDEX] = EditableJLabelField.create(playerNames, false, null, null,
			EditableJLabelField.IDLE_MODE);
		redPlayerInfo[NAME_INDEX].setValue(0L, true);

		playerNames = new String [3];
		playerNames[0] = "Team unknown";
		playerNames[1] = match.getTeamName(0);
		playerNames[2] = match.getTeamName(1);
		greenPlayerInfo[TEAM_INDEX] = EditableJLabelField.create(playerNames, false, null, null,
			EditableJLabelField.IDLE_MODE);
		greenPlayerInfo[TEAM_INDEX].setValue(0L, true);
		redPlayerInfo[TEAM_INDEX] = EditableJLabelField.create(playerNames, false, null, null,
			EditableJLabelField.IDLE_MODE);
		redPlayerInfo[TEAM_INDEX].setValue(0L, true);

		// Scores start at zero and change only through actionPerformed on a SCORE_CHANGE event.
		greenPlayerInfo[SCORE_INDEX] = EditableJLabelField.create(0L, 2, false, false, null, null,
			EditableJLabelField.IDLE_MODE);
		fontSettings.setFontSize(greenPlayerInfo[SCORE_INDEX], CommonFontSettings.FONT_COMMON);

		redPlayerInfo[SCORE_INDEX] = EditableJLabelField.create(0L, 2, false, false, null, null,
			EditableJLabelField.IDLE_MODE);
		fontSettings.setFontSize(redPlayerInfo[SCORE_INDEX], CommonFontSettings.FONT_COMMON);

		// Keyboard navigation between timers; page up goes back to the period timer
		periodTimer.setNavigationLink(EditableJLabelField.NAVIGATE_DOWN, auxGreenTimers[BLOOD_TIME]);
		// Down and up links chain period, green blood, red blood, green injury, red injury and
		// report timers; page-up from any of the others jumps straight back to the period timer.
		auxGreenTimers[BLOOD_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_UP, periodTimer);
		auxGreenTimers[BLOOD_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_DOWN, auxRedTimers[BLOOD_TIME]);
		auxGreenTimers[BLOOD_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_PGUP, periodTimer);
		auxRedTimers[BLOOD_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_UP, auxGreenTimers[BLOOD_TIME]);
		auxRedTimers[BLOOD_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_DOWN, auxGreenTimers[INJURY_TIME]);
		auxRedTimers[BLOOD_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_PGUP, periodTimer);
		auxGreenTimers[INJURY_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_UP, auxRedTimers[BLOOD_TIME]);
		auxGreenTimers[INJURY_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_DOWN, auxRedTimers[INJURY_TIME]);
		auxGreenTimers[INJURY_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_PGUP, periodTimer);
		auxRedTimers[INJURY_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_UP, auxGreenTimers[INJURY_TIME]);
		auxRedTimers[INJURY_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_DOWN, playersReportTimer);
		auxRedTimers[INJURY_TIME].setNavigationLink(EditableJLabelField.NAVIGATE_PGUP, periodTimer);
		playersReportTimer.setNavigationLink(EditableJLabelField.NAVIGATE_UP, auxRedTimers[INJURY_TIME]);
		playersReportTimer.setNavigationLink(EditableJLabelField.NAVIGATE_PGUP, periodTimer);

		// Rows stack top to bottom in the vertical box in the order added, with the riding-time
		// panel last and only for college.
		JPanel row = new JPanel();
		row.add(periodName);
		box.add(row);

		row = new JPanel();
		JLabel lbl = new JLabel("Time:");
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(periodTimer);
		box.add(row);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Blood time"));
		row = new JPanel();
		lbl = new JLabel(GREEN_TEXT);
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(auxGreenTimers[BLOOD_TIME]);
		panel.add(row, "North");
		row = new JPanel();
		lbl = new JLabel(RED_TEXT);
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(auxRedTimers[BLOOD_TIME]);
		panel.add(row, "South");
		box.add(panel);

		panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Injury time"));
		row = new JPanel();
		lbl = new JLabel(GREEN_TEXT);
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(auxGreenTimers[INJURY_TIME]);
		panel.add(row, "North");
		row = new JPanel();
		lbl = new JLabel(RED_TEXT);
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(auxRedTimers[INJURY_TIME]);
		panel.add(row, "South");
		box.add(panel);

		row = new JPanel();
		row.add(new JLabel("Time to report:"));
		row.add(playersReportTimer);
		box.add(row);

		JPanel playerBox = new JPanel(new BorderLayout());
		playerBox.setBorder(new TitledBorder("Green contestant"));
		playerBox.add(greenPlayerInfo[NAME_INDEX], "North");
		playerBox.add(greenPlayerInfo[TEAM_INDEX], "Center");
		row = new JPanel();
		lbl = new JLabel("Score:");
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(greenPlayerInfo[SCORE_INDEX]);
		playerBox.add(row, "South");
		box.add(playerBox);

		playerBox = new JPanel(new BorderLayout());
		playerBox.setBorder(new TitledBorder("Red contestant"));
		playerBox.add(redPlayerInfo[NAME_INDEX], "North");
		playerBox.add(redPlayerInfo[TEAM_INDEX], "Center");
		row = new JPanel();
		lbl = new JLabel("Score:");
		fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(redPlayerInfo[SCORE_INDEX]);
		playerBox.add(row, "South");
		box.add(playerBox);

		if (isCollege)
		{
			panel = new JPanel(new BorderLayout());
			panel.setBorder(new TitledBorder("Riding time"));
			row = new JPanel();
			lbl = new JLabel(GREEN_TEXT);
			fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
			row.add(lbl);
			row.add(auxGreenTimers[RIDING_TIME]);
			panel.add(row, "North");
			row = new JPanel();
			lbl = new JLabel(RED_TEXT);
			fontSettings.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
			row.add(lbl);
			row.add(auxRedTimers[RIDING_TIME]);
			panel.add(row, "South");
			box.add(panel);

			// Riding timers report to this panel so actionPerformed can hand riding time from one
			// colour to the other when one stops at zero.
			auxGreenTimers[RIDING_TIME].setTimerListener(this);
			auxRedTimers[RIDING_TIME].setTimerListener(this);
		}

		// Period timer events drive riding-time saving, restoring and stopping; handler events
		// bring score and control changes.
		periodTimer.setTimerListener(this);
		scoreHandler.addActionListener(this);
	}

	public void setScoreBoard(SpectatorScoreBoard slave)
	{
		// Old links are cleared only when the board changes; passing the current board again just
		// re-links, and passing null detaches everything and leaves no board.
		if (slave != scoreBoard)
		{
			periodName.setSlave(null, false, null, null, null);
			playersReportTimer.setSlave(null, false, null, null, null);
			for (int i = 0; i < auxGreenTimers.length; ++i)
			{
				auxGreenTimers[i].setSlave(null, false, null, null, null);
				auxRedTimers[i].setSlave(null, false, null, null, null);
			}
			periodTimer.setSlave(null, false, null, null, null);
			greenPlayerInfo[SCORE_INDEX].setSlave(null, false, null, null, null);
			redPlayerInfo[SCORE_INDEX].setSlave(null, false, null, null, null);
		}

		scoreBoard = slave;

		if (scoreBoard != null)
		{
			scoreBoard.matchNumber.setText("#" + match.getNumberText());
			scoreBoard.bracketTitle.setText(match.getBracket());

			periodName.setSlave(scoreBoard.periodName, true, null, null, null);
			// Report, blood, injury and riding timers all share activeTimer and activeTimerSource,
			// each with its own colour and source name, while period name, period timer and scores
			// have their own labels.
			playersReportTimer.setSlave(scoreBoard.activeTimer, false, Color.WHITE,
				scoreBoard.activeTimerSource, "Report");
			for (int i = 0; i < auxGreenTimers.length; ++i)
			{
				auxGreenTimers[i].setSlave(scoreBoard.activeTimer, false, Color.GREEN,
					scoreBoard.activeTimerSource, auxTimerNames[i]);
				auxRedTimers[i].setSlave(scoreBoard.activeTimer, false, Color.RED,
					scoreBoard.activeTimerSource, auxTimerNames[i]);
			}
			periodTimer.setSlave(scoreBoard.periodTimer, true, null, null, null);
			greenPlayerInfo[SCORE_INDEX].setSlave(scoreBoard.greenScore, true, null, null, null);
			redPlayerInfo[SCORE_INDEX].setSlave(scoreBoard.redScore, true, null, null, null);

			// Placeholder text until setAnkleBand writes the player strings.
			scoreBoard.greenInfo.setText("Green (Team)");
			scoreBoard.redInfo.setText("Red (Team)");
		}
	}

	public void refresh()
	{
		// Refreshes every field setScoreBoard can link, then selects and starts the report timer,
		// so after a refresh the report countdown runs and receives keys.
		periodName.refresh();
		playersReportTimer.refresh();
		for (int i = 0; i < auxGreenTimers.length; ++i)
		{
			auxGreenTimers[i].refresh();
			auxRedTimers[i].refresh();
		}
		periodTimer.refresh();
		greenPlayerInfo[SCORE_INDEX].refresh();
		redPlayerInfo[SCORE_INDEX].refresh();
		timersGroup.select(playersReportTimer, false);
		playersReportTimer.setRunning(true);
	}

	public void setAnkleBand(int position, int color)
	{
		// Out-of-range positions or colours are ignored and the previous mapping stays.
		if ((position != 0 && position != 1) || (color != 0 && color != 1))
			return;

		// Setting one colour forces the other to the opposite position; e.g. position 1, colour 0
		// gives [1, 0], so green shows the second player (value 2) and red the first (value 1).
		colorToPosition[color] = position;
		int oppositeColor = (color == 0 ? 1 : 0);
		int oppositePosition = (position == 0 ? 1 : 0);
		colorToPosition[oppositeColor] = oppositePosition;

		String greenPlayer = null, redPlayer = null;
		int greenValue, redValue;

		if (colorToPosition[0] == 0)
		{
			greenValue = 1;
			redValue = 2;
			greenPlayer = match.getPlayer(0);
			redPlayer = match.getPlayer(1);
		}
		else
		{
			greenValue = 2;
			redValue = 1;
			greenPlayer = match.getPlayer(1);
			redPlayer = match.getPlayer(0);
		}

		greenPlayerInfo [NAME_INDEX].setValue(greenValue, true);
		greenPlayerInfo [TEAM_INDEX].setValue(greenValue, true);
		redPlayerInfo [NAME_INDEX].setValue(redValue, true);
		redPlayerInfo [TEAM_INDEX].setValue(redValue, true);

		if (scoreBoard != null)
		{
			// The scoreboard gets the match's player strings, or empty text when one is null.
			scoreBoard.greenInfo.setText(greenPlayer != null ? greenPlayer : "");
			scoreBoard.redInfo.setText(redPlayer != null ? redPlayer : "");
		}

		// Disabling the report timer, since reporting is obviously done.
		playersReportTimer.setRunning(false);
	}

	public boolean setSubsection(int subsection)
	{
		// The period can only change while the period clock is stopped; otherwise nothing changes
		// and false is returned.
		if (periodTimer.isRunning())
		{
			return false;
		}

		// Note that zero is a legal input
		if (subsection == 0)
		{
			// Zero resets to the pre-start state: placeholder period name, first-period length
			// loaded, report timer selected, blood and injury timers back to their limits and, in
			// college, riding timers zeroed and deselected.
			periodName.setValue(0L, true);
			periodTimer.setValue(periodDurations[0], true);
			timersGroup.select(playersReportTimer);

			lastRidingTimerValues = null;
			long maxInjuryTime, maxBloodTime;
			if (isCollege)
			{
				// These limits match the ones set in the constructor and need to stay in step with
				// them.
				maxInjuryTime = 90000L;
				maxBloodTime = 0L;
				auxGreenTimers[RIDING_TIME].setValue(0L, false);
				auxRedTimers[RIDING_TIME].setValue(0L, false);
				ridingTimeGroup.select(null);
			}
			else
			{
				maxInjuryTime = 90000L;
				maxBloodTime = 300000L;
			}
			auxGreenTimers[BLOOD_TIME].setValue(maxBloodTime, false);
			auxRedTimers[BLOOD_TIME].setValue(maxBloodTime, false);
			auxGreenTimers[INJURY_TIME].setValue(maxInjuryTime, false);
			auxRedTimers[INJURY_TIME].setValue(maxInjuryTime, false);

			if (scoreBoard != null)
			{
				scoreBoard.activeTimer.setText("");
				scoreBoard.activeTimerSource.setText("");
			}

			return true;
		}

		// Valid non-zero inputs run from 1 to the table length, matching index subsection - 1;
		// e.g. subsection 9 in college loads entry 8, 30000 ms.
		if (subsection < 0 || subsection > periodDurations.length)
			return false;

		else
		{
			periodName.setValue(subsection, true);
			periodTimer.setValue(periodDurations[subsection - 1], true);
			// Dropping saved riding values keeps a later RESTORED event from bringing back times
			// from another period.
			lastRidingTimerValues = null;
			// The period timer becomes the key target but stays stopped until it is started.
			timersGroup.select(periodTimer, false);
			periodTimer.setRunning(false);
			return true;
		}
	}

	public boolean mainTimerIsRunning()
	{
		return periodTimer.isRunning();
	}

	// Get the duration of the match so far, in milliseconds. If no period has yet started,
	// the result is zero.
	public long getDuration()
	{
		// Sums the full lengths of earlier periods plus the elapsed part of the current one,
		// taking the period timer value as time left; e.g. college subsection 3 with 50000 ms left
		// gives 180000 + 120000 + (120000 - 50000) = 370000.
		long duration = 0L;
		int currentSubsection = (int) periodName.getValue();
		for (int i = 1; i < currentSubsection; ++i)
			duration += periodDurations[i - 1];
		if (currentSubsection > 0)
			duration += (periodDurations[currentSubsection - 1] - periodTimer.getValue());
		return duration;
	}

	////////////////////////////////////////////////////////////
	// KeyListener and ActionListener functions below here.
	////////////////////////////////////////////////////////////

	public void keyPressed(KeyEvent e)
	{
		// Only a field selected in timersGroup receives keys; with nothing selected the key is
		// dropped.
		EditableJLabelField selected = timersGroup.getSelected();
		if (selected != null)
			selected.keyPressed(e);
	}
	/**
	 * Key releases are ignored.
	 */
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e)
	{
		EditableJLabelField selected = timersGroup.getSelected();
		if (selected != null)
			selected.keyTyped(e);
	}

	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();

		// Handler events are checked first; timer events are handled fully only in college
		// matches, and otherwise only the period timer's start is used.
		if (source == scoreHandler)
		{
			if (evt.getActionCommand().equals(MatchScoringHandler.SCORE_CHANGE))
			{
				// Green takes the false-argument total only when colorToPosition[0] is 0; in every
				// other case, including before setAnkleBand while it is -1, green shows the
				// true-argument total and red the other.
				long northScore = (long) scoreHandler.getTotalScore(false);
				long southScore = (long) scoreHandler.getTotalScore(true);
				if (colorToPosition[0] == 0)
				{
					greenPlayerInfo[SCORE_INDEX].setValue(northScore, true);
					redPlayerInfo[SCORE_INDEX].setValue(southScore, true);
				}
				else
				{
					redPlayerInfo[SCORE_INDEX].setValue(northScore, true);
					greenPlayerInfo[SCORE_INDEX].setValue(southScore, true);
				}
			}

			else if (isCollege && periodTimer.isRunning()
					&& evt.getActionCommand().equals(MatchScoringHandler.CONTROL_CHANGE))
			{
				// Stop both riding timers first
				auxGreenTimers[RIDING_TIME].setRunning(false);
				auxRedTimers[RIDING_TIME].setRunning(false);
				// Control changes are ignored while the period clock is stopped; the RUNNING event
				// later reads the handler's current control instead.
				ridingTimeGroup.select(null);

				// The new controlling position comes in the modifiers; -3 means nobody has control.
				int control = evt.getModifiers();
				if (control != NO_CONTROL)
				{
					// Green rides when its position equals the controlling position; any other
					// value picks red.
					int color = (colorToPosition[0] == control ? 0 : 1);
					startRidingTime(color);
				}
			}
		}

		else	if (isCollege)
		{
			if (source == auxGreenTimers[RIDING_TIME])
			{
				// The cast relies on the riding timers sending TimerFieldEvent objects.
				EditableJLabelField.TimerFieldEvent e = (EditableJLabelField.TimerFieldEvent) evt;
				// Go from empty timer with green to ditto with red.
				if (e.type == EditableJLabelField.STOPPED &&
					e.value == 0L && periodTimer.isRunning())
				{
					// A green riding timer that stops at zero while the period runs hands over to
					// red, which then counts up, the same direction startRidingTime uses for
					// counting up.
					ridingTimeGroup.select(auxRedTimers[RIDING_TIME]);
					auxRedTimers[RIDING_TIME].setDirection(false);
					auxRedTimers[RIDING_TIME].setRunning(true);
				}
			}
			else if (source == auxRedTimers[RIDING_TIME])
			{
				EditableJLabelField.TimerFieldEvent e = (EditableJLabelField.TimerFieldEvent) evt;
				// Similarly, the switch from empty red to green
				if (e.type == EditableJLabelField.STOPPED &&
					e.value == 0L && periodTimer.isRunning())
				{
					ridingTimeGroup.select(auxGreenTimers[RIDING_TIME]);
					auxGreenTimers[RIDING_TIME].setDirection(false);
					auxGreenTimers[RIDING_TIME].setRunning(true);
				}
			}

			else if (source == periodTimer)
			{
				EditableJLabelField.TimerFieldEvent e = (EditableJLabelField.TimerFieldEvent) evt;
				if (e.type == EditableJLabelField.STOPPED)
				{
					// Stopping the period clock stops both riding timers and clears the riding
					// selection, so riding time never runs while the clock is stopped.
					auxGreenTimers[RIDING_TIME].setRunning(false);
					auxRedTimers[RIDING_TIME].setRunning(false);
					ridingTimeGroup.select(null);
				}

				else if (e.type == EditableJLabelField.RESTORED)
				{
					// Restore the riding times saved when the period timer was started
					if (lastRidingTimerValues != null)
					{
						auxGreenTimers[RIDING_TIME].setValue(lastRidingTimerValues[0], true);
						auxRedTimers[RIDING_TIME].setValue(lastRidingTimerValues[1], true);
						// Cleared after use so the same snapshot is never restored twice.
						lastRidingTimerValues = null;
					}
				}

				else if (e.type == EditableJLabelField.RUNNING)
				{
					// The snapshot is taken before any riding timer starts, so a later RESTORED
					// event rolls both back to the values they had when this run began.
					lastRidingTimerValues = new long [2];
					lastRidingTimerValues[0] = auxGreenTimers[RIDING_TIME].getValue();
					lastRidingTimerValues[1] = auxRedTimers[RIDING_TIME].getValue();
					int control = scoreHandler.getControl();
					// Someone has control: run riding time for them.
					if (control != NO_CONTROL)
					{
						int color = (colorToPosition[0] == control ? 0 : 1);
						startRidingTime(color);
					}

					else
					{
						// Nobody has control: show an existing riding time on the scoreboard, if any.
						if (scoreBoard != null)
						{
							// Green wins when both are nonzero; the value is written back
							// unchanged with the second argument true, and with both zero the
							// shared labels are cleared.
							if (auxGreenTimers[RIDING_TIME].getValue() != 0L)
								auxGreenTimers[RIDING_TIME].setValue(auxGreenTimers[RIDING_TIME].getValue(), true);
							else if (auxRedTimers[RIDING_TIME].getValue() != 0L)
								auxRedTimers[RIDING_TIME].setValue(auxRedTimers[RIDING_TIME].getValue(), true);
							else
							{
								scoreBoard.activeTimer.setText("");
								scoreBoard.activeTimerSource.setText("");
							}
						}
					}
				}
			}
		}
		else	if (source == periodTimer)
		{
			// Non-college match: clear the scoreboard's active timer when the period timer starts.
			EditableJLabelField.TimerFieldEvent e =
				(EditableJLabelField.TimerFieldEvent) evt;
			// Only the start event (RUNNING) matters here. Other period timer events are ignored
			// outside college.
			if (e.type == EditableJLabelField.RUNNING && scoreBoard != null)
			{
				// Outside college, starting the period clock just blanks the shared active-timer
				// labels.
				scoreBoard.activeTimer.setText("");
				scoreBoard.activeTimerSource.setText("");
			}
		}
	}

	/**
	 * Called with the colour that has control (0 green, 1 red). If the opponent's riding time is
	 * above zero it counts down first; e.g. red at 20000 ms when green gains control runs red
	 * down, and when red stops at zero actionPerformed starts green counting up. If the opponent
	 * is at zero, the controller counts up at once.
	 */
	private void startRidingTime(int color)
	{
		// Count down the opponent's accumulated riding time first, then count up the controller's own.
		EditableJLabelField countDownIfNon0, otherwiseCountUp;
		if (color == 0)
		{
			countDownIfNon0 = auxRedTimers[RIDING_TIME];
			otherwiseCountUp = auxGreenTimers[RIDING_TIME];
		}
		else
		{
			countDownIfNon0 = auxGreenTimers[RIDING_TIME];
			otherwiseCountUp = auxRedTimers[RIDING_TIME];
		}
		if (countDownIfNon0.getValue() > 0L)
		{
			ridingTimeGroup.select(countDownIfNon0);
			countDownIfNon0.setDirection(true);
			countDownIfNon0.setRunning(true);
		}
		else
		{
			ridingTimeGroup.select(otherwiseCountUp);
			otherwiseCountUp.setDirection(false);
			otherwiseCountUp.setRunning(true);
		}
	}

}
