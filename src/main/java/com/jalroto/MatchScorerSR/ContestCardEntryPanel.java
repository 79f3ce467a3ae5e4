package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.TeamScoreAdjustment;
import com.jalroto.Shared.WidgetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContestCardEntryPanel extends JPanel
       implements CommonScoringValues, ActionListener, ListSelectionListener,
                  ListCellRenderer
{
  // Events which can be emitted by this panel.  These always have ID=1001.
  public static final String MATCH_CANCELLED = "Cancel";
  public static final String SUBMIT_MATCH    = "Submit";

  // Text for the cancel/submit button.
  public static final String CS_BUTTON_CANCEL = " Wrong match ";
  public static final String CS_BUTTON_SUBMIT = "Submit result";

  // Text for the start/restart button.
  private static final String SR_BUTTON_START   = "    Start    ";
  private static final String SR_BUTTON_RESTART = "Start over";

  // Text for the button that shows who has choice.
  private static final String SC_BUTTON_NA      = "   Choice N/A   ";
  private static final String SC_BUTTON_GREEN   = "Green has choice";
  private static final String SC_BUTTON_RED     = " Red has choice ";
  private static final String SC_BUTTON_UNKNOWN = "Choice unknown";

  // Title of the border around the match-ending reasons.
  private static final String WIN_REASON_TITLE = "Reason the match ended";

  // Whether a score entry may be moved from one period into the next.
  private static final boolean MOVE_ACROSS_PERIODS = false;

  // Layout of the subsection scoring panels.
  private static final int REG_SCORE_ENTRIES_PER_ROW = 5;
  private static final int OT_SCORE_ENTRIES_PER_ROW  = 2;
  private static final int MAIN_SCORE_ENTRY_ROWS     = 4;
  private static final int SEPARATE_SCORE_ENTRY_ROWS = 1;

  // Arrow symbols used on the period and move buttons.
  public static final String LEFT_ARROW  = "\u25c0";
  public static final String RIGHT_ARROW = "\u25b6";
  public static final String MOVE_LEFT   = "\u2190";
  public static final String MOVE_RIGHT  = "\u2192";
  public static final String MOVE_NORTH  = "\u2191";
  public static final String MOVE_SOUTH  = "\u2193";

  // Background colors of the score display, indexed by ankle band color
  // (0=Green, 1=Red).
  private static final Color[] SCORE_COLORS =
      new Color[] { new Color(200,255,210), new Color(255, 234, 244) };

  // Format used to display the time of day the match ended.
  public static final DateFormat END_TIME_FORMAT =
      DateFormat.getTimeInstance(DateFormat.SHORT);

  // matchInfo -> Holds information about this match.
  private RemoteMatchInfo matchInfo;

  // fontCtl -> Controls the font sizes of the widgets in this panel.
  private CommonFontSettings fontCtl;

  // panelClient -> The software that receives notifications from this panel.
  // Whenever the "Cancel" or "Submit" button is clicked, a corresponding
  // event (whose ID is always 1001) will be sent to this action listener.
  private ActionListener panelClient;

  // scoreHandler -> The handler that provides most of the scoring logic for
  // the match.
  private MatchScoringHandler scoreHandler;

  // officialsList -> A reference to the global list of match officials' names.
  private ArrayList<String> officialsList;

  // clockPanel -> Supplies the match clock state.  May be null.
  private ClockControlPanel clockPanel;

  // penaltiesList -> Holds the manually entered score adjustments for this
  // match.  Each element is a DetailedScoreAdjustment object.
  private DefaultListModel<DetailedScoreAdjustment> penaltiesList;

  // startRestartButton -> When the match is at period 0, this is labeled
  // "Start"; at all other times it is labeled "Start over".  Clicking this
  // button either (1) sets the scorer's period to 1, or (2) deletes all score
  // entries and sets the period back to 0.
  private JButton startRestartButton;

  // scoreOptions -> The selectable score entry types.  The index of each
  // matches its position in the handler's scoring options.
  private SelectableJLabelGroup<ContestCardScoreEntry> scoreOptions;

  // onlyConfirmedScores -> If checked, the software does not help the user
  // score.
  private JCheckBox onlyConfirmedScores;

  // scoreDescription -> A non-editable JTextArea that displays the full
  // description for whichever score entry button is currently selected in
  // the scoreOptions group.
  private JTextArea scoreDescription;

  // Buttons (and their border panels) used to add the selected entry to
  // the score.
  private JButton       addToGreenButton;
  private JPanel        addToGreenPanel;
  private JButton       addToRedButton;
  private JPanel        addToRedPanel;
  private JButton       addToBothButton;
  private JPanel        addToBothPanel;

  // Buttons that move to the previous or next period.
  private JButton       prevPeriodButton;
  private JButton       nextPeriodButton;

  // Checkbox labeled "Show score order" that draws lines showing the order
  // of the score entries when selected.
  private JCheckBox     showSequence;

  // Button labeled "Remove" that removes scoreHandler.getSelected() if not
  // NULL.
  private JButton       removeButton;

  // JLabel placed to the right of removeButton that displays a shortened
  // description of which score entry will be deleted if removeButton is
  // clicked.
  private JLabel        removeItemLabel;

  // Buttons that move the selected score entry earlier, later, to North or
  // to South.
  private JButton       moveEarlierButton;
  private JButton       moveLaterButton;
  private JButton       moveNorthButton;
  private JButton       moveSouthButton;

  // Button labeled "Replace" that replaces scoreHandler.getSelected()
  // (if not NULL) with a copy of the score entry button currently selected
  // in scoreOptions.
  private JButton       replaceButton;

  // JLabel placed to the right of replaceButton that displays a shortened
  // description of which score entry will be replaced by the item in
  // scoreOptions, if replaceButton is clicked.
  private JLabel        replaceItemLabel;

  // The button that shows which contestant has choice in the current period.
  private JButton showChoiceButton;

  // The button that brings up the "Team penalties" dialog.
  private JButton teamPenaltiesButton;

  // Contestant names, indexed 0=North, 1=South.
  private JTextArea playerNames[];

  // Team names, indexed 0=North, 1=South.
  private JTextArea teamNames[];

  // Ankle band color selectors (Green, Red), indexed 0=North, 1=South.
  private SelectableJLabelGroup[] playerColors;

  // periodLabels -> The names of the match's regulation periods, followed by
  // the overtime periods.
  private SelectableJLabelGroup<SelectableJLabel> periodLabels;

  // Subsection scoring panels for North [0] and South [1], regulation
  // periods followed by overtime periods.
  private ArrayList<ArrayList<JPanel>> scoringPanels;

  // Split pane holding the scrollable regulation and overtime panels.
  private JScrollPane          leftOfCenterPanel;
  private JScrollPane          rightOfCenterPanel;
  private JSplitPane           centerPanel;
  private ScoreConnectorPanel  regulationPanel;
  private ScoreConnectorPanel  overtimePanel;

  // setEndTimeButton -> Button that opens a dialog to set the match end
  // date/time.
  private JButton setEndTimeButton;

  // endDateTime -> The match end time in milliseconds since 01/01/1970, or
  // 0 if not set.
  private long endDateTime;

  // endTimeOfDay -> Time of day when the match ended, displayed in the
  // format END_TIME_FORMAT.
  private JTextField endTimeOfDay;

  // durationButton -> Button that can change the text in matchDuration.
  private JButton durationButton;

  // matchDuration -> The match duration (M:SS), taken from the clock or
  // entered by the user.
  private JTextField matchDuration;

  // reasonSelector -> Selects the reason the match ended.
  private SelectableJLabelGroup<SelectableJLabel> reasonSelector;

  // winnerSelector -> Badges that can be touched to select or deselect the
  // match's winner.
  private SelectableJLabelGroup<SelectableJLabel> winnerSelector;

  // Score, name and team displays, indexed 0=North, 1=South.
  private PlayerScorePanel playerPanels[];

  // setOfficialButton -> Button labeled "Official:" that pops up a dialog
  // where the referee can select his/her own name as the meet official.
  private JButton setOfficialButton;

  // officialName -> The name of the official.  Not editable directly.
  private JTextField officialName;

  // recommendation -> Displays a suggestion for the user's next step.
  private JTextArea recommendation;

  // The button that either cancels the match, or submits its results.
  private JButton cancelSubmitButton;

  // The label used by getListCellRendererComponent() to render list cells.
  private JLabel rendererLabel;

  // Border for the add button panels that aren't recommended.
  private static final EmptyBorder btnNotRecommended = new EmptyBorder(2,2,2,2);

  // Border for the recommended add button panel.
  private static final LineBorder btnRecommended =
      new LineBorder(Color.BLACK, 2);

  // Valid formats for the end date and end date/time text.
  private static final DateFormat endDateFormat =
      DateFormat.getDateInstance(DateFormat.SHORT);
  private static final DateFormat endDateTimeParser =
      new SimpleDateFormat("MM/dd/yy hh:mm a");

  // Choices available in the AM/PM dropdown menu.
  private static final String[] amPmOptions = { "AM", "PM" };

  // The 2 entries that always appear at the top of the JComboBox that
  // holds the official's name.
  private static final String[] officialsOptions = {
      "- Select an official -",
      "- My name isn't listed -"
  };

  /**
   * Initialize the panel.
   * 
   * @param match
   * The match being scored.
   * @param handler
   * Scoring model used to update the score and period on this panel.
   * @param fontSettings
   * Defines the font size to be used for each class of widget that appears
   * on this panel.
   * @param officials
   * Reference to the global list of officials' names.  Names entered by the
   * user are added to it.
   * @param listener
   * If not NULL, this is the panel's client.  The client will receive an
   * event whenever the cancel/submit button is clicked.
   */
  public ContestCardEntryPanel(RemoteMatchInfo match,
      MatchScoringHandler handler, CommonFontSettings fontSettings,
      ArrayList<String> officials, ActionListener listener)
  {
    super(new BorderLayout());
    matchInfo     = match;
    fontCtl       = fontSettings;
    panelClient   = listener;
    scoreHandler  = handler;
    // The panel listens to the handler for its "SelectionChange" and "ScoreChange" events.
    scoreHandler.addActionListener(this);
    // There is no clock until setClockPanel() is called, and every use of the clock checks for
    // null.
    clockPanel    = null;
    final int subsections = scoreHandler.getRegulationSubsections();
    final int otSubsections = scoreHandler.getOvertimeSubsections(-1);

    // Shared list of officials' names.
    officialsList = officials;
    penaltiesList = new DefaultListModel<DetailedScoreAdjustment>();

    startRestartButton  = new JButton(SR_BUTTON_START);
    startRestartButton.addActionListener(this);
    fontCtl.setFontSize(startRestartButton, CommonFontSettings.FONT_SCORE);
    startRestartButton.setFocusable(false);
    startRestartButton.setEnabled(false);

    // Score entry options.
    ContestCardScoreEntry[] options =
        scoreHandler.getAllScoringOptions(-3);
    scoreOptions = new SelectableJLabelGroup<ContestCardScoreEntry>(false);
    scoreOptions.addSelectionListener(this);
    for (int i=0; i < options.length; i++) {
      // Copy i keeps the handler's option index i, which isVeryCommonType(i) depends on.
      ContestCardScoreEntry copy = options[i].duplicate(false, 0);
      fontCtl.setFontSize(copy, CommonFontSettings.FONT_SCORE);
      if (scoreHandler.isVeryCommonType(i))
        copy.setFont(copy.getFont().deriveFont(copy.getFont().getSize()+7f));
      scoreOptions.add(copy);
    }

    onlyConfirmedScores = new JCheckBox("Don't help score");
    onlyConfirmedScores.setFocusable(false);
    onlyConfirmedScores.setEnabled(true);
    fontCtl.setFontSize(onlyConfirmedScores, CommonFontSettings.FONT_SCORE);
    scoreDescription = new JTextArea(1, 20);
    scoreDescription.setLineWrap(false);
    scoreDescription.setWrapStyleWord(false);
    scoreDescription.setFont(fontCtl.descriptionFont);
    scoreDescription.setEditable(false);
    scoreDescription.setFocusable(false);
    scoreDescription.setOpaque(false);

    addToGreenButton = new JButton("Green");
    addToGreenButton.addActionListener(this);
    addToGreenButton.setFocusable(false);
    addToGreenButton.setEnabled(false);
    fontCtl.setFontSize(addToGreenButton, CommonFontSettings.FONT_SCORE);
    addToGreenPanel = new JPanel();
    addToGreenPanel.setBorder(btnNotRecommended);
    addToGreenPanel.add(addToGreenButton);

    addToRedButton = new JButton("Red");
    addToRedButton.addActionListener(this);
    addToRedButton.setFocusable(false);
    addToRedButton.setEnabled(false);
    fontCtl.setFontSize(addToRedButton, CommonFontSettings.FONT_SCORE);
    addToRedPanel = new JPanel();
    addToRedPanel.setBorder(btnNotRecommended);
    addToRedPanel.add(addToRedButton);

    addToBothButton = new JButton("Both");
    addToBothButton.addActionListener(this);
    addToBothButton.setFocusable(false);
    addToBothButton.setEnabled(false);
    fontCtl.setFontSize(addToBothButton, CommonFontSettings.FONT_SCORE);
    addToBothPanel = new JPanel();
    addToBothPanel.setBorder(btnNotRecommended);
    addToBothPanel.add(addToBothButton);

    prevPeriodButton = new JButton(LEFT_ARROW);
    prevPeriodButton.addActionListener(this);
    fontCtl.setFontSize(prevPeriodButton, CommonFontSettings.FONT_SCORE);
    prevPeriodButton.setFocusable(false);
    prevPeriodButton.setEnabled(false);
    nextPeriodButton = new JButton(RIGHT_ARROW);
    nextPeriodButton.addActionListener(this);
    fontCtl.setFontSize(nextPeriodButton, CommonFontSettings.FONT_SCORE);
    nextPeriodButton.setFocusable(false);
    nextPeriodButton.setEnabled(false);

    showSequence = new JCheckBox("Show score order");
    showSequence.setFocusable(false);
    showSequence.setEnabled(true);
    showSequence.addActionListener(this);
    fontCtl.setFontSize(showSequence, CommonFontSettings.FONT_SCORE);

    removeButton = new JButton("Remove");
    removeButton.addActionListener(this);
    fontCtl.setFontSize(removeButton, CommonFontSettings.FONT_SCORE);
    removeButton.setFocusable(false);
    removeButton.setEnabled(false);
    removeItemLabel = new JLabel("");
    fontCtl.setFontSize(removeItemLabel, CommonFontSettings.FONT_SCORE);

    moveEarlierButton = new JButton(MOVE_LEFT);
    moveEarlierButton.addActionListener(this);
    fontCtl.setFontSize(moveEarlierButton, CommonFontSettings.FONT_SCORE);
    moveEarlierButton.setFocusable(false);
    moveEarlierButton.setEnabled(false);
    moveLaterButton = new JButton(MOVE_RIGHT);
    moveLaterButton.addActionListener(this);
    fontCtl.setFontSize(moveLaterButton, CommonFontSettings.FONT_SCORE);
    moveLaterButton.setFocusable(false);
    moveLaterButton.setEnabled(false);
    moveNorthButton = new JButton(MOVE_NORTH);
    moveNorthButton.addActionListener(this);
    fontCtl.setFontSize(moveNorthButton, CommonFontSettings.FONT_SCORE);
    moveNorthButton.setFocusable(false);
    moveNorthButton.setEnabled(false);
    moveSouthButton = new JButton(MOVE_SOUTH);
    moveSouthButton.addActionListener(this);
    fontCtl.setFontSize(moveSouthButton, CommonFontSettings.FONT_SCORE);
    moveSouthButton.setFocusable(false);
    moveSouthButton.setEnabled(false);

    replaceButton = new JButton("Replace");
    replaceButton.addActionListener(this);
    fontCtl.setFontSize(replaceButton, CommonFontSettings.FONT_SCORE);
    replaceButton.setFocusable(false);
    replaceButton.setEnabled(false);
    replaceItemLabel = new JLabel("");
    fontCtl.setFontSize(replaceItemLabel, CommonFontSettings.FONT_SCORE);

    showChoiceButton = new JButton(SC_BUTTON_NA);
    showChoiceButton.addActionListener(this);
    fontCtl.setFontSize(showChoiceButton, CommonFontSettings.FONT_SCORE);
    showChoiceButton.setFocusable(false);
    showChoiceButton.setEnabled(false);
    teamPenaltiesButton = new JButton("Team penalties");
    teamPenaltiesButton.addActionListener(this);
    fontCtl.setFontSize(teamPenaltiesButton, CommonFontSettings.FONT_SCORE);
    teamPenaltiesButton.setFocusable(false);

    // Per-contestant widgets.
    playerNames    = new JTextArea[2];
    teamNames      = new JTextArea[2];
    playerColors   = new SelectableJLabelGroup[2];

    periodLabels = new SelectableJLabelGroup<SelectableJLabel>(false);
    periodLabels.addSelectionListener(this);
    // One list of subsection panels per contestant.
    scoringPanels = new ArrayList<ArrayList<JPanel>>(2);
    winnerSelector = new SelectableJLabelGroup<SelectableJLabel>(false);
    winnerSelector.addSelectionListener(this);
    playerPanels = new PlayerScorePanel[2];
    for (int i=0; i < 2; i++) {
      int index = (i == 0) ? 0 : 1;
      playerNames[index] = new JTextArea(2, 15);
      playerNames[index].setLineWrap(true);
      playerNames[index].setWrapStyleWord(true);
      playerNames[index].setOpaque(false);
      playerNames[index].setFont(fontCtl.playerNameFont);
      playerNames[index].setEditable(false);
      playerNames[index].setFocusable(false);
      playerNames[index].setText(matchInfo.getPlayerName(index));
      teamNames[index] = new JTextArea(1, 20);
      teamNames[index].setLineWrap(false);
      teamNames[index].setWrapStyleWord(false);
      teamNames[index].setOpaque(false);
      teamNames[index].setFont(fontCtl.teamNameFont);
      teamNames[index].setEditable(false);
      teamNames[index].setFocusable(false);
      teamNames[index].setText(matchInfo.getTeamName(index));
      playerColors[index] = new SelectableJLabelGroup<SelectableJLabel>(true);
      SelectableJLabel colorLabel =
          new SelectableJLabel(null, "Green", Color.BLACK);
      colorLabel.setFont(fontCtl.fixedTinyFont);
      playerColors[index].add(colorLabel);
      colorLabel = new SelectableJLabel(null, "Red", Color.BLACK);
      colorLabel.setFont(fontCtl.fixedTinyFont);
      playerColors[index].add(colorLabel);
      playerColors[index].addSelectionListener(this);

      int totSubsections = subsections + otSubsections;
      ArrayList<JPanel> panelSet = new ArrayList<JPanel>(totSubsections);
      scoringPanels.add(panelSet);
      // Subsection numbers are 1-based and run through regulation and then overtime. false selects
      // North's panel and true selects South's.
      for (int j=1; j <= totSubsections; j++)
        panelSet.add(scoreHandler.getSubsectionDisplayPanel(index == 1, j));
      playerPanels[index] = new PlayerScorePanel(match, index, winnerSelector);
    }

    setEndTimeButton = new JButton("Ended at:");
    setEndTimeButton.addActionListener(this);
    fontCtl.setFontSize(setEndTimeButton, CommonFontSettings.FONT_SCORE);
    setEndTimeButton.setFocusable(false);
    setEndTimeButton.setEnabled(false);
    endDateTime = 0;
    endTimeOfDay = new JTextField(6);
    endTimeOfDay.setOpaque(false);
    fontCtl.setFontSize(endTimeOfDay, CommonFontSettings.FONT_SCORE);
    endTimeOfDay.setEditable(false);
    endTimeOfDay.setFocusable(false);

    durationButton = new JButton("Duration:");
    durationButton.addActionListener(this);
    fontCtl.setFontSize(durationButton, CommonFontSettings.FONT_SCORE);
    durationButton.setFocusable(false);
    durationButton.setEnabled(false);
    matchDuration = new JTextField(4);
    matchDuration.setOpaque(false);
    fontCtl.setFontSize(matchDuration, CommonFontSettings.FONT_SCORE);
    matchDuration.setEditable(false);
    matchDuration.setFocusable(false);

    // Match-ending reasons.
    boolean isBye = matchInfo.getPlayer(0) == null ||
                    matchInfo.getPlayer(1) == null;
    // A match missing either contestant is a bye and gets the bye set of ending reasons.
    String resultOptions[] = scoreHandler.getAllMatchResultOptions(isBye);
    reasonSelector = new SelectableJLabelGroup<SelectableJLabel>(true);
    reasonSelector.addSelectionListener(this);
    for (int i=0; i < resultOptions.length; i++) {
      SelectableJLabel entry = new SelectableJLabel(null, resultOptions[i], Color.BLACK);
      fontCtl.setFontSize(entry, CommonFontSettings.FONT_SCORE);
      reasonSelector.add(entry);
    }

    setOfficialButton = new JButton("Official:");
    setOfficialButton.addActionListener(this);
    fontCtl.setFontSize(setOfficialButton, CommonFontSettings.FONT_SCORE);
    setOfficialButton.setFocusable(false);
    setOfficialButton.setEnabled(false);
    officialName = new JTextField(15);
    officialName.setOpaque(false);
    fontCtl.setFontSize(officialName, CommonFontSettings.FONT_SCORE);
    officialName.setEditable(false);
    officialName.setFocusable(false);

    recommendation = new JTextArea(3, 0);
    recommendation.setLineWrap(true);
    recommendation.setWrapStyleWord(true);
    recommendation.setOpaque(true);
    recommendation.setBackground(new Color(0x00, 0x00, 0x40));
    recommendation.setForeground(Color.WHITE);
    recommendation.setFont(fontCtl.recommendationFont);
    recommendation.setEditable(false);
    recommendation.setFocusable(false);

    cancelSubmitButton = new JButton(CS_BUTTON_CANCEL);
    cancelSubmitButton.addActionListener(this);
    fontCtl.setFontSize(cancelSubmitButton, CommonFontSettings.FONT_SCORE);
    cancelSubmitButton.setFocusable(false);

    rendererLabel = new JLabel();
    rendererLabel.setOpaque(true);
    fontCtl.setFontSize(rendererLabel, CommonFontSettings.FONT_COMMON);

    // Give all period displays a consistent preferred size.
    Dimension regulationSize = scoreHandler.getSubsectionPanelSize(
        MAIN_SCORE_ENTRY_ROWS, SEPARATE_SCORE_ENTRY_ROWS,
        REG_SCORE_ENTRIES_PER_ROW,
        scoreOptions.get(0).getFont());
    Dimension overtimeSize   = scoreHandler.getSubsectionPanelSize(
        MAIN_SCORE_ENTRY_ROWS, SEPARATE_SCORE_ENTRY_ROWS,
        OT_SCORE_ENTRIES_PER_ROW,
        scoreOptions.get(0).getFont());
    // When either size is missing, the panels keep their own sizes and the minimum pane sizes
    // below are not set.
    if (regulationSize == null || overtimeSize == null) {
      System.err.println(
          "ContestCardEntryPanel: getSubsectionPanelSize() is null.");
    } else {
      for (int i=0; i < scoringPanels.size(); i++) {
        ArrayList<JPanel> panelSet = scoringPanels.get(i);
        for (int j=0; j < panelSet.size(); j++) {
          JPanel setMe = panelSet.get(j);
          // j is 0-based, so the first `subsections` panels are regulation periods and the rest
          // are overtime.
          Dimension preferredSize = (j < subsections) ?
              regulationSize : overtimeSize;
          setMe.setPreferredSize(preferredSize);
          setMe.setMinimumSize(preferredSize);
        }
      }
    }

    // Build the north panel.
    JPanel northPanel = new JPanel(new BorderLayout());
    JPanel northOfNorthPanel = new JPanel(new BorderLayout());
    String typeText = (matchInfo.getConsolation()) ?
        "Consolation" : "Championship";
    JLabel roundLabel = new JLabel("Round: " + typeText + " " + matchInfo.getRound());
    fontCtl.setFontSize(roundLabel, CommonFontSettings.FONT_SCORE);
    northOfNorthPanel.add(roundLabel, java.awt.BorderLayout.WEST);

    JPanel row = new JPanel();
    JLabel bracketLabel = new JLabel("Bracket: " + matchInfo.getBracket());
    fontCtl.setFontSize(bracketLabel, CommonFontSettings.FONT_SCORE);
    row.add(bracketLabel);
    String periodTimes = matchInfo.getPeriodTimes();
    // When period times are missing, a fallback string is chosen by processor type and consolation
    // flag. The string is only displayed.
    if (periodTimes == null) {
      System.err.println(
          "ContestCardEntryPanel(" + matchInfo.getNumberText() + "):");
      System.err.println("  Period times not supplied in matchInfo.");
      String panelType = matchInfo.getScoreProcessorType();
      if ("College wrestling".equals(panelType))
        periodTimes = "3,2,2";
      else
        periodTimes = (matchInfo.getConsolation()) ? "1,2,2" : "2,2,2";
    }
    JLabel periodTimesLabel =
        new JLabel("    Period times: (" + periodTimes + ")");
    fontCtl.setFontSize(periodTimesLabel, CommonFontSettings.FONT_SCORE);
    row.add(periodTimesLabel);
    northOfNorthPanel.add(row, BorderLayout.CENTER);
    String matchAndSequence = "Match: " + matchInfo.getNumberText();
    // The sequence number is shown only when it is nonzero.
    if (matchInfo.getLocationIndex() != 0)
      matchAndSequence += ", Seq. #" + Integer.toString(matchInfo.getLocationIndex());
    JLabel matchNumberLabel = new JLabel(matchAndSequence);
    fontCtl.setFontSize(matchNumberLabel, CommonFontSettings.FONT_SCORE);
    northOfNorthPanel.add(matchNumberLabel, BorderLayout.EAST);
    row = new JPanel();
    row.add(startRestartButton);
    JLabel scoreOptionsLabel = new JLabel("Click/tap:");
    fontCtl.setFontSize(scoreOptionsLabel, CommonFontSettings.FONT_SCORE);
    row.add(scoreOptionsLabel);
    for (int i=0; i < scoreOptions.size(); i++)
      row.add(scoreOptions.get(i));
    northOfNorthPanel.add(row, BorderLayout.SOUTH);
    northPanel.add(northOfNorthPanel, BorderLayout.NORTH);

    JPanel southOfNorthPanel = new JPanel(new BorderLayout());
    row = new JPanel(new BorderLayout());
    JPanel rowWest = new JPanel();
    rowWest.add(onlyConfirmedScores);
    row.add(rowWest, BorderLayout.WEST);
    JPanel rowCenter = new JPanel();
    JLabel scoreDescriptionLabel = new JLabel("Description:");
    fontCtl.setFontSize(scoreDescriptionLabel, CommonFontSettings.FONT_SCORE);
    rowCenter.add(scoreDescriptionLabel);
    rowCenter.add(scoreDescription);
    JLabel addLabel = new JLabel("Add to:");
    fontCtl.setFontSize(addLabel, CommonFontSettings.FONT_SCORE);
    rowCenter.add(addLabel);
    rowCenter.add(addToGreenPanel);
    rowCenter.add(addToRedPanel);
    rowCenter.add(addToBothPanel);
    row.add(rowCenter, BorderLayout.CENTER);
    JPanel rowEast = new JPanel();
    rowEast.add(prevPeriodButton);
    JLabel periodLabel = new JLabel("Period");
    fontCtl.setFontSize(periodLabel, CommonFontSettings.FONT_SCORE);
    rowEast.add(periodLabel);
    rowEast.add(nextPeriodButton);
    row.add(rowEast, BorderLayout.EAST);
    southOfNorthPanel.add(row, BorderLayout.NORTH);

    row = new JPanel(new BorderLayout());
    rowWest = new JPanel();
    rowWest.add(showSequence);
    rowWest.add(removeButton);
    rowWest.add(removeItemLabel);
    JLabel orLabel = new JLabel(", move it:");
    fontCtl.setFontSize(orLabel, CommonFontSettings.FONT_SCORE);
    rowWest.add(orLabel);
    rowWest.add(moveEarlierButton);
    rowWest.add(moveLaterButton);
    rowWest.add(moveNorthButton);
    rowWest.add(moveSouthButton);
    orLabel = new JLabel(", or");
    fontCtl.setFontSize(orLabel, CommonFontSettings.FONT_SCORE);
    rowWest.add(orLabel);
    rowWest.add(replaceButton);
    rowWest.add(replaceItemLabel);
    row.add(rowWest, BorderLayout.WEST);
    rowEast = new JPanel();
    // No room for the choice button with small fonts.
    if (!fontCtl.isSmall)
      rowEast.add(showChoiceButton);
    rowEast.add(teamPenaltiesButton);
    row.add(rowEast, BorderLayout.EAST);
    southOfNorthPanel.add(row, BorderLayout.SOUTH);
    northPanel.add(southOfNorthPanel, BorderLayout.SOUTH);
    // End of the setup for northPanel.

    // This split pane holds the regulation periods on the left and the
    // overtime periods on the right.
    centerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // A resize weight of 1.0 gives all extra width to the regulation side.
    centerPanel.setResizeWeight(1.0);
    centerPanel.setOneTouchExpandable(false);
    if (System.getProperty("os.name").startsWith("Windows"))
      centerPanel.setDividerSize(centerPanel.getDividerSize()+4);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    regulationPanel = new ScoreConnectorPanel(gbl, 1, subsections);
    gbc.gridx     = 0;
    gbc.gridy     = 0;
    gbc.gridheight= 1;
    gbc.gridwidth = 1;
    gbc.weightx   = 0.0;
    gbc.weighty   = 0.0;
    gbc.fill      = GridBagConstraints.NONE;
    gbc.anchor    = GridBagConstraints.CENTER;
    // Grid rows are laid out as follows: 0 holds titles, 1 a separator, 2-4 North (colors, name,
    // team), 5 a separator, 6-8 South and 9 a separator. Column 0 holds the contestants.
    regulationPanel.add(new JLabel("Contestants"), gbc);

    gbc.fill      = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridy     = 1;
    regulationPanel.add(new JSeparator(), gbc);
    gbc.gridy     = 5;
    regulationPanel.add(new JSeparator(), gbc);
    gbc.gridy     = 9;
    regulationPanel.add(new JSeparator(), gbc);
    for (int i=0; i < 2; i++) {
      int index = (i == 0) ? 0 : 1;
      gbc.gridwidth = 1;
      // North starts at row 2 and South at row 6 (2 + 1*4).
      gbc.gridy     = 2 + i * 4;
      gbc.fill      = GridBagConstraints.NONE;
      gbc.anchor    = GridBagConstraints.CENTER;
      JPanel row2 = new JPanel();
      for (int j=0; j < playerColors[index].size(); j++)
        row2.add(playerColors[index].get(j));
      regulationPanel.add(row2, gbc);

      gbc.gridy++;
      gbc.anchor  = GridBagConstraints.WEST;
      regulationPanel.add(playerNames[index], gbc);
      gbc.gridy++;
      regulationPanel.add(teamNames[index], gbc);
    }
    // Each period takes two columns, a vertical separator and then the period, so period i sits at
    // column 2+2i. For example, three periods use columns 1 through 6.
    for (int i=0; i < subsections; i++) {
      gbc.gridx++;
      gbc.gridy      = 0;
      // A height of 10 spans rows 0 through 9.
      gbc.gridheight = 10;
      gbc.gridwidth  = 1;
      gbc.fill       = GridBagConstraints.VERTICAL;
      gbc.anchor     = GridBagConstraints.CENTER;
      gbc.weightx    = 0.0;
      gbc.weighty    = 0.0;
      regulationPanel.add(new JSeparator(SwingConstants.VERTICAL), gbc);
  
      gbc.gridx++;
      gbc.gridy      = 0;
      gbc.gridheight = 1;
      gbc.fill       = GridBagConstraints.NONE;
      gbc.anchor     = GridBagConstraints.CENTER;
      SelectableJLabel periodTitle = new SelectableJLabel(null,
          scoreHandler.getSubsectionName(i+1), Color.BLACK);
      fontCtl.setFontSize(periodTitle, CommonFontSettings.FONT_SCORE);
      // Regulation labels are added before overtime labels, so index p-1 of periodLabels is period
      // p throughout.
      periodLabels.add(periodTitle);
      regulationPanel.add(periodTitle, gbc);
  
      gbc.gridy      = 2;
      gbc.gridheight = 3;
      gbc.fill       = GridBagConstraints.BOTH;
      gbc.anchor     = GridBagConstraints.CENTER;
      gbc.weightx    = 1.0;
      gbc.weighty    = 1.0;
      // Row 2 with height 3 lines each scoring panel up with its contestant's three rows; South
      // uses rows 6-8.
      regulationPanel.add(scoringPanels.get(0).get(i), gbc);
  
      gbc.gridy      = 6;
      regulationPanel.add(scoringPanels.get(1).get(i), gbc);
    }

    // Scrollable view of regulationPanel.
    leftOfCenterPanel = new JScrollPane(regulationPanel,
        JScrollPane.VERTICAL_SCROLLBAR_NEVER,
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    JScrollBar hScroller = leftOfCenterPanel.getHorizontalScrollBar();
    if (hScroller == null) {
      System.err.println("!!! Regulation panel has no horizontal scroll bar.");
    } else
      hScroller.setFocusable(false);

    // The regulation view must show at least one period's width and both
    // contestants' scoring panels below the period titles.
    if (regulationSize != null) {
      int minWidth  = regulationSize.width;
      // The height covers both contestants' panels plus the period title. For example, 150-pixel
      // panels and a 20-pixel title give 320.
      int minHeight = 2 * regulationSize.height +
                      periodLabels.get(0).getMinimumSize().height;
      leftOfCenterPanel.setMinimumSize(new Dimension(minWidth, minHeight));
    }
    centerPanel.setLeftComponent(leftOfCenterPanel);

    gbl = new GridBagLayout();
    gbc = new GridBagConstraints();
    // Overtime periods are numbered from subsections+1, right after the last regulation period.
    overtimePanel = new ScoreConnectorPanel(gbl, subsections+1, otSubsections);
    gbc.gridx     = 0;
    gbc.gridy     = 1;
    gbc.gridheight= 1;
    gbc.gridwidth = GridBagConstraints.REMAINDER;    //end row
    gbc.weightx   = 0.0;
    gbc.weighty   = 0.0;
    gbc.fill      = GridBagConstraints.HORIZONTAL;
    gbc.anchor    = GridBagConstraints.CENTER;
    overtimePanel.add(new JSeparator(), gbc);
    gbc.gridy     = 5;
    overtimePanel.add(new JSeparator(), gbc);
    gbc.gridy     = 9;
    overtimePanel.add(new JSeparator(), gbc);
    // Overtime puts each period first and its separator after it, starting at column 0 with no
    // contestant column.
    for (int i=0; i < otSubsections; i++) {
      gbc.gridy      = 0;
      gbc.gridwidth  = 1;
      gbc.gridheight = 1;
      gbc.weightx    = 0.0;
      gbc.weighty    = 0.0;
      gbc.fill       = GridBagConstraints.NONE;
      gbc.anchor     = GridBagConstraints.CENTER;
      String title   = scoreHandler.getSubsectionName(subsections + i + 1);
      SelectableJLabel periodTitle =
          new SelectableJLabel(null, title, Color.BLACK);
      fontCtl.setFontSize(periodTitle, CommonFontSettings.FONT_SCORE);
      periodLabels.add(periodTitle);
      overtimePanel.add(periodTitle, gbc);
  
      gbc.gridy      = 2;
      gbc.gridheight = 3;
      gbc.fill       = GridBagConstraints.BOTH;
      gbc.weightx    = 1.0;
      gbc.weighty    = 1.0;
      overtimePanel.add(scoringPanels.get(0).get(subsections+i), gbc);
  
      gbc.gridy      = 6;
      overtimePanel.add(scoringPanels.get(1).get(subsections+i), gbc);

      gbc.gridx++;
      gbc.gridy      = 0;
      gbc.gridheight = 10;
      gbc.fill       = GridBagConstraints.VERTICAL;
      gbc.weightx    = 0.0;
      gbc.weighty    = 0.0;
      overtimePanel.add(new JSeparator(SwingConstants.VERTICAL), gbc);
      gbc.gridx++;
    }

    // Scrollable view of overtimePanel.
    rightOfCenterPanel = new JScrollPane(overtimePanel,
        JScrollPane.VERTICAL_SCROLLBAR_NEVER,
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    hScroller = rightOfCenterPanel.getHorizontalScrollBar();
    if (hScroller == null) {
      System.err.println("!!! Overtime panel has no horizontal scroll bar.");
    } else
      hScroller.setFocusable(false);

    // The overtime view may be made very narrow, but keeps the height of
    // the regulation view.
    if (regulationSize != null) {
      // A 10-pixel minimum lets the overtime pane be nearly hidden, and handlePreviousPeriod()
      // shrinks it to this width.
      int minWidth  = 10;
      int minHeight = 2 * regulationSize.height +
                      periodLabels.get(0).getMinimumSize().height;
      rightOfCenterPanel.setMinimumSize(new Dimension(minWidth, minHeight));
    }
    centerPanel.setRightComponent(rightOfCenterPanel);

    // Set up the southern region.
    JPanel southPanel = new JPanel(new BorderLayout());
    FlowLayout winReasonLayout = new FlowLayout();
    winReasonLayout.setHgap(winReasonLayout.getHgap()+4);
    JPanel winReasonPanel = new JPanel(winReasonLayout);
    TitledBorder winReasonBorder =
        new TitledBorder(new LineBorder(Color.BLACK,1), WIN_REASON_TITLE);
    winReasonBorder.setTitleJustification(TitledBorder.CENTER);
    winReasonBorder.setTitleFont(
        winReasonBorder.getTitleFont().deriveFont(Font.BOLD));
    winReasonPanel.setBorder(winReasonBorder);
    for (int i=0; i < reasonSelector.size(); i++)
      winReasonPanel.add(reasonSelector.get(i));
    JPanel endDetailsPanel = new JPanel();
    JLabel matchLabel = new JLabel("The match");
    fontCtl.setFontSize(matchLabel, CommonFontSettings.FONT_SCORE);
    endDetailsPanel.add(matchLabel);
    endDetailsPanel.add(setEndTimeButton);
    endDetailsPanel.add(endTimeOfDay);
    endDetailsPanel.add(durationButton);
    endDetailsPanel.add(matchDuration);
    JPanel southCenterPanel = new JPanel(new BorderLayout());
    southCenterPanel.add(winReasonPanel, BorderLayout.CENTER);
    southCenterPanel.add(endDetailsPanel, BorderLayout.SOUTH);
    JPanel southSouthPanel = new JPanel(new BorderLayout());
    row = new JPanel(new BorderLayout());
    JPanel rowNorth = new JPanel();
    rowNorth.add(setOfficialButton);
    rowNorth.add(officialName);
    row.add(rowNorth, BorderLayout.NORTH);
    JPanel rowSouth = new JPanel();
    rowSouth.add(cancelSubmitButton);
    row.add(rowSouth, BorderLayout.SOUTH);
    southSouthPanel.add(recommendation, BorderLayout.CENTER);
    southSouthPanel.add(row, BorderLayout.EAST);
    southPanel.add(playerPanels[0], BorderLayout.WEST);
    southPanel.add(playerPanels[1], BorderLayout.EAST);
    southPanel.add(southCenterPanel, BorderLayout.CENTER);
    southPanel.add(southSouthPanel, BorderLayout.SOUTH);
    // End of the setup for southPanel.

    add(northPanel, BorderLayout.NORTH);
    add(centerPanel, BorderLayout.CENTER);
    add(southPanel, BorderLayout.SOUTH);

    recommend(playerColors, false, true);  // Sets the initial suggestion.
  }

  /**
   * Set the clock panel used for timing information.  May be null.
   */
  public void setClockPanel(ClockControlPanel clock)
  {
    clockPanel = clock;
  }

  /**
   * Return a reference to the RemoteMatchInfo whose initial state can be
   * updated based on the scorer's input to this panel.
   */
  public RemoteMatchInfo getMatch()
  {
    return matchInfo;
  }

  /**
   * Return true if the user wants the software to help score.
   */
  public boolean userWantsHelpScoring()
  {
    return !onlyConfirmedScores.isSelected();
  }

  /**
   * Set whether the software should help the user score.
   */
  public void helpUserScore(boolean giveHelp)
  {
    onlyConfirmedScores.setSelected(!giveHelp);
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent evt)
  {
    Object src = evt.getSource();
    if (src == showSequence) {
      regulationPanel.repaint();
      overtimePanel.repaint();
    } else if (src == startRestartButton) {
      int currentPeriod = scoreHandler.getCurrentSubsection();
      if (currentPeriod == 0)
        setCurrentPeriod(1, true);
      else {
        int option = JOptionPane.showConfirmDialog(this,
            "All score entries will be deleted. Are you sure sure want to start over?",
            "Confirm match restart", JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
          scoreHandler.removeAllEntries();
          setCurrentPeriod(0, true);
          // The colors stay chosen after a restart, so the suggestion returns to pressing Start.
          recommend(playerColors[0], true, true);
        }
      }
    } else if (src == addToGreenButton || src == addToRedButton) {
      int colorIndex  = (src == addToGreenButton) ? 0 : 1;
      // The score goes to whichever contestant wears the clicked color: position 1 when South
      // wears it, otherwise 0.
      int position = (isForSouth(colorIndex)) ? 1 : 0;
      ContestCardScoreEntry addMe = scoreOptions.getSelected();
      // createEntry() returns a list, so one palette option can add more than one entry.
      ArrayList<ContestCardScoreEntry> addThese =
          scoreHandler.createEntry(addMe.toString(), position, true);
      for (int i=0; i < addThese.size(); i++)
        fontCtl.setFontSize(addThese.get(i), CommonFontSettings.FONT_SCORE);
      boolean shouldEnd = scoreHandler.addEntries(addThese,
          onlyConfirmedScores.isSelected(), true);
      // The palette is deselected after each addition, so every entry needs a fresh choice.
      scoreOptions.select(null);
      updateShowChoiceButton(-1);
      recommend(scoringPanels, !shouldEnd, true);
    } else if (src == addToBothButton) {
      ContestCardScoreEntry addMe = scoreOptions.getSelected();
      ArrayList<ContestCardScoreEntry> addThese =
          scoreHandler.createEntry(addMe.toString(), -3, true);
      for (int i=0; i < addThese.size(); i++)
        fontCtl.setFontSize(addThese.get(i), CommonFontSettings.FONT_SCORE);
      boolean shouldEnd = scoreHandler.addEntries(addThese,
          onlyConfirmedScores.isSelected(), true);
      scoreOptions.select(null);
      updateShowChoiceButton(-1);
      recommend(scoringPanels, !shouldEnd, true);
    } else if (src == prevPeriodButton) {
      // Ignored while the main timer is running.
      if (clockPanel == null || !clockPanel.mainTimerIsRunning()) {
        int oldSubsection = scoreHandler.getCurrentSubsection();
        boolean doChange = true;
        // The scoring check runs only when the user accepts help. Choosing to correct the reported
        // issues cancels the period change.
        if (!onlyConfirmedScores.isSelected())
          doChange = sanityCheck(oldSubsection);
        if (doChange) {
          int otAttempt = scoreHandler.previousSubsection();
          int newSubsection = scoreHandler.getCurrentSubsection();
          // The handler may leave the period unchanged, so the view is updated only when the
          // period actually moved.
          if (oldSubsection != newSubsection)
            handlePreviousPeriod(newSubsection, otAttempt);
        }
      }
    } else if (src == nextPeriodButton) {
      // Ignored while the main timer is running.
      if (clockPanel == null || !clockPanel.mainTimerIsRunning()) {
        int oldSubsection = scoreHandler.getCurrentSubsection();
        boolean doAdvance = true;
        // When leaving the last regulation period with the score not tied
        // and no overtime entries yet, confirm going into overtime.
        if (oldSubsection == scoreHandler.getRegulationSubsections()) {
          double northScore = scoreHandler.getTotalScore(false);
          double southScore = scoreHandler.getTotalScore(true);
          if (northScore != southScore) {
            boolean ask = true;
            // Overtime periods are scanned until getSubsectionName() returns null. Any entry in
            // one of them means the match has already gone to overtime, and the question is
            // skipped.
            for (int i=oldSubsection+1;
                scoreHandler.getSubsectionName(i) != null; i++)
            {
              if (scoreHandler.hasEntriesFor(i)) {
                ask = false;
                break;
              }
            }
            if (ask) {
              int answer = JOptionPane.showConfirmDialog(this,
                  "The score isn't tied. Are you sure you want to go into overtime?",
                  "Advancing to overtime", JOptionPane.YES_NO_OPTION);
              doAdvance = (answer == JOptionPane.YES_OPTION);
            }
          }
        }
        if (doAdvance) {
          if (!onlyConfirmedScores.isSelected())
            doAdvance = sanityCheck(scoreHandler.getCurrentSubsection());
          if (doAdvance) {
            int otAttempt = scoreHandler.nextSubsection();
            int newSubsection = scoreHandler.getCurrentSubsection();
            if (oldSubsection != newSubsection)
              handleNextPeriod(newSubsection, otAttempt);
          }
        }
      }
    } else if (src == scoreHandler) {
      String action = evt.getActionCommand();
      if (action.equals(MatchScoringHandler.SELECTION_CHANGE)) {
        // The modifiers hold the index of the selected entry, or -1.
        int entryIndex = evt.getModifiers();
        // An index of -1 means no entry is selected on the card.
        if (entryIndex == -1) {
          removeButton.setEnabled(false);
          removeItemLabel.setText("");
          replaceButton.setEnabled(false);
          replaceItemLabel.setText("");
        } else {
          // Remove is offered for any selected entry, while Replace also needs a selected palette
          // option.
          ContestCardScoreEntry selected = scoreHandler.getScoreEntryAt(entryIndex);
          ContestCardScoreEntry replacement  = scoreOptions.getSelected();
          removeButton.setEnabled(true);
          removeItemLabel.setText(getScoreDescription(selected));
          if (replacement != null) {
            replaceButton.setEnabled(true);
            replaceItemLabel.setText("it with " + replacement.toString());
          } else {
            replaceButton.setEnabled(false);
            replaceItemLabel.setText("");
          }
        }
        updateMoveButtonStates();
      } else if (action.equals(MatchScoringHandler.SCORE_CHANGE)) {
        // Both totals are refreshed on every score change. Any chosen result is then cleared, so
        // the winner and reason must be chosen again.
        playerPanels[0].updateScore();
        playerPanels[1].updateScore();
        if (showSequence.isSelected()) {
          regulationPanel.repaint();
          overtimePanel.repaint();
        }

        // Clear the selected winner.
        winnerSelector.select(null);
        winnerSelector.setAutoXOut(false);

        // Clear the selected reason.
        reasonSelector.select(null);
      }
    } else if (src == removeButton) {
      ContestCardScoreEntry selected = scoreHandler.getSelected();
      if (selected != null) {
        boolean shouldEnd = scoreHandler.removeEntry(selected);

        // Reset control to that at the end of the current period.
        int subsection = scoreHandler.getCurrentSubsection();
        // Control is reset to the end of the current period even when the removed entry belongs to
        // another period.
        scoreHandler.setControl(scoreHandler.getControlAtEndOf(subsection));
        updateShowChoiceButton(subsection);
        recommend(scoringPanels, !shouldEnd, true);
      } else
        System.err.println("ContestCardEntryPanel: Removing a null score reference.");
    } else if (src == replaceButton) {
      ContestCardScoreEntry replaceMe = scoreHandler.getSelected();
      ContestCardScoreEntry withMe = scoreOptions.getSelected();
      if (replaceMe == null || withMe == null)
        System.err.println("ContestCardEntryPanel: Cannot replace \"" +
            replaceMe + "\" with \"" + withMe + "\".");
      else {
        ContestCardScoreEntry useMe =
            withMe.duplicate(replaceMe.isSouth(), replaceMe.getSubsection());
        fontCtl.setFontSize(useMe, CommonFontSettings.FONT_SCORE);
        ArrayList<ContestCardScoreEntry> newSet =
            new ArrayList<ContestCardScoreEntry>();
        newSet.add(useMe);
        boolean shouldEnd = scoreHandler.replaceEntry(replaceMe, newSet, false);
        // The replacement is selected so that further moves or replacements apply to it.
        scoreHandler.select(useMe);

        // Reset control if the replaced entry is in the current period.
        int subsection = scoreHandler.getCurrentSubsection();
        if (useMe.getSubsection() == subsection)
          scoreHandler.setControl(scoreHandler.getControlAtEndOf(subsection));
        recommend(scoringPanels, !shouldEnd, true);
      }
    } else if (src == moveEarlierButton || src == moveLaterButton ||
               src == moveNorthButton   || src == moveSouthButton)
    {
      ContestCardScoreEntry candidate = scoreHandler.getSelected();
      if (candidate != null) {
        int direction;
        // These direction bits match the mask from canMoveEntry() that updateMoveButtonStates()
        // reads.
        if (src == moveEarlierButton)
          direction = CardScoreEntrySet.MOVE_WEST;
        else if (src == moveLaterButton)
          direction = CardScoreEntrySet.MOVE_EAST;
        else if (src == moveNorthButton)
          direction = CardScoreEntrySet.MOVE_NORTH;
        else
          direction = CardScoreEntrySet.MOVE_SOUTH;
        if (scoreHandler.moveEntry(candidate, MOVE_ACROSS_PERIODS, direction)) {
          updateMoveButtonStates();
          int subsection = scoreHandler.getCurrentSubsection();
          // Control and the recommended add button change only when the moved entry is in the
          // current period and the control actually differs.
          if (candidate.getSubsection() == subsection) {
            int newControl = scoreHandler.getControlAtEndOf(subsection);
            if (scoreHandler.getControl() != newControl) {
              scoreHandler.setControl(newControl);
              ContestCardScoreEntry selected = scoreOptions.getSelected();
              if (selected != null)
                setRecommendedButton(selected);
            }
          }
        }
      }
    } else if (src == setEndTimeButton) {
      MatchEndTimeDialog dlg   = null;
      // Each dialog needs an owner window. The panel's frame is used, or its dialog if it sits in
      // one, and the button does nothing when neither exists.
      Frame              frame = WidgetUtils.getHostFrame(this);
      if (frame != null)
        dlg = new MatchEndTimeDialog(frame);
      else {
        Dialog dialog = WidgetUtils.getHostDialog(this);
        if (dialog != null)
          dlg = new MatchEndTimeDialog(dialog);
      }
      if (dlg != null) {
        WidgetUtils.showCentered(dlg);
        // The end time may have changed, which affects the submit button's state.
        updateCancelSubmitButton();
      }
    } else if (src == durationButton) {
      MatchDurationDialog dlg   = null;
      Frame               frame = WidgetUtils.getHostFrame(this);
      if (frame != null)
        dlg = new MatchDurationDialog(frame);
      else {
        Dialog dialog = WidgetUtils.getHostDialog(this);
        if (dialog != null)
          dlg = new MatchDurationDialog(dialog);
      }
      if (dlg != null) {
        WidgetUtils.showCentered(dlg);
        updateCancelSubmitButton();
      }
    } else if (src == setOfficialButton) {
      // Check the scoring before an official is first chosen.
      boolean showDialog = true;
      // The scoring check runs only while no official has been chosen yet. Declining to correct
      // the issues lets the dialog open.
      if (officialName.getText().trim().length() == 0) {
        showDialog = sanityCheck(-1);
      }
      if (showDialog) {
        OfficialSelectionDialog dlg   = null;
        Frame                 frame   = WidgetUtils.getHostFrame(this);
        if (frame != null)
          dlg = new OfficialSelectionDialog(frame);
        else {
          Dialog dialog = WidgetUtils.getHostDialog(this);
          if (dialog != null)
            dlg = new OfficialSelectionDialog(dialog);
        }
        if (dlg != null) {
          WidgetUtils.showCentered(dlg);
          if (officialName.getText().trim().length() > 0)
            recommend(officialName, true, true);
          updateCancelSubmitButton();
        }
      }
    } else if (src == showChoiceButton) {
      StringBuffer description = new StringBuffer();
      int subsection = scoreHandler.getCurrentSubsection();
      int position = scoreHandler.getPositionWithChoice(subsection, description);
      String message;
      // -2 means no position has choice, and the handler's description then forms the whole
      // message.
      if (position != -2)
        message = matchInfo.getPlayer(position) + " has choice due to " + description.toString();
      else
        message = description.toString();
      JOptionPane.showMessageDialog(this,
          message, showChoiceButton.getText(), JOptionPane.INFORMATION_MESSAGE);
    } else if (src == teamPenaltiesButton) {
      TeamPenaltiesDialog dlg   = null;
      Frame               frame = WidgetUtils.getHostFrame(this);
      if (frame != null)
        dlg = new TeamPenaltiesDialog(frame);
      else {
        Dialog dialog = WidgetUtils.getHostDialog(this);
        if (dialog != null)
          dlg = new TeamPenaltiesDialog(dialog);
      }
      if (dlg != null) {
        WidgetUtils.showCentered(dlg);
      }
    } else if (src == cancelSubmitButton) {
      if (panelClient != null) {
        // Submit versus cancel is read from the button text, so CS_BUTTON_SUBMIT must stay the
        // exact text that updateCancelSubmitButton() sets.
        boolean isSubmit = cancelSubmitButton.getText().equals(CS_BUTTON_SUBMIT);
        if (isSubmit) {
          // Map the selected winner to a result.
          int result;
          // Index 0 is North and 1 is South. The constructor builds playerPanels[0] before
          // playerPanels[1], and each adds its name label to winnerSelector in that order. Having
          // no winner, as with a double forfeit, maps to -2.
          switch (winnerSelector.getSelectedIndex()) {
            case 0:
              result = 0;
              break;
            case 1:
              result = 1;
              break;
            default:
              result = -2;
              break;
          }
          // Set the result information in matchInfo.
          String detailsPrefix = "N" + Integer.toString(
              playerColors[0].getSelectedIndex());
          matchInfo.setResultInformation(result, endDateTime,
              getScoreText(), scoreHandler.saveAsString(detailsPrefix),
              officialName.getText());

          // Add all of the adjustments in penaltiesList to matchInfo.
          for (int i=0; i < penaltiesList.getSize(); i++) {
            DetailedScoreAdjustment adjustment =
                penaltiesList.getElementAt(i);
            matchInfo.addAdjustment(adjustment.getTeam(), adjustment);
          }
        }
        // A cancel sends MATCH_CANCELLED without touching matchInfo, and the adjustments are
        // copied only on submit. With no client, clicking the button does nothing.
        String cmd = (isSubmit) ? SUBMIT_MATCH : MATCH_CANCELLED;
        // ACTION_PERFORMED is 1001, the event ID the client is told to expect for both commands.
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
        panelClient.actionPerformed(e);
      }
    }
  }

  /**
   * Respond to selection changes in the ankle band colors, score options,
   * match-ending reasons, winner and period labels.
   * 
   * @param e
   */
  @SuppressWarnings("unchecked")
  public void valueChanged(ListSelectionEvent e)
  {
    Object src = e.getSource();
    if (src == playerColors[0] || src == playerColors[1])
    {
      int srcPlayerIndex;
      int destPlayerIndex;
      if (src == playerColors[0]) {
        srcPlayerIndex = 0;
        destPlayerIndex = 1;
      } else {
        srcPlayerIndex = 1;
        destPlayerIndex = 0;
      }
      int srcColorIndex = e.getLastIndex();
      if (srcColorIndex != -1) {
        int destColorIndex = (srcColorIndex == 0) ? 1 : 0;

        // Give the other contestant the other color.
        playerColors[destPlayerIndex].select(destColorIndex, false);
        // SCORE_COLORS is indexed by color, so each score display follows its contestant's band.
        playerPanels[srcPlayerIndex].setScoreColor(SCORE_COLORS[srcColorIndex]);
        playerPanels[destPlayerIndex].setScoreColor(SCORE_COLORS[destColorIndex]);

        // The match can now be started.
        startRestartButton.setEnabled(true);
        recommend(src, true, true);
        if (clockPanel != null)
          clockPanel.setAnkleBand(srcPlayerIndex, srcColorIndex);
      } else {
        // A deselected color clears both contestants' colors and disables Start, because starting
        // needs both colors.
        System.err.println("ContestCardEntryPanel: Color selection event index==-1.");
        playerColors[destPlayerIndex].select(-1, false);
        playerPanels[0].setScoreColor(null);
        playerPanels[1].setScoreColor(null);
        startRestartButton.setEnabled(false);
      }
    } else if (src == scoreOptions) {
      // A score option was selected or deselected.
      int selectedIndex = e.getLastIndex();
      updateScoringDescription(scoreOptions.get(selectedIndex));
      if (selectedIndex != -1)
        recommend(scoreOptions, true, true);
    } else if (src == reasonSelector) {
      SelectableJLabel reasonLabel = reasonSelector.getSelected();
      // Clearing the reason also clears everything that depends on it: winner, end time, duration
      // and official. As a result Submit becomes disabled again.
      if (reasonLabel == null) {
        winnerSelector.select(null);
        winnerSelector.setAutoXOut(false);
        winnerSelector.enableMouseClicks(false);
        setEndTimeButton.setEnabled(false);
        endDateTime = 0;
        endTimeOfDay.setText("");
        durationButton.setEnabled(false);
        matchDuration.setText("");
        setOfficialButton.setEnabled(false);
        officialName.setText("");
      } else {
        // If the period expected for the selected reason differs from the
        // current period (and both are known), ask whether to change it.
        int expectedEnd = scoreHandler.getEndingSubsection(
            reasonLabel.getText());
        int currentEnd = scoreHandler.getCurrentSubsection();
        // A 0 from either call means the period is unknown or the match has not started, and then
        // no question is asked. Periods are 1-based, so period p is labeled by
        // periodLabels.get(p-1).
        if (expectedEnd != 0 && currentEnd != 0 && expectedEnd != currentEnd) {
          int answer = JOptionPane.showConfirmDialog(this,
              "The match currently ends in " +
              periodLabels.get(currentEnd-1).getText() + ". " +
              periodLabels.get(expectedEnd-1).getText() +
              " looks more appropriate.\nDo you want to " +
              "change it?", "Ending period conflict",
              JOptionPane.YES_NO_OPTION);
          if (answer == JOptionPane.YES_OPTION)
            setCurrentPeriod(expectedEnd, false);
        }

        // Allow selection of the winner and end time.
        String selectionString = reasonSelector.getSelected().getText();
        boolean dff = selectionString.equals("Double Forfeit");
        winnerSelector.enableMouseClicks(true);
        setEndTimeButton.setEnabled(true);
        // The end time is filled with the current time only when it is unset. This way a time
        // entered through the dialog survives a later change of reason.
        if (endDateTime == 0) {
          Date now = new Date();
          endDateTime = now.getTime();
          endTimeOfDay.setText(END_TIME_FORMAT.format(now));
        }
        
        // Decide whether a match duration applies.
        boolean allowDuration = scoreHandler.resultShouldHaveDuration(
            reasonLabel.getText());
        // A double forfeit gets a duration only if its reason calls for one; the current period is
        // not consulted for it.
        if (!allowDuration && !dff) {
          String periodLabel =
              scoreHandler.getSubsectionName(scoreHandler.getCurrentSubsection());
          allowDuration =
              scoreHandler.subsectionShouldHaveDuration(periodLabel);
        }
        // The clock's duration is copied only when the duration button was disabled. A duration
        // already shown is therefore not overwritten when the reason changes and a duration still
        // applies.
        if (allowDuration && !durationButton.isEnabled() && clockPanel != null) {
          // Copy the clock's duration, rounded to the nearest second.
          int durationSecs = (int)((clockPanel.getDuration() + 500) / 1000);
          int minutes = durationSecs / 60;
          int seconds = durationSecs % 60;
          // Prefixing "0" and keeping the last two characters zero-pads the seconds. 5 becomes
          // "05", and 42 becomes "042" and then "42".
          String secondsText = "0" + Integer.toString(seconds);
          matchDuration.setText(Integer.toString(minutes) + ":" +
              secondsText.substring(secondsText.length()-2));
        }
        durationButton.setEnabled(allowDuration);
        setOfficialButton.setEnabled(true);
        recommend(reasonSelector, true, true);
      }
      updateCancelSubmitButton();
    } else if (src == winnerSelector) {
      if (winnerSelector.getSelected() != null) {
        winnerSelector.setAutoXOut(true);
        recommend(winnerSelector, true, true);
        SelectableJLabel reasonLabel = reasonSelector.getSelected();
        String reasonText = (reasonLabel == null) ? null: reasonLabel.getText();
        scoreHandler.getEndingSubsection(reasonText);
      } else
        winnerSelector.setAutoXOut(false);
      updateCancelSubmitButton();
    } else if (src instanceof SelectableJLabel) {
      int periodIndex = periodLabelsIndex((SelectableJLabel)src);
      if (periodIndex != -1) {
        // Ignore while period=0.  Ditto while new period == old period.
        if (scoreHandler.getCurrentSubsection() > 0) {
          int current = scoreHandler.getCurrentSubsection();
          int desired = periodIndex + 1;
          if (current != desired) {
            // No changes allowed while the timer is running.
            if (clockPanel == null || !clockPanel.mainTimerIsRunning()) {
              // For period label clicks, the event carries the click count as its first index and
              // the mouse button as its last. Only a single right click or a double left click
              // changes the period, so a single left tap never does.
              int clicks = e.getFirstIndex();
              int button = e.getLastIndex();
              if ((clicks == 1 && button == MouseEvent.BUTTON3) ||
                  (clicks == 2 && button == MouseEvent.BUTTON1))
              {
                boolean setPeriod = true;
                if (!onlyConfirmedScores.isSelected())
                  setPeriod = sanityCheck(current);
                if (setPeriod)
                  setCurrentPeriod(desired, true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Return the component used to render a scoring issue in a list.
   * 
   * @return reference to the actual component used to render and present the
   * list "cell"
   */
  public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list,
                                                Object          value,
                                                int             index,
                                                boolean         isSelected,
                                                boolean         cellHasFocus)
  {
    // One label is reused for every cell. Each call therefore sets its text and both colors fully.
    if (value instanceof MatchScoringHandler.ScoreIssue) {
      MatchScoringHandler.ScoreIssue issue = (MatchScoringHandler.ScoreIssue)value;
      rendererLabel.setText(issue.getDescription());
    } else
      rendererLabel.setText("");
    if (isSelected) {
      rendererLabel.setBackground(Color.BLUE);
      rendererLabel.setForeground(Color.WHITE);
    } else {
      rendererLabel.setBackground(Color.WHITE);
      rendererLabel.setForeground(Color.BLACK);
    }
    return rendererLabel;
  }

  //
  // Private methods
  //

  /**
   * Return the description of entry followed by its contestant's color.
   */
  private String getScoreDescription(ContestCardScoreEntry entry)
  {
    int colorIndex;
    if (entry.isSouth())
      colorIndex = playerColors[1].getSelectedIndex();
    else
      colorIndex = playerColors[0].getSelectedIndex();
    return entry.toString() + " " +
        ((colorIndex == 0) ? "Green" : "Red");
  }

  /**
   * Display a suggestion for the most likely next step.
   * 
   * @param relatedTo
   * The object the suggestion relates to, e.g. playerColors, scoreOptions,
   * scoringPanels, periodLabels, reasonSelector, winnerSelector or
   * officialName.  Any other object has its text displayed.
   * @param activated
   * Whether relatedTo was activated.
   * @param addOtherOptions
   * If true, general suggestions for the current match state are added.
   */
  @SuppressWarnings("unchecked")
  private void recommend(
      Object  relatedTo,
      boolean activated,
      boolean addOtherOptions)
  {
    // The capacity assumes about 80 characters per row, so 3 rows reserve 240 characters. The
    // buffer still grows past that if needed.
    StringBuffer suggestion = new StringBuffer(80 * recommendation.getRows());

    // Set when the user should be prompted to enter a score.
    boolean suggestScoreEntry = false;

    if (relatedTo != null) {
      if (relatedTo == playerColors)
        suggestion.append("Click/tap on an ankle band color above a contestant's name.");
      else if (relatedTo == playerColors[0] ||
          relatedTo == playerColors[1])
      {
        if (activated)
          suggestion.append("Click/tap the [" + SR_BUTTON_START.trim() + "] button to begin the match.");
      } else if (relatedTo == startRestartButton) {
        if (activated)
          suggestScoreEntry = true;
      } else if (relatedTo == scoreOptions) {
        if (activated)
          suggestion.append("Click/tap [Green] or [Red] to add " +
              scoreOptions.getSelected().toString() + " to the score.");
      } else if (relatedTo == scoringPanels) {
        if (!activated)
          suggestion.append(
              "The score indicates the match should end. " +
              "Click/tap the appropriate item under \"" +
              WIN_REASON_TITLE + "\".");
        else
          suggestScoreEntry = true;
      } else if (relatedTo == periodLabels) {
        if (activated) {
          int current = scoreHandler.getCurrentSubsection();
          // Ask for the starting position if the period has no entries yet.
          if (!scoreHandler.hasEntriesFor(current) &&
              periodNeedsControlSelection(current))
          {
            suggestion.append("Click/tap \u25b2 (top), \u25bc (bottom), or = (neutral) " +
                "and then [Green] or [Red] to select the starting position for this period.");
          } else
            suggestScoreEntry = true;
        }
      } else if (relatedTo == reasonSelector || relatedTo == winnerSelector ||
                 relatedTo == officialName) {
        if (activated) {
          if (winnerSelector.getSelected() == null)
            suggestion.append(
                "Have the winner click/tap on the name that appears under his/her score.");
          else if (officialName.getText().trim().length() == 0)
            suggestion.append(
                "Have the referee click/tap [Official:] and select or enter his/her name.");
          else
            suggestion.append("Verify everything is correct and then click [" +
                CS_BUTTON_SUBMIT + "].");
        }
      } else
        suggestion.append(relatedTo.toString());
    }

    // The fourth palette entry serves as the example, so at least four scoring options must exist.
    if (suggestScoreEntry)
      suggestion.append(
          "Click/tap on a score entry when called out by the referee (e.g. " +
          scoreOptions.get(3).toString() + ").");

    if (addOtherOptions) {
      if (scoreHandler.getCurrentSubsection() == 0) {
        if (reasonSelector.getSelected() == null) {
          // Sentences are joined with a single space only when text is already present, so the
          // suggestion never starts with a space.
          if (suggestion.length() > 0)
            suggestion.append(' ');
          suggestion.append("If the match is a forfeit or default, click/tap the appropriate item under \"" +
              WIN_REASON_TITLE + "\".");

          if (cancelSubmitButton.isEnabled() &&
              cancelSubmitButton.getText().equals(CS_BUTTON_CANCEL))
          {
            if (suggestion.length() > 0)
              suggestion.append(' ');
            suggestion.append("Click/tap [" + CS_BUTTON_CANCEL.trim() + "] to " +
                "run a different match.");
          }
        } else if (playerColors[0].getSelected() == null) {
          if (suggestion.length() > 0)
            suggestion.append(' ');
          suggestion.append(
              "If you still want to run this match, click/tap on an ankle band color above a contestant's name.");
        } else {
          if (suggestion.length() > 0)
            suggestion.append(' ');
          if (relatedTo == reasonSelector || relatedTo == winnerSelector) {
            suggestion.append("If you still want to run this match, click/tap [" + SR_BUTTON_START.trim() + "].");
          } else {
            if (winnerSelector.getSelected() == null)
              suggestion.append(
                  "If the match has finished, have the winner click/tap on " +
                  "the name that appears under his/her score.");
          }
        }
      } else {
        int period = scoreHandler.getCurrentSubsection();
        int lastRegulation = scoreHandler.getRegulationSubsections();
        int firstOvertime  = lastRegulation + 1;
        // "ending" means the score says the match should end. In that case only the restart hint
        // is kept and the period hints are dropped.
        boolean ending = ((relatedTo == scoringPanels) && !activated);
        if (period == 1) {
          if (suggestion.length() > 0)
            suggestion.append(' ');
          suggestion.append("Click/tap [" + SR_BUTTON_RESTART +
              "] if this is the wrong match.");
          if (!ending)
            suggestion.append(" Click/tap Period [" + RIGHT_ARROW +
                "] to advance to the next period.");
        } else if (!ending) {
          if (period == lastRegulation) {
            if (suggestion.length() > 0)
              suggestion.append(' ');
            suggestion.append("Click/tap Period [" + RIGHT_ARROW + "] to advance into overtime.");
          } else if (period == firstOvertime) {
            if (suggestion.length() > 0)
              suggestion.append(' ');
            suggestion.append("Click/tap [" + LEFT_ARROW + "] Period to " +
                "redisplay the regulation periods.");
          }
          if (reasonSelector.getSelected() == null) {
            if (suggestion.length() > 0)
              suggestion.append(' ');
            suggestion.append("When the match ends, click/tap the appropriate item under \"" +
                WIN_REASON_TITLE + "\".");
          }
        }
      }
    }

    recommendation.setText(suggestion.toString());
  }

  /**
   * Change the scoring period and update the GUI elements that depend on it.
   * 
   * @param newPeriod
   * The new period, or 0 to return to the pre-match state.
   * @param reset
   * If true, the selected match-ending reason is cleared.
   */
  private void setCurrentPeriod(int newPeriod, boolean reset)
  {
    // Period 0 is the pre-match state. Colors are editable, scoring is off, no period or reason is
    // selected, and control is reset with -3.
    if (newPeriod == 0) {
      // Accept changes to the ankle band color.
      playerColors[0].enableMouseClicks(true);
      playerColors[1].enableMouseClicks(true);

      // Deselect the selected scoring option button and then disable score
      // entry.
      scoreOptions.select(null);
      scoreOptions.enableMouseClicks(false);

      startRestartButton.setText(SR_BUTTON_START);

      // No period switching before the match starts.
      nextPeriodButton.setEnabled(false);
      prevPeriodButton.setEnabled(false);
      updateShowChoiceButton(-1);

      // Clear the period and reason selections and return the match state
      // to its pre-score condition.
      periodLabels.select(null);
      reasonSelector.select(null);
      scoreHandler.setCurrentSubsection(0);
      scoreHandler.setControl(NO_CONTROL);
      
      if (clockPanel != null)
        clockPanel.setSubsection(0);
    } else if (scoreHandler.getSubsectionName(newPeriod) != null) {
      // Disable changes to the ankle band color.
      playerColors[0].enableMouseClicks(false);
      playerColors[1].enableMouseClicks(false);

      // Enable score entry.
      scoreOptions.enableMouseClicks(true);

      // Relabel the start button as a start-over button.
      startRestartButton.setText(SR_BUTTON_RESTART);

      // Period 1 cannot go back, and the last period cannot go forward.
      boolean canHaveNext = scoreHandler.getSubsectionName(newPeriod+1) != null;
      nextPeriodButton.setEnabled(canHaveNext);
      prevPeriodButton.setEnabled(newPeriod != 1);

      // Select the new period's label.
      periodLabels.select(newPeriod-1, true);

      if (reset)
        reasonSelector.select(null);
      scoreHandler.setCurrentSubsection(newPeriod);

      // Control is that at the end of the period's existing entries.
      int nextControl = scoreHandler.getControlAtEndOf(newPeriod);
      scoreHandler.setControl(nextControl);
      updateShowChoiceButton(newPeriod);
      recommend(periodLabels, true, true);
 
      if (clockPanel != null)
        clockPanel.setSubsection(newPeriod);
    }
    if (showSequence.isSelected()) {
      regulationPanel.repaint();
      overtimePanel.repaint();
    }
    updateCancelSubmitButton();
  }

  /**
   * Test whether South wears the ankle band color colorIndex.
   * 
   * @param colorIndex
   * 0 for Green, 1 for Red.
   * @return true if scores of that color are for South.
   */
  private boolean isForSouth(int colorIndex)
  {
    // Returns true when South's selected color equals colorIndex (0 for Green, 1 for Red).
    return playerColors[1].getSelectedIndex() == colorIndex;
  }

  /**
   * Return the index of findMe in periodLabels.
   */
  private int periodLabelsIndex(SelectableJLabel findMe)
  {
    return periodLabels.indexOf(findMe);
  }

  /**
   * Update the text in scoreDescription and the enablement of the Green/Red/
   * Both and replaceButton buttons in response to the selection of a button
   * in the scoreOptions set.
   */
  private void updateScoringDescription(ContestCardScoreEntry selected)
  {
    if (selected == null) {
      scoreDescription.setText("");
      addToGreenButton.setEnabled(false);
      addToRedButton.setEnabled(false);
      addToBothButton.setEnabled(false);
      setRecommendedButton(null);
      replaceButton.setEnabled(false);
      replaceItemLabel.setText("");
    } else {
      scoreDescription.setText(selected.getHelpText());
      addToGreenButton.setEnabled(true);
      addToRedButton.setEnabled(true);
      // Both is enabled only for options the handler allows on both contestants.
      addToBothButton.setEnabled(scoreHandler.canApplyToBoth(selected.toString()));
      setRecommendedButton(selected);
      // Replace is offered only when a card entry is selected, which the state of removeButton
      // shows.
      if (removeButton.isEnabled()) {
        replaceButton.setEnabled(true);
        replaceItemLabel.setText("it with " + selected.toString());
      }
    }
  }

  /**
   * Scroll the newly entered next period into view and make it current.
   * 
   * @param subsection
   * The new period.
   * @param otAttempt
   * The overtime attempt returned by the handler, or -1.
   */
  private void handleNextPeriod(int subsection, int otAttempt)
  {
    if (otAttempt != -1) {
      // Only on the first overtime attempt into the first overtime period, the divider moves to
      // the left edge of the first regulation panel. This leaves the contestant column on the left
      // and gives the rest of the width to overtime.
      if (otAttempt == 0 && subsection == scoreHandler.getRegulationSubsections()+1) {
        // Move the divider to show the overtime periods.
        JPanel firstScoringPanel = scoringPanels.get(0).get(0);
        centerPanel.setDividerLocation(firstScoringPanel.getX());
      }

      SelectableJLabel showMe = periodLabels.get(subsection-1);
      // The period's title is scrolled into view within its scroll pane.
      showMe.scrollRectToVisible(showMe.getBounds());
    }
    setCurrentPeriod(subsection, true);
  }

  /**
   * Scroll the newly entered previous period into view and make it current.
   * 
   * @param subsection
   * The new period.
   * @param otAttempt
   * The overtime attempt returned by the handler, or -1.
   */
  private void handlePreviousPeriod(int subsection, int otAttempt)
  {
    // Returning to the last regulation period leaves the overtime pane at its minimum width. For
    // example, a 1000-pixel split pane with a 6-pixel divider puts the divider at 1000 - 10 - 6 =
    // 984.
    if (otAttempt == -1) {
      if (subsection == scoreHandler.getRegulationSubsections()) {
        // Shrink the overtime view to its minimum width.
        centerPanel.setDividerLocation(centerPanel.getWidth() -
            rightOfCenterPanel.getMinimumSize().width -
            centerPanel.getDividerSize());
      }

      SelectableJLabel showMe = periodLabels.get(subsection-1);
      showMe.scrollRectToVisible(showMe.getBounds());
    }
    setCurrentPeriod(subsection, true);
  }

  /**
   * Return true if period number <subsection> should have recommendations
   * that ask for a control entry selection.
   */
  private boolean periodNeedsControlSelection(int subsection)
  {
    // Periods 0 and 1 never ask for a starting position, and periods 2 and 3 always do. For
    // "College wrestling", periods 4, 7 and 10 onward do not, while 5, 6, 8 and 9 do. For other
    // types only periods 5, 6 and 7 do.
    if (subsection < 2)
      return false;
    else if (subsection == 2 || subsection == 3)
      return true;
    else if (matchInfo.getScoreProcessorType().equals("College wrestling")) {
      if (subsection == 4 || subsection == 7 || subsection >= 10)
        return false;
      else
        return true;
    } else {
      return (subsection > 4 && subsection < 8);
    }
  }

  /**
   * Check the score entries for issues and let the user review them.
   * Return false if the user wants to fix them, true otherwise.
   * 
   * @param subsection
   * The period to check, or -1 as passed when choosing the official.
   */
  private boolean sanityCheck(int subsection)
  {
    boolean proceed = true;
    String north;
    String south;
    // Each side is named by its band color, so if South wears Green, North is Red.
    if (isForSouth(0)) {
      north = "Red";
      south = "Green";
    } else {
      north = "Green";
      south = "Red";
    }
    ArrayList<MatchScoringHandler.ScoreIssue> issues =
        scoreHandler.sanityCheck(subsection, north, south);
    if (issues.size() > 0) {
      String issueTxt;
      String themTxt;
      if (issues.size() > 1) {
        issueTxt = "issues";
        themTxt = "them";
      } else {
        issueTxt = "issue";
        themTxt = "it";
      }

      // List the issues and ask the user whether to fix them.
      JPanel message = new JPanel(new BorderLayout());
      JPanel row = new JPanel();
      JLabel lbl = new JLabel(Integer.toString(issues.size()) +
          " scoring " + issueTxt + " found:");
      fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
      row.add(lbl);
      message.add(row, BorderLayout.NORTH);
      // Issues are drawn through this panel's getListCellRendererComponent().
      JList issuesJList = new JList<Object>(issues.toArray());
      issuesJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      issuesJList.setCellRenderer(this);
      message.add(new JScrollPane(issuesJList), BorderLayout.CENTER);
      row = new JPanel();
      lbl = new JLabel("Click/tap [Yes] to manually fix the " + issueTxt +
          ", [No] to ignore " + themTxt + ".");
      fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
      row.add(lbl);
      message.add(row, BorderLayout.SOUTH);
      int userChoice = JOptionPane.showConfirmDialog(this, message,
          "Scoring " + issueTxt + " - please review",
          JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (userChoice == JOptionPane.YES_OPTION) {
        // The user wants to fix the issues.
        proceed = false;
        // At most one issue can be selected, and its entry is then selected on the card. With none
        // selected nothing is highlighted, but the change is still cancelled.
        Object selected = issuesJList.getSelectedValue();
        if (selected != null) {
          MatchScoringHandler.ScoreIssue issue =
              (MatchScoringHandler.ScoreIssue)selected;
          // Highlight the entry of the selected issue.
          ContestCardScoreEntry highlightMe = issue.getEntry();
          scoreHandler.select(highlightMe);
        }
      }
    }
    return proceed;
  }

  /**
   * Update the enabled state of the move buttons for the selected score
   * entry.
   */
  private void updateMoveButtonStates()
  {
    ContestCardScoreEntry selected = scoreHandler.getSelected();
    if (selected == null) {
      moveEarlierButton.setEnabled(false);
      moveLaterButton.setEnabled(false);
      moveNorthButton.setEnabled(false);
      moveSouthButton.setEnabled(false);
    } else {
      // Each bit of the mask enables one move button. For example, a mask of 12 (8+4) enables only
      // the earlier and later buttons.
      int allowed = scoreHandler.canMoveEntry(selected, MOVE_ACROSS_PERIODS);
      moveEarlierButton.setEnabled(
          (allowed & CardScoreEntrySet.MOVE_WEST) != 0);
      moveLaterButton.setEnabled(
          (allowed & CardScoreEntrySet.MOVE_EAST) != 0);
      moveNorthButton.setEnabled(
          (allowed & CardScoreEntrySet.MOVE_NORTH) != 0);
      moveSouthButton.setEnabled(
          (allowed & CardScoreEntrySet.MOVE_SOUTH) != 0);
    }
  }

  /**
   * Put the recommended border around the add button best suited to the
   * selected score entry.
   */
  private void setRecommendedButton(ContestCardScoreEntry selected)
  {
    JButton preferredButton = null;
    if (selected != null) {
      // A -3 from getBestPlayerFor() means no position is recommended. Otherwise the recommended
      // position's band color picks the Green or Red button.
      int recommended = scoreHandler.getBestPlayerFor(selected);
      if (recommended != NO_CONTROL) {
        int colorIndex = playerColors[recommended].getSelectedIndex();
        preferredButton = (colorIndex == 0) ?
            addToGreenButton : addToRedButton;
      }
    }
    // Only Green or Red can carry the recommended border; Both never does. Both borders are 2
    // pixels thick, so swapping them does not shift the buttons.
    addToGreenPanel.setBorder((preferredButton == addToGreenButton) ?
        btnRecommended : btnNotRecommended);
    addToRedPanel.setBorder((preferredButton == addToRedButton) ?
        btnRecommended : btnNotRecommended);
  }

  /**
   * Update the text and enabled state of the cancel/submit button.
   */
  private void updateCancelSubmitButton()
  {
    // The match counts as started when the start button reads SR_BUTTON_RESTART, which
    // setCurrentPeriod() sets for any period above 0. Changing that label text changes this test.
    boolean hasStarted = startRestartButton.getText().equals(SR_BUTTON_RESTART);
    SelectableJLabel reason = reasonSelector.getSelected();
    SelectableJLabel winner = winnerSelector.getSelected();
    String official = officialName.getText().trim();
    // The button keeps the cancel text only while nothing has been entered: not started, no end
    // time, no reason, no winner and no official. Any one of these switches it to the submit text.
    if (!hasStarted && endDateTime == 0 && reason == null &&
        winner == null && official.length() <= 0)
    {
      cancelSubmitButton.setText(CS_BUTTON_CANCEL);
      cancelSubmitButton.setEnabled(true);
    } else {
      // Submit needs a reason, an official and a winner, except that "Double Forfeit" needs no
      // winner. That literal, also used in valueChanged() and getScoreText(), must match the
      // reason text supplied by the handler.
      cancelSubmitButton.setText(CS_BUTTON_SUBMIT);
      // OK to submit with a null winner when the ending reason is double
      // forfeit.
      cancelSubmitButton.setEnabled(reason != null &&
          (winner != null || reason.getText().equals("Double Forfeit")) &&
          official.length() > 0);
    }
  }

  /**
   * Update the state of showChoiceButton for the given period.
   */
  private void updateShowChoiceButton(int subsection)
  {
    // Period 0 or below, or a period that already has entries, shows "Choice N/A" with the button
    // disabled.
    if (subsection <= 0 || scoreHandler.hasEntriesFor(subsection)) {
      // Disable the choice button when there are score entries.
      showChoiceButton.setText(SC_BUTTON_NA);
      showChoiceButton.setEnabled(false);
    } else {
      int choice = scoreHandler.getPositionWithChoice(subsection, null);
      switch (choice) {
      case -2:
        showChoiceButton.setText(SC_BUTTON_UNKNOWN);
        showChoiceButton.setEnabled(true);
        break;
      // Position 0 is North, whose color is Green unless South wears Green. The -2 case above
      // stays clickable so the handler's explanation can be shown.
      case 0:
        showChoiceButton.setText((!isForSouth(0)) ?
            SC_BUTTON_GREEN : SC_BUTTON_RED);
        showChoiceButton.setEnabled(true);
        break;
      case 1:
        showChoiceButton.setText((isForSouth(0)) ?
            SC_BUTTON_GREEN : SC_BUTTON_RED);
        showChoiceButton.setEnabled(true);
        break;
      default:
        showChoiceButton.setText(SC_BUTTON_NA);
        showChoiceButton.setEnabled(false);
        break;
      }
    }
  }

  /**
   * Return the text describing the match result, or "" if incomplete.
   */
  private String getScoreText()
  {
    SelectableJLabel reason = reasonSelector.getSelected();
    if (reason == null)
      return "";
    // A double forfeit has no winner, so its text is fixed and no duration is read.
    if (reason.getText().equals("Double Forfeit"))
      return "Double Forfeit";
    int winnerIndex = winnerSelector.getSelectedIndex();
    // Without a winner the result text is empty.
    if (winnerIndex < 0)
      return "";

    // Extract the match duration entered in the matchDuration field.
    long durationMs = 0;
    String durationText = matchDuration.getText().trim();
    if (durationText.length() > 0) {
      try {
        String segments[] = durationText.split(":");
        // "M:SS" is turned into milliseconds. "2:05" gives 2, then 2*60+5 = 125, then 125,000 ms.
        // Text without a colon is taken as whole seconds, so "45" gives 45,000 ms.
        durationMs = Integer.parseInt(segments[0]);
        if (segments.length > 1) {
          durationMs *= 60;
          durationMs += Integer.parseInt(segments[1]);
        }
        durationMs *= 1000;
      } catch (NumberFormatException nfe) {
        // Ignore and keep the value parsed so far.
      }
    }
    int winner = (winnerIndex == 0) ? 0 : 1;
    int endPeriod = scoreHandler.getCurrentSubsection();
    String text = scoreHandler.getScoreElementText(
        winner, reason.getText(), durationMs, endPeriod);
    return (text == null) ? "" : text;
  }

  /**
   * A panel that draws the score sequence lines for its periods over its
   * contents when showSequence is selected.
   */
  private class ScoreConnectorPanel extends JPanel {
    private int firstSubsection;
    private int subsectionCount;

    public ScoreConnectorPanel(LayoutManager mgr, int initial, int count) {
      super(mgr);
      firstSubsection = initial;
      subsectionCount = count;
    }

    @Override
    public void paint(Graphics g) {
      // The lines are drawn after super.paint(), which paints the children, so they appear on top
      // of the scoring panels. The previous color is restored because the Graphics is used for
      // later painting.
      super.paint(g);
      if (showSequence.isSelected()) {
        Color restoreMe = g.getColor();
        g.setColor(new Color(75, 0, 200));
        for (int i=0; i < subsectionCount; i++)
          scoreHandler.drawSequenceLine(g, this, firstSubsection+i);
        g.setColor(restoreMe);
      }
    }
  }

  /**
   * A TeamScoreAdjustment that also records the team and whether it was
   * entered manually.
   */
  private class DetailedScoreAdjustment extends TeamScoreAdjustment
                                        implements Comparable<DetailedScoreAdjustment> {
    private String  teamName;
    private boolean manualEntry; // True if entered in the manual fields.


    public DetailedScoreAdjustment(String team, String description, double value,
                                   boolean isManual)
    {
      super(value, description);
      teamName     = team;
      manualEntry = isManual;
    }

    public String  getTeam()     { return teamName; }
    public boolean getIsManual() { return manualEntry; }

    public DetailedScoreAdjustment getDuplicate()
    {
      // The copy has the same team, reason, value and manual flag.
      return new DetailedScoreAdjustment(teamName, getReason(), getValue(),
          manualEntry);
    }

    // Show the value, team and reason.
    @Override
    public String toString() {
      return Double.toString(getValue()) + " [" + teamName + "]:" + getReason();
    }

    // Order by team name, then by value.
    public int compareTo(DetailedScoreAdjustment o)
    {
      int result = teamName.compareTo(o.teamName);
      if (result == 0)
        result = (int)Math.signum(getValue() - o.getValue());
      return result;
    }
  }

  /**
   * Displays the score, name and team of one contestant.  The name label is
   * added to the winner selection group.
   */
  @SuppressWarnings("unchecked")
  private class PlayerScorePanel extends JPanel {
    private boolean southPlayer;
    private SelectableJLabel playerNameLabel;
    private JLabel teamNameLabel;
    private JTextField playerScore;
    private NumberFormat pointsConverter;

    public PlayerScorePanel(RemoteMatchInfo match, int playerPosition,
        SelectableJLabelGroup group)
    {
      super(new BorderLayout());
      String name = match.getPlayerName(playerPosition);
      // Names longer than 25 characters and team names longer than 20 are cut to those lengths.
      if (name.length() > 25)
        name = name.substring(0, 25);
      String team = match.getTeamName(playerPosition);
      if (team.length() > 20)
        team = team.substring(0, 20);
      southPlayer = (playerPosition == 1);
      playerNameLabel = new SelectableJLabel(null, name, Color.BLACK);
      playerNameLabel.setFont(fontCtl.playerNameFont);
      teamNameLabel = new JLabel(team);
      teamNameLabel.setFont(fontCtl.teamNameFont);
      playerScore = new JTextField("0", 3);
      playerScore.setEditable(false);
      playerScore.setOpaque(false);
      playerScore.setFocusable(false);
      playerScore.setHorizontalAlignment(SwingConstants.RIGHT);
      fontCtl.setFontSize(playerScore, CommonFontSettings.FONT_POINTS);
      // The integer format rounds to whole points, half-even: 2.5 shows as "2" and 3.5 shows as
      // "4".
      pointsConverter = NumberFormat.getIntegerInstance();

      Box centerBox = Box.createVerticalBox();
      JPanel row = new JPanel();
      row.add(playerScore);
      centerBox.add(row);
      row = new JPanel();
      row.add(playerNameLabel);
      centerBox.add(row);
      row = new JPanel();
      row.add(teamNameLabel);
      centerBox.add(row);
      add(centerBox, BorderLayout.CENTER);
      // The name label joins the winner group, so touching a contestant's name selects that
      // contestant as winner.
      if (group != null)
        group.add(playerNameLabel);
    }

    /**
     * Update the displayed score for the player in this panel.
     */
    public void updateScore()
    {
      double totalScore =
          scoreHandler.getTotalScore(southPlayer);
      playerScore.setText(pointsConverter.format(totalScore));
    }

    /**
     * Set the background color of the score display.  If <color> == null,
     * the score display is not opaque.
     */
    public void setScoreColor(Color color)
    {
      if (color == null)
        playerScore.setOpaque(false);
      else {
        playerScore.setBackground(color);
        playerScore.setOpaque(true);
      }
    }
  }

  /**
   * Dialog that prompts the user for the date/time when the match ended,
   * and sets endDateTime accordingly.
   */
  private class MatchEndTimeDialog extends JDialog
                                   implements ActionListener {
    private JTextField endDate;
    private JSpinner   endHour;
    private JSpinner   endMinute;
    private JComboBox  endAmPm;
    private JButton    makeNowButton;
    private JButton    okButton;
    private JButton    cancelButton;

    public MatchEndTimeDialog(Dialog host) {
      super(host, "Select the match end date/time", true);
      populate();
    }

    public MatchEndTimeDialog(Frame host) {
      super(host, "Select the date/time when the match ended", true);
      populate();
    }

    @Override
    public void addNotify() {
      super.addNotify();
      // Focus is requested once the dialog has become displayable, which requestFocus() needs in
      // order to take effect.
      endMinute.requestFocus();
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object src = evt.getSource();
      if (src == makeNowButton) {
        Calendar c = Calendar.getInstance();
        Date nowDate = c.getTime();
        endDate.setText(endDateFormat.format(nowDate));
        // Calendar.HOUR runs 0..11, so noon and midnight read 0. They are shown as 12 to fit the
        // 1..12 spinner and the "hh" field of endDateTimeParser.
        int hour = c.get(Calendar.HOUR);
        if (hour == 0)
          hour = 12;
        endHour.setValue(new Integer(hour));
        endMinute.setValue(new Integer(c.get(Calendar.MINUTE)));
        endAmPm.setSelectedIndex((c.get(Calendar.AM_PM) == Calendar.AM) ? 0 : 1);
      } else if (src == okButton) {
        if (validateWidgets())
          dispose();
      } else if (src == cancelButton)
        dispose();
    }

    private void populate()
    {
      Calendar c = Calendar.getInstance();
      // endDateTime is nonzero here. The end-time button is enabled only after a reason is chosen,
      // and choosing one fills endDateTime with the current time if it was unset.
      Date existingDate = new Date(endDateTime);
      c.setTime(existingDate);
      int existingHour = c.get(Calendar.HOUR);
      // As with the "Set to now" button, hour 0 is shown as 12.
      if (existingHour == 0)
        existingHour = 12;
      int existingMinute = c.get(Calendar.MINUTE);
      // Index 0 is "AM" and 1 is "PM", matching the order of amPmOptions.
      int amPmIndex = (c.get(Calendar.AM_PM) == Calendar.AM) ? 0 : 1;

      endDate = new JTextField(endDateFormat.format(existingDate));
      fontCtl.setFontSize(endDate, CommonFontSettings.FONT_SCORE);
      endHour = new JSpinner(
          new SpinnerNumberModel(existingHour, 1, 12, 1));
      fontCtl.setFontSize(endHour, CommonFontSettings.FONT_SCORE);
      endMinute = new JSpinner(
          new SpinnerNumberModel(existingMinute, 0, 59, 1));
      fontCtl.setFontSize(endMinute, CommonFontSettings.FONT_SCORE);
      endAmPm = new JComboBox(amPmOptions);
      endAmPm.setEditable(false);
      fontCtl.setFontSize(endAmPm, CommonFontSettings.FONT_SCORE);
      endAmPm.setSelectedIndex(amPmIndex);

      makeNowButton = new JButton("Set to now");
      makeNowButton.addActionListener(this);
      okButton = new JButton("OK");
      okButton.addActionListener(this);
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);

      JPanel northRow = new JPanel();
      northRow.add(new JLabel("Date:"));
      northRow.add(endDate);
      northRow.add(new JLabel(", Time:"));
      northRow.add(endHour);
      JLabel colon = new JLabel(":");
      fontCtl.setFontSize(colon, CommonFontSettings.FONT_SCORE);
      northRow.add(colon);
      northRow.add(endMinute);
      northRow.add(endAmPm);
      JPanel southRow = new JPanel();
      southRow.add(makeNowButton);
      southRow.add(okButton);
      southRow.add(cancelButton);

      add(northRow, BorderLayout.NORTH);
      add(southRow, BorderLayout.SOUTH);
      pack();
    }

    private boolean validateWidgets()
    {
      Date desired = null;
      try {
        // The text is assembled in the order endDateTimeParser expects: date, then hour:minute,
        // then AM or PM. Hour and minute come from bounded spinners, so a parse failure comes from
        // the date field, which is what the message names.
        String fullDateText =
            endDate.getText() + " " + endHour.getValue().toString() + ":" +
            endMinute.getValue().toString() + " " + endAmPm.getSelectedItem().toString();
        desired = endDateTimeParser.parse(fullDateText);
      } catch (ParseException pe) {
        JOptionPane.showMessageDialog(MatchEndTimeDialog.this,
            "\"" + endDate.getText() + "\" is invalid. " +
            "It must be of the form MM/DD/YY.",
            "Invalid date", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Ask for confirmation if the new time differs from the previous end
      // time by more than 10 minutes.
      long newTime = desired.getTime();
      long delta = Math.abs(newTime - endDateTime);
      // 10 * 60 * 1000 = 600,000 ms, so moving the end time by more than ten minutes asks for
      // confirmation. Answering No keeps the dialog open and endDateTime unchanged.
      if (delta > 10 * 60 * 1000) {
        int answer = JOptionPane.showConfirmDialog(this,
              endDateTimeParser.format(desired) + " is very different from " +
              endDateTimeParser.format(new Date(endDateTime)) + ". " +
              "Do you still want to use this date/time?",
              "Large time difference", JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE);
        if (answer != JOptionPane.YES_OPTION)
          return false;
      }

      // endDateTime and its display change only after parsing and any confirmation succeed. Cancel
      // leaves both as they were.
      endDateTime = newTime;
      endTimeOfDay.setText(END_TIME_FORMAT.format(desired));
      return true;
    }
  }

  /**
   * Dialog that prompts the user for the match duration, and sets
   * matchDuration accordingly.
   */
  private class MatchDurationDialog extends JDialog
                                    implements ActionListener {
    private JSpinner   endMinute;
    private JSpinner   endSecond;
    private JButton    okButton;
    private JButton    cancelButton;

    public MatchDurationDialog(Dialog host) {
      super(host, "Select the match duration", true);
      populate();
    }

    public MatchDurationDialog(Frame host) {
      super(host, "Select the match duration", true);
      populate();
    }

    @Override
    public void addNotify() {
      super.addNotify();
      endMinute.requestFocus();
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object src = evt.getSource();
      if (src == okButton) {
        // Seconds are zero-padded the same way as the clock copy, so minute 3 and second 7 give
        // "3:07".
        String durationText = endMinute.getValue().toString() + ":";
        String secondsText = "0" + endSecond.getValue().toString();
        durationText += secondsText.substring(secondsText.length()-2);
        matchDuration.setText(durationText);
        dispose();
      } else if (src == cancelButton)
        dispose();
    }

    private void populate()
    {
      int totalSeconds = convertToSeconds(matchDuration.getText());
      // Blank or unreadable text opens the dialog at 0:00.
      if (totalSeconds < 0)
        totalSeconds = 0;
      // The minute spinner stops at 59, which matches convertToSeconds() rejecting a minute part
      // above 59.
      endMinute = new JSpinner(
          new SpinnerNumberModel(totalSeconds / 60, 0, 59, 1));
      fontCtl.setFontSize(endMinute, CommonFontSettings.FONT_SCORE);
      endSecond = new JSpinner(
          new SpinnerNumberModel(totalSeconds % 60, 0, 59, 1));
      fontCtl.setFontSize(endSecond, CommonFontSettings.FONT_SCORE);

      okButton = new JButton("OK");
      okButton.addActionListener(this);
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);

      JPanel northRow = new JPanel();
      northRow.add(new JLabel("Duration (MM:SS):"));
      northRow.add(endMinute);
      JLabel colon = new JLabel(":");
      fontCtl.setFontSize(colon, CommonFontSettings.FONT_SCORE);
      northRow.add(colon);
      northRow.add(endSecond);

      JPanel southRow = new JPanel();
      southRow.add(okButton);
      southRow.add(cancelButton);

      add(northRow, BorderLayout.NORTH);
      add(southRow, BorderLayout.SOUTH);
      pack();
    }

    private int convertToSeconds(String checkMe)
    {
      if (checkMe == null || checkMe.length() == 0)
        return -1;

      int startMinutes = 0;
      int startSeconds = 0;
      // The first part is read as seconds and becomes the minutes only when a second part follows.
      // "2:05" gives 2*60+5 = 125, and "45" gives 45. Either part outside 0..59, or one that is
      // not a number, gives -1.
      String[] timeParts = checkMe.split(":");
      try {
        if (timeParts[0].length() > 0) {
          startSeconds = Integer.parseInt(timeParts[0]);
          if (startSeconds < 0 || startSeconds > 59)
            return -1;
        }
        if (timeParts.length > 1) {
          startMinutes = startSeconds;
          if (timeParts[1].length() > 0) {
            startSeconds = Integer.parseInt(timeParts[1]);
            if (startSeconds < 0 || startSeconds > 59)
              return -1;
          }
        }
      } catch (NumberFormatException nfe) {
        return  -1;
      }
      return (startMinutes * 60 + startSeconds);
    }
  }

  /**
   * Dialog that lets the user select the official's name from the known
   * officials, or enter a new one, and copies it into officialName on [OK].
   */
  private class OfficialSelectionDialog extends JDialog
                                        implements ActionListener, Runnable {
    private DefaultComboBoxModel officialModel;
    private JComboBox officialSelector;
    private JButton   okButton;
    private JButton   cancelButton;

    public OfficialSelectionDialog(Dialog host) {
      super(host, "Select the official's name", true);
      populate();
    }

    public OfficialSelectionDialog(Frame host) {
      super(host, "Select the official's name", true);
      populate();
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object src = evt.getSource();
      if (src == officialSelector) {
        // Index 0 is the "Select an official" placeholder and index 1 is "My name isn't listed".
        // Only a real name, at index 2 or above, enables OK. With no selection (-1), the selector
        // falls back to the placeholder.
        switch (officialSelector.getSelectedIndex()) {
        case -1:
          officialSelector.setSelectedIndex(0);
          okButton.setEnabled(false);
          break;
        case 0:
          okButton.setEnabled(false);
          break;
        case 1:
          // The name prompt is queued to run after this combo-box event has finished, instead of
          // opening a modal prompt from inside the event.
          SwingUtilities.invokeLater(this);
          break;
        default:
          okButton.setEnabled(true);
          break;
        }
      }
      if (src == okButton) {
        officialName.setText(officialSelector.getSelectedItem().toString().trim());
        dispose();
      } else if (src == cancelButton)
        dispose();
    }

    /**
     * Ask the user for a new official's name.
     */
    @Override
    public void run() { getNewOfficialName(); }

    private void populate()
    {
      officialModel = new DefaultComboBoxModel(officialsOptions);
      officialSelector = new JComboBox(officialModel);
      officialSelector.addActionListener(this);
      fontCtl.setFontSize(officialSelector, CommonFontSettings.FONT_SCORE);
      officialSelector.setEditable(false);
      okButton = new JButton("OK");
      okButton.addActionListener(this);
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);

      JPanel northRow = new JPanel();
      northRow.add(officialSelector);
      JPanel southRow = new JPanel();
      southRow.add(okButton);
      southRow.add(cancelButton);

      add(northRow, BorderLayout.NORTH);
      add(southRow, BorderLayout.SOUTH);
      String listItem = officialName.getText().trim();
      if (listItem.length() == 0)
        listItem = null;
      select(listItem);
      pack();
    }

    /**
     * Select officialName in the list.  If it isn't in the model, add it to
     * officialsList (sorted) and rebuild the model.
     * 
     * @param officialName
     * The name of the official to select.  If NULL, the first list item
     * ("- Select an official -") is selected.
     */
    private void select(String officialName)
    {
      int officialNameIndex = -1;
      if (officialName != null)
        officialNameIndex = officialModel.getIndexOf(officialName);
      if (officialNameIndex == -1) {
        // The model is rebuilt as the two fixed entries followed by every known official, so
        // indexes 0 and 1 always remain the placeholder entries.
        officialModel = new DefaultComboBoxModel(officialsOptions);
        if (officialName != null) {
          // A new name is added to the shared officialsList only once and the list is kept sorted,
          // so later dialogs offer it too.
          if (officialsList.indexOf(officialName) == -1) {
            officialsList.add(officialName);
            Collections.sort(officialsList);
          }
        }
        for (int i=0; i < officialsList.size(); i++)
          officialModel.addElement(officialsList.get(i));
        officialSelector.setModel(officialModel);
      }
      officialSelector.setSelectedItem((officialName == null) ?
          officialsOptions[0] : officialName);
    }

    /**
     * Prompt the user for an official's name until a non-blank name is
     * entered or the prompt is cancelled.
     */
    private void getNewOfficialName()
    {
      String newName = "";
      // An empty or all-space name reopens the prompt. Cancel returns the selector to the
      // placeholder and adds nothing to the list.
      while (newName.length() == 0) {
        JPanel query = new JPanel();
        JLabel nameLabel = new JLabel("Name:");
        fontCtl.setFontSize(nameLabel, CommonFontSettings.FONT_SCORE);
        query.add(nameLabel);
        JTextField nameEntry = new JTextField(20);
        fontCtl.setFontSize(nameEntry, CommonFontSettings.FONT_SCORE);
        nameEntry.setText(newName);
        query.add(nameEntry);
        int option = JOptionPane.showConfirmDialog(OfficialSelectionDialog.this,
            query, "Enter the official's name", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
          newName = nameEntry.getText().trim();
        } else {
          // Cancelled.
          officialSelector.setSelectedIndex(0);
          return;
        }
      }
      select(newName);
    }
  }

  /**
   * Dialog that allows addition, removal and modification of team score
   * adjustments for the teams in the match, chosen from the rulebook
   * adjustments or entered manually.
   */
  private class TeamPenaltiesDialog extends JDialog
                                    implements ActionListener,
                                               ListSelectionListener {
    // Created and populated by populate().
    private JList                        existingPenalties;
    private JRadioButton                 useCommonAdjustment;
    private JRadioButton                 useManualAdjustment;
    private JComboBox                    commonAdjustmentsChoice;
    private JComboBox                    teamNameChoice;
    private JTextField                   manualDescription;
    private JTextField                   manualValue;
    private JButton                      clearButton;
    private JButton                      addChangeButton;
    private JButton                      removeButton;
    private JButton                      closeButton;

    public TeamPenaltiesDialog(Dialog host) {
      super(host, "Add/Remove/Change team score adjustments", true);
      populate();
    }

    public TeamPenaltiesDialog(Frame host) {
      super(host, "Add/Remove/Change team score adjustments", true);
      populate();
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object src = evt.getSource();
      if (src == clearButton)
        existingPenalties.clearSelection();
      else if (src == addChangeButton) {
        DetailedScoreAdjustment adjustment;
        if (useManualAdjustment.isSelected())
          adjustment = buildFromManualFields();
        else {
          DetailedScoreAdjustment cloneMe =
              (DetailedScoreAdjustment)commonAdjustmentsChoice.getSelectedItem();
          // The list receives a duplicate, so the combo box item itself is never put into
          // penaltiesList.
          adjustment = (cloneMe == null) ? null : cloneMe.getDuplicate();
        }
        if (adjustment != null) {
          int selectedIndex = existingPenalties.getSelectedIndex();
          // With no row selected the adjustment is appended. With a row selected it replaces that
          // row, which is why the button then reads "Change".
          if (selectedIndex == -1)
            penaltiesList.addElement(adjustment);
          else
            penaltiesList.set(selectedIndex, adjustment);
          // Select the adjustment and scroll it into view.
          existingPenalties.setSelectedValue(adjustment, true);
        }
      } else if (src == removeButton)
        penaltiesList.removeElement(existingPenalties.getSelectedValue());
      else if (src == closeButton)
        dispose();
      else if (src == useCommonAdjustment) {
        commonAdjustmentsChoice.setEnabled(true);
        teamNameChoice.setEnabled(false);
        manualDescription.setEditable(false);
        manualValue.setEditable(false);
      } else if (src == useManualAdjustment) {
        commonAdjustmentsChoice.setEnabled(false);
        teamNameChoice.setEnabled(true);
        manualDescription.setEditable(true);
        manualValue.setEditable(true);
      }
    }

    public void valueChanged(ListSelectionEvent e)
    {
      Object src = e.getSource();
      // Events fired while the selection is still adjusting are ignored, so the fields are filled
      // once per change.
      if (src == existingPenalties && !e.getValueIsAdjusting()) {
        DetailedScoreAdjustment useMyInfo =
            (DetailedScoreAdjustment)existingPenalties.getSelectedValue();
        // With no selection, reset the widgets for adding a new item.
        if (useMyInfo == null) {
          manualDescription.setText("");
          manualValue.setText("0.0");
          clearButton.setEnabled(false);
          removeButton.setEnabled(false);
          addChangeButton.setText("Add");
        } else {
          if (!useMyInfo.getIsManual()) {
            useCommonAdjustment.setSelected(true);
            commonAdjustmentsChoice.setSelectedItem(useMyInfo);
          } else
            useManualAdjustment.setSelected(true);
          teamNameChoice.setSelectedItem(useMyInfo.getTeam());
          manualDescription.setText(useMyInfo.getReason());
          manualValue.setText(Double.toString(useMyInfo.getValue()));
          clearButton.setEnabled(true);
          removeButton.setEnabled(true);
          addChangeButton.setText("Change");
        }
      }
    }

    @SuppressWarnings("unchecked")
    private void populate()
    {
      // Add the team names.
      DefaultComboBoxModel teams = new DefaultComboBoxModel();
      String teamName = matchInfo.getTeamName(0);
      if (teamName.length() > 0)
        teams.addElement(teamName);
      teamName = matchInfo.getTeamName(1);
      // The second team is added only when it is non-blank and differs from the first. The list
      // therefore holds zero, one or two distinct teams.
      if (teamName.length() > 0)  // Include if non-blank and distinct.
        if (teams.getSize() == 0 || !teamName.equals(teams.getElementAt(0).toString()))
          teams.addElement(teamName);

      existingPenalties = new JList(penaltiesList);
      existingPenalties.addListSelectionListener(this);
      existingPenalties.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      fontCtl.setFontSize(existingPenalties, CommonFontSettings.FONT_SCORE);
      useCommonAdjustment = new JRadioButton("Use common penalty:", true);
      useCommonAdjustment.addActionListener(this);
      fontCtl.setFontSize(useCommonAdjustment, CommonFontSettings.FONT_SCORE);
      useManualAdjustment = new JRadioButton("Manual penalty:", false);
      useManualAdjustment.addActionListener(this);
      fontCtl.setFontSize(useManualAdjustment, CommonFontSettings.FONT_SCORE);
      ButtonGroup group = new ButtonGroup();
      group.add(useCommonAdjustment);
      group.add(useManualAdjustment);
      commonAdjustmentsChoice = new JComboBox();
      // Build the common adjustments from the rulebook adjustments, for each
      // team and each person the adjustment may apply to.
      TeamScoreAdjustment[] items = scoreHandler.getRulebookAdjustments();
      for (int i=0; i < items.length; i++) {
        TeamScoreAdjustment base = items[i];
        // Coach adjustments apply only to the head or assistant coach.
        if (base.getReason().toLowerCase().contains("coach")) {
          for (int j=0; j < teams.getSize(); j++) {
            teamName  = teams.getElementAt(j).toString();
            DetailedScoreAdjustment addMe = new DetailedScoreAdjustment(
                teamName, base.getReason() + " - head coach",
                base.getValue(), false);
            commonAdjustmentsChoice.addItem(addMe);
            addMe = new DetailedScoreAdjustment(
                teamName, base.getReason() + " - asst. coach",
                base.getValue(), false);
            commonAdjustmentsChoice.addItem(addMe);
          }
        } else {
          for (int j=0; j < teams.getSize(); j++) {
            teamName  = teams.getElementAt(j).toString();
            DetailedScoreAdjustment addMe = new DetailedScoreAdjustment(
                teamName, base.getReason() + " - head coach",
                base.getValue(), false);
            commonAdjustmentsChoice.addItem(addMe);
            addMe = new DetailedScoreAdjustment(teamName,
                base.getReason() + " - asst. coach",
                base.getValue(), false);
            commonAdjustmentsChoice.addItem(addMe);
            String playerName = matchInfo.getPlayerName(0);
            if (playerName.length() != 0) {
              if (matchInfo.getTeamName(0).equals(teamName)) {
                addMe = new DetailedScoreAdjustment(teamName,
                    base.getReason() + " - " + playerName,
                    base.getValue(), false);
                commonAdjustmentsChoice.addItem(addMe);
              }
            }
            playerName = matchInfo.getPlayerName(1);
            if (playerName.length() != 0) {
              if (matchInfo.getTeamName(1).equals(teamName)) {
                addMe = new DetailedScoreAdjustment(teamName,
                    base.getReason() + " - " + playerName,
                    base.getValue(), false);
                commonAdjustmentsChoice.addItem(addMe);
              }
            }
            addMe = new DetailedScoreAdjustment(teamName,
                base.getReason() + " - other", base.getValue(), false);
            commonAdjustmentsChoice.addItem(addMe);
          }
        }
      }
      commonAdjustmentsChoice.addActionListener(this);
      fontCtl.setFontSize(commonAdjustmentsChoice, CommonFontSettings.FONT_SCORE);
      teamNameChoice = new JComboBox(teams);
      teamNameChoice.addActionListener(this);
      fontCtl.setFontSize(teamNameChoice, CommonFontSettings.FONT_SCORE);
      manualDescription = new JTextField(30);
      manualDescription.setEditable(false);
      fontCtl.setFontSize(manualDescription, CommonFontSettings.FONT_SCORE);
      manualValue = new JTextField(4);
      manualValue.setText("0.0");
      manualValue.setEditable(false);
      fontCtl.setFontSize(manualValue, CommonFontSettings.FONT_SCORE);
      clearButton = new JButton("Clear");
      clearButton.addActionListener(this);
      fontCtl.setFontSize(clearButton, CommonFontSettings.FONT_SCORE);
      clearButton.setEnabled(false);
      addChangeButton = new JButton("Add");
      addChangeButton.addActionListener(this);
      fontCtl.setFontSize(addChangeButton, CommonFontSettings.FONT_SCORE);
      addChangeButton.setEnabled(true);
      removeButton = new JButton("Remove");
      removeButton.addActionListener(this);
      fontCtl.setFontSize(removeButton, CommonFontSettings.FONT_SCORE);
      removeButton.setEnabled(false);
      closeButton = new JButton("Close");
      closeButton.addActionListener(this);
      fontCtl.setFontSize(closeButton, CommonFontSettings.FONT_SCORE);

      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.add(new JScrollPane(existingPenalties), BorderLayout.CENTER);
      Box southCenterBox = Box.createVerticalBox();
      JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
      row.add(useCommonAdjustment);
      row.add(commonAdjustmentsChoice);
      southCenterBox.add(row);
      row = new JPanel(new FlowLayout(FlowLayout.LEFT));
      row.add(useManualAdjustment);
      row.add(teamNameChoice);
      JLabel label = new JLabel("Description:");
      fontCtl.setFontSize(label, CommonFontSettings.FONT_SCORE);
      row.add(label);
      row.add(manualDescription);
      label = new JLabel("Points:");
      fontCtl.setFontSize(label, CommonFontSettings.FONT_SCORE);
      row.add(label);
      row.add(manualValue);
      southCenterBox.add(row);
      centerPanel.add(southCenterBox, BorderLayout.SOUTH);
      JPanel southPanel = new JPanel();
      southPanel.add(clearButton);
      southPanel.add(addChangeButton);
      southPanel.add(removeButton);
      southPanel.add(closeButton);
      add(centerPanel, BorderLayout.CENTER);
      add(southPanel, BorderLayout.SOUTH);
      pack();
    }

    /**
     * Build an adjustment from the manual fields.  Return NULL (after
     * telling the user) if the fields are invalid.
     */
    private DetailedScoreAdjustment buildFromManualFields()
    {
      String errorMsg = null;
      Component myFocus = null;
      String description = manualDescription.getText().trim();
      double value = 0.0;
      // The description is checked first, and the value is parsed only when a description exists.
      // Only one error is reported at a time, and focus moves to that field.
      if (description.length() == 0) {
        errorMsg = "Please provide a description.";
        myFocus = manualDescription;
      } else {
        try {
          // Any text Double.parseDouble() accepts is taken, including negative values such as
          // "-1.5".
          value = Double.parseDouble(manualValue.getText().trim());
        } catch (NumberFormatException nfe) {
          errorMsg = "The points value is illegal.";
          myFocus = manualValue;
        }
      }
      if (errorMsg != null) {
        JOptionPane.showMessageDialog(this,
            errorMsg, "Invalid manual setting", JOptionPane.ERROR_MESSAGE);
        myFocus.requestFocus();
        return null;
      }
      String team = teamNameChoice.getSelectedItem().toString();
      return new DetailedScoreAdjustment(team, description, value, true);
    }
  }
}
