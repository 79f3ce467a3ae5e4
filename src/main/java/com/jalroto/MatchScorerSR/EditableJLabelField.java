package com.jalroto.MatchScorerSR;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.Timer;

    //
    //  This class builds on the SelectableJLabel class to create an
    //  editable and optionally also a runnable/stopped field. This has
    //  three modes:
    //-A viewing mode, which is used when the field is not selected.
    //-A data editing mode.
    //-A runnable mode, for the timer fields. This has a running/stopped
    //submode.
    //
    //  A given field can have no editing ability at all, for data
    //editing only, or for both data and timer modes. The mode that
    //is started on selection is given by modeOnSelect. If no editing
    //or running is allowed, the special modes are denied access.
    //
    //  This class includes logic for keyboard navigation between
    //linked fields. This logic is customizable, and applications may
    //want to retrieve and override the logic to adapt to special
    //situations. However care should be taken to avoid recreating
    //special cases that have been discovered in the scoring
    //programs.
    //
public class EditableJLabelField
    extends SelectableJLabel
    implements ActionListener
{
        //
        //  Static factory methods to create different dialects of
        //the field's logic.
        //
        //  By default, this version of EditableJLabelField supports
        //colons in the display. If this isn't acceptable, separate
        //editing and displaying fields will be needed.
        //
        //  @param initialMs The initial value for the counter.
        //@param digitCount The total number of hour/minute digits,
        //not counting colons.
        //@param leadingZeros Whether leading 0s are displayed.
        //@param decrementDuringRun Whether timing decreases during
        //running.
        //@param editable Whether data editing is allowed.
        //@param runnable Whether run/stoppable is enabled.
        //@param selectColor The background color to use for the
        //highlight during data editing.
        //@param labelGroup The group of selectable fields that this
        //one is part of. Null means no grouping.
        //@param modeOnSelect The mode that will be initiated when a
        //selection is done. Running mode only works if runnable is
        //true, and data editing only works if editable is true. Only
        //used if editable or runnable is true.
        //
        //
        //  @return EditableJLabelField configured for the appropriate
        //field.
        //
    public static EditableJLabelField create(
        long initialMs, int digitCount, boolean leadingZeros,
        boolean decrementDuringRun, boolean editable, boolean runnable,
        Color selectColor, SelectableJLabelGroup<EditableJLabelField> labelGroup,
        int modeOnSelect)
    {
        // This is the only factory that can produce a runnable field, since running requires a
        // TimerFieldEditor.
        TimerFieldEditor stringifier =
            new TimerFieldEditor(
                initialMs, digitCount, leadingZeros,
                decrementDuringRun);
        return new EditableJLabelField(
            stringifier, editable, runnable, decrementDuringRun,
            selectColor, labelGroup, modeOnSelect);
    }


        //  Note here that the digit strings always mean that you
        //can use the default NumericFieldEditor implementation of the
        //key sequences. Applications may overrode the default keypad
        //mapping if they wish.
        //
        //  @return EditableJLabelField configured for the appropriate
        //field. Running is never enabled for this kind of field.
        //
    public static EditableJLabelField create(
        String[] optionSet,
        boolean editable, Color selectColor,
        SelectableJLabelGroup<EditableJLabelField> labelGroup,
        int modeOnSelect)
    {
        // The field starts at value 0, the first option.
        FixedOptionsFieldEditor stringifier = new FixedOptionsFieldEditor(optionSet);
        return new EditableJLabelField(
            stringifier, editable, false, false,
            selectColor, labelGroup, modeOnSelect);
    }


        //
        //  By default, this version of EditableJLabelField supports a fixed
        //separator snippet in the display. If this isn't acceptable,
        //separate editing and displaying fields will be needed.
        //
        //  @param initialValue The initial value for the field.
        //@param digitCount The number of digits.
        //@param leadingZeros Whether leading 0s are displayed.
        //@param editable Whether data editing is allowed.
        //@param selectColor The background color to use for the
        //highlight during data editing.
        //@param labelGroup The group of selectable fields that this
        //one is part of. Null means no grouping.
        //@param modeOnSelect The mode that will be initiated when a
        //selection is done. Running mode is never available here,
        //and data editing only works if editable is true.
        //
        //
        //  @return EditableJLabelField configured for the appropriate
        //field.
        //
    public static EditableJLabelField create(
        long initialValue, int digitCount, boolean leadingZeros,
        boolean editable, Color selectColor,
        SelectableJLabelGroup<EditableJLabelField> labelGroup,
        int modeOnSelect)
    {
        UnsignedLongFieldEditor stringifier =
            new UnsignedLongFieldEditor(
                initialValue, digitCount, leadingZeros);
        return new EditableJLabelField(
            stringifier, editable, false, false,
            selectColor, labelGroup, modeOnSelect);
    }


        //
        //  Public interfaces.
        //
        //  Basic setup.
        //
        //  @param listener The details of where the keyboard focus
        //events for this object need to be sent. Note that this is
        //separate from the grouping logic.
        //
        //  @return Whether or not the request was possible. In
        //particular, if this button is part of a grouping, it will
        //want to do focus stuff through normal mechanisms.
        //
    public boolean setFocusListener(FocusListener listener)
    {
        // Grouped fields get their focus handling from the group, so a listener is refused.
        if (labelGroup != null) {
            return false;
        }
        navigationListener = listener;
        return true;
    }

        //
        //  Replaces the navigation links. Null clears all links;
        //arrays shorter than the link count are ignored.
        //
    public void setNavigationLinks(EditableJLabelField[] linksTo)
    {
        // A null argument gives a fresh array of NAVIGATE_LINK_COUNT empty links. The constructor
        // relies on this, so neighborSet always exists.
        if (linksTo == null) {
            this.neighborSet =
                new EditableJLabelField[EditableJLabelField.NAVIGATE_LINK_COUNT];
        } else if (linksTo.length >= EditableJLabelField.NAVIGATE_LINK_COUNT) {
            // Only the first NAVIGATE_LINK_COUNT entries are copied into the existing array; extra
            // entries are ignored. Later changes to the caller's array do not affect the links.
            try {
                System.arraycopy(
                    linksTo, 0, this.neighborSet, 0,
                    EditableJLabelField.NAVIGATE_LINK_COUNT);
            } catch (Exception err) {
                //  No action needed.
            }
        } else {
                //  Leave the links as they are, if at all
                //possible.
        }
    }

        //
        //  You may use the EditableJLabelField.NAVIGATE_* constants
        //for the direction; values out of that range will cause
        //the call to be ignored.
        //
    public void setNavigationLink(
        int direction,
        EditableJLabelField linksTo)
    {
        // This range check relies on NAVIGATE_UP being the lowest index and NAVIGATE_PGDN the
        // highest.
        if (
            direction >= EditableJLabelField.NAVIGATE_UP
            && direction <= EditableJLabelField.NAVIGATE_PGDN)
        {
            this.neighborSet[direction] = linksTo;
        } else {
                //  Ignore the call.
        }
    }

        //
        //  @param listener The details of where the run/stop events
        //for this object need to be sent.
        //
        //  @return Whether or not the request was possible. In
        //particular, if this button doesn't have timer capabilities,
        //the listener is refused.
        //
    public boolean setTimerListener(ActionListener listener)
    {
        if (!this.allowRunning) {
            return false;
        }
        this.timerListener = listener;
        return true;
    }

        //
        //  Direction switching.
        //
        //  @param decrementDuringRun Whether or not to decrease the
        //time as it runs.
        //
        //  @return Whether or not the mode change was possible. Fails
        //if the label doesn't have timing enabled. Simulates success
        //if the mode already is what the user requested.
        //
    public boolean setDirection(boolean decrementDuringRun)
    {
        if (!this.allowRunning) {
            return false;
        }
        if (decrementDuringRun == this.decrementDuringRun) {
            return true;
        }
        // The cast holds because allowRunning is only true for a TimerFieldEditor.
        TimerFieldEditor myEditor = (TimerFieldEditor)(this.fieldEditor);
        // While running, the elapsed time is first counted in the old direction. beforeRunValue is
        // then moved to that point, so Home does not undo time counted before the switch.
        if (this.isRunningNow) {
                //
                //  Preserve the current state in the saved data
                //value.
                //
            long timeNow = System.currentTimeMillis();
            String newValue = this.updateTime(timeNow);
            if (newValue != null) {
                this.beforeRunValue = this.fieldEditor.getValue();
            }
        }
        this.decrementDuringRun = decrementDuringRun;
        // This keeps the editor's rounding in step with the new direction.
        myEditor.setRoundingMode(decrementDuringRun);
        this.refresh();
        return true;
    }

        //
        //  Running switching.
        //
        //  @param shouldBeRunning Whether or not to activate the
        //stopwatch aspect of the field.
        //
        //  @return Whether or not the mode change was possible. Fails
        //if the label doesn't have timing enabled, or if it isn't
        //selected. Simulates success if the mode already is what the
        //user requested.
        //
    public boolean setRunning(boolean shouldBeRunning)
    {
        if (!this.allowRunning || !this.isSelected()) {
            return false;
        }
        long oldValue = this.fieldEditor.getValue();
        // A countdown at or below zero cannot start. The listener gets a STOPPED event with the
        // current value so it can ask for a new time. True is still returned, although nothing
        // started.
        if (
            shouldBeRunning && !this.isRunningNow
            && this.decrementDuringRun && oldValue <= 0L)
        {
                //  Can't start now, the value must be increased
                //first.
            if (this.timerListener != null) {
                ActionEvent renewEvent =
                    new TimerFieldEvent(false, oldValue);
                this.timerListener.actionPerformed(renewEvent);
            }
            return true;
        }
        // Entering run mode ends any data editing. The start value is recorded later by
        // setIsRunningNow when running begins.
        if (!this.isInRunMode) {
                //
                //  Favor running over editing.
                //
            if (this.fieldEditor.isEditingNow()) {
                this.fieldEditor.enableEditing(false);
            }
            this.isInRunMode = true;
        }
        this.setIsRunningNow(shouldBeRunning);
        this.refresh();
        return true;
    }

        //
        //  Direct access to the runnable state.
        //
        //  @return Whether or not the timing mechanism is running.
        //
    public boolean isRunning()
    {
        return this.isRunningNow;
    }

        //
        //  Slave label control.
        //
        //  @param updateMe The label to update in tandem with the
        //master data copy. Specify null to disable a previous
        //connection.
        //@param updateAlways Whether the slave display should be
        //updated even if the master editor lacks selection.
        //@param updateForeground The font color that the slave should
        //be displayed in.
        //@param displayBefore If not null, this label is given the
        //displayPrefix text whenever the slave is updated.
        //@param displayPrefix The text for displayBefore; null means
        //empty.
        //
    public void setSlave(
        JLabel updateMe, boolean updateAlways, Color updateForeground,
        JLabel displayBefore, String displayPrefix)
    {
        this.slave = updateMe;
        this.slaveUpdateAlways = updateAlways;
        this.slaveForeground = updateForeground;
        this.slavePrefix= displayBefore;
        this.slavePrefixText = displayPrefix;
    }

        //
        //  Refused while the timer is running.
        //
    public boolean setValue(long newValue, boolean forceSlave)
    {
        // This is refused while running, because each tick rewrites the value from the elapsed
        // time.
        if (this.isRunningNow) {
            return false;
        }
        // A null caption from the editor leaves the display unchanged.
        String newCaption = this.fieldEditor.setValue(newValue);
        this.setCaption(newCaption, forceSlave);
        return true;
    }

        //
        //  Return the data field. Note that this does not adjust for
        //decrement during running mode.
        //
    public long getValue()
    {
        // While running, this omits the time since the last tick, up to about RUN_UPDATE_MS.
        return this.fieldEditor.getValue();
    }

        //
        //  This method should be called after the change to any
        //internal attributes in this class. It determines which
        //display mode is active and updates the label accordingly.
        //
    public void refresh()
    {
        String newCaption;
        // The checks run in priority order: deselected, then editing, then run mode, then idle.
        // Only the idle selected state is confirmed.
        if (!this.isSelected()) {
                //
                //  Nothing more to do than set the caption.
                //
            this.setConfirmed(false);
            // This restores the background captured at construction.
            this.setBackground(this.deselectedBackground);
            newCaption = this.fieldEditor.getText();
        } else if (this.fieldEditor.isEditingNow()) {
                //
                //  Can show the caret position only with HTML.
                //
            this.setConfirmed(false);
            this.setBackground(EditableJLabelField.EDITING_COLOR);
            newCaption = this.fieldEditor.getHtmlText();
        } else if (this.isInRunMode) {
            this.setConfirmed(false);
            this.setBackground(
                this.isRunningNow
                ? EditableJLabelField.RUNNING_COLOR
                : EditableJLabelField.STOPPED_COLOR);
            newCaption = this.fieldEditor.getText();
        } else {
            this.setConfirmed(true);
            newCaption = this.fieldEditor.getText();
        }
        this.setCaption(newCaption, false);
    }

        //
        //  This method is added to automatically enable any special
        //modes when this becomes the active field.
        //
    @Override
    public boolean setSelected(boolean forTurning)
    {
        boolean wasSelected = this.isSelected();
        // The result from super is used as "selection changed". Repeating the current selection
        // state changes no modes and does not refresh.
        boolean turningOn = super.setSelected(forTurning);
        if (turningOn) {
            if (!forTurning) {
                    //
                    //  The deselect case turns off run mode.
                    //
                this.setIsRunningNow(false);
                this.isInRunMode = false;
                this.fieldEditor.enableEditing(false);
            } else {
                    //  This is a select edge.
                switch (this.modeOnSelect) {
                  case EditableJLabelField.EDIT_MODE:
                    this.fieldEditor.enableEditing(true);
                    break;
                  case EditableJLabelField.RUN_MODE:
                    this.isInRunMode = true;
                    // This records the value Home restores to if the timer is never started.
                    this.beforeRunValue = this.fieldEditor.getValue();
                    break;
                  default:
                    break;
                }
            }
            this.refresh();
        }
        return turningOn;
    }

        //
        //  Called to allow the field to update when the navigation
        //keys are pressed. Arrow and paging keys move to the linked
        //fields; Home restores the pre-run value in run mode.
        //
        //  @param e This object gives all the press details.
        //
    public void keyPressed(KeyEvent e)
    {
        // Navigation and Home are refused while the timer runs. This also blocks the keypad digits
        // in keyTyped, which route through here.
        if (!this.isSelected() || this.isRunningNow) {
                //
                //  None of these requests are legal.
                //
            return;
        }
        EditableJLabelField otherField = null;

        switch (e.getKeyCode()) {
          case KeyEvent.VK_PAGE_UP:
            otherField = this.neighborSet[EditableJLabelField.NAVIGATE_PGUP];
            break;
          case KeyEvent.VK_PAGE_DOWN:
            otherField = this.neighborSet[EditableJLabelField.NAVIGATE_PGDN];
            break;
          case KeyEvent.VK_UP:
          case KeyEvent.VK_KP_UP:
            otherField = this.neighborSet[EditableJLabelField.NAVIGATE_UP];
            break;
          case KeyEvent.VK_DOWN:
          case KeyEvent.VK_KP_DOWN:
            otherField = this.neighborSet[EditableJLabelField.NAVIGATE_DOWN];
            break;
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_KP_LEFT:
            otherField = this.neighborSet[EditableJLabelField.NAVIGATE_LEFT];
            break;
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_KP_RIGHT:
            otherField = this.neighborSet[EditableJLabelField.NAVIGATE_RIGHT];
            break;
          // Home only acts in run mode. It restores beforeRunValue and reports both the replaced
          // value and the restored value as a RESTORED event.
          case KeyEvent.VK_HOME:
            if (this.isInRunMode) {
                long oldValue = this.fieldEditor.getValue();
                String newCaption =
                    this.fieldEditor.setValue(this.beforeRunValue);
                this.setCaption(newCaption, false);
                if (this.timerListener != null) {
                    ActionEvent stopEvent =
                        new TimerFieldEvent(
                            oldValue, this.beforeRunValue);
                    this.timerListener.actionPerformed(stopEvent);
                }
            }
            break;
          default:
            break;
        }
        if (otherField != null) {
                //
                //  A key sequence that goes through with honors.
                //
            if (this.labelGroup != null) {
                    //  The group callback handles everything.
                this.labelGroup.select(otherField);
            } else {
                    //
                    //  Manually run all the focus logic.
                    //
                this.setSelected(false);
                if (this.navigationListener != null) {
                        //
                        //  The label gave it away. Notify the
                        //listener.
                        //
                    FocusEvent loseEvent =
                        new FocusEvent(
                            this, FocusEvent.FOCUS_LOST, false, otherField);
                    this.navigationListener.focusLost(loseEvent);
                }
                otherField.setSelected(true);
                if (this.navigationListener != null) {
                        //
                        //  The label took ownership. Notify the
                        //listener.
                        //
                    FocusEvent gainEvent =
                        new FocusEvent(
                            otherField, FocusEvent.FOCUS_GAINED, false, this);
                    this.navigationListener.focusGained(gainEvent);
                }
            }
        }
    }

        //
        //  Called to allow the field to update when the digits 0-9 or
        //other legal keys are typed.
        //
        //  @param e This object gives all the details.
        //
    public void keyTyped(KeyEvent e)
    {
        if (!this.isSelected()) {
            return;
        }
        char digitTyped = e.getKeyChar();

        // While editing, digits go to the editor rather than navigating. Enter accepts, '*'
        // switches to run mode only for runnable fields, and '/' acts as Escape.
        if (this.fieldEditor.isEditingNow()) {
            if (digitTyped == '\n') {
                    //  Accept the value.
                this.fieldEditor.enableEditing(false);
                this.refresh();
            } else if (digitTyped == '*') {
                if (this.allowRunning) {
                    this.fieldEditor.enableEditing(false);
                    this.isInRunMode = true;
                    this.beforeRunValue = this.fieldEditor.getValue();
                    this.refresh();
                }
            } else if (digitTyped == '/') {
                    //
                    //  Passed on to the editor as an Escape key.
                    //
                KeyEvent escTyped = new KeyEvent(
                    (Component)(e.getSource()), KeyEvent.KEY_TYPED,
                    e.getWhen(), 0, 0, (char)KeyEvent.VK_ESCAPE);
                String newCaption = this.fieldEditor.keyTyped(escTyped);
                this.setCaption(newCaption, false);
            } else {
                String newCaption = this.fieldEditor.keyTyped(e);
                this.setCaption(newCaption, false);
            }
        } else if (digitTyped == '8') {
                //
                //  up arrow
                //
            KeyEvent arrowPress = new KeyEvent(
                (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                e.getWhen(), 0, KeyEvent.VK_KP_UP, '\0');
            this.keyPressed(arrowPress);
        } else if (digitTyped == '2') {
                //
                //  down arrow
                //
            KeyEvent arrowPress = new KeyEvent(
                (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                e.getWhen(), 0, KeyEvent.VK_KP_DOWN, '\0');
            this.keyPressed(arrowPress);
        } else if (digitTyped == '4') {
                //
                //  left arrow
                //
            KeyEvent arrowPress = new KeyEvent(
                (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                e.getWhen(), 0, KeyEvent.VK_KP_LEFT, '\0');
            this.keyPressed(arrowPress);
        } else if (digitTyped == '6') {
                //
                //  right arrow
                //
            KeyEvent arrowPress = new KeyEvent(
                (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                e.getWhen(), 0, KeyEvent.VK_KP_RIGHT, '\0');
            this.keyPressed(arrowPress);
        } else if (digitTyped == '9') {
                //
                //  page up
                //
            KeyEvent arrowPress = new KeyEvent(
                (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                e.getWhen(), 0, KeyEvent.VK_PAGE_UP, '\0');
            this.keyPressed(arrowPress);
        } else if (digitTyped == '3') {
                //
                //  page down
                //
            KeyEvent arrowPress = new KeyEvent(
                (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                e.getWhen(), 0, KeyEvent.VK_PAGE_DOWN, '\0');
            this.keyPressed(arrowPress);
        } else if (this.isInRunMode) {
            if (digitTyped == '\n') {
                // Enter toggles running. A stopped countdown at zero is silently refused, unlike
                // setRunning, which sends a STOPPED event.
                if (
                    this.isRunningNow
                    || !this.decrementDuringRun
                    || this.fieldEditor.getValue() != 0L)
                {
                        //
                        //  This is legal to start.
                        //
                    this.setIsRunningNow(!this.isRunningNow);
                    this.refresh();
                }
            } else if (digitTyped == '*') {
                    //  From run mode, this means an exit.
                this.setIsRunningNow(false);
                this.isInRunMode = false;
                this.refresh();
            } else if (digitTyped == '7') {
                if (!this.isRunningNow) {
                    KeyEvent homePress = new KeyEvent(
                        (Component)(e.getSource()), KeyEvent.KEY_PRESSED,
                        e.getWhen(), 0, KeyEvent.VK_HOME, '\0');
                    this.keyPressed(homePress);
                } else {
                        //
                        //  Not legal to restore from running mode.
                        //
                }
            }
        } else {
                //  Can only be in display mode.
            switch (digitTyped) {
              case '\n':
                if (this.allowEditing) {
                    this.fieldEditor.enableEditing(true);
                    this.refresh();
                }
                break;
              case '*':
                if (this.allowRunning) {
                    this.isInRunMode = true;
                    this.beforeRunValue = this.fieldEditor.getValue();
                    this.refresh();
                }
                break;
              default:
                break;
            }
        }
    }

        //
        //  Interval timer events come here.
        //
    public void actionPerformed(ActionEvent evt)
    {
        // Only this field's own timer is handled; non-runnable fields have no timer. A null result
        // means the clock had not advanced.
        if (this.timer == null || evt.getSource() != this.timer) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        String newValue = this.updateTime(timeNow);
        if (newValue != null) {
            // The countdown reached its clamped zero, so running stops. A full refresh is needed
            // to change the background as well as the caption.
            if (
            this.fieldEditor.getValue() == 0L
                && this.decrementDuringRun)
            {
                    //
                    //  Has run until the value is done. Turn off
                    //running.
                    //
                this.setIsRunningNow(false);
                this.refresh();
            } else {
                    //
                    //  The value is still good.
                    //
                this.setCaption(newValue, false);
            }
        }
    }

        //
        //  Called to stop the timer, when the container releases this
        //label for any sort of memory cleanup. Display clearing will
        //stop repainting issues, too.
        //
    @Override
    public void removeNotify()
    {
        super.removeNotify();
        // This stops the timer directly, without setIsRunningNow. No stop event is sent, the last
        // partial tick is not counted, and isInRunMode is left as it was.
        if (this.timer != null) {
            this.timer.stop();
            this.isRunningNow = false;
        }
        // Only a selected field updates the slave by default, so only a selected field clears it.
        if (this.slave != null && this. isSelected()) {
            this.slave.setText("");
        }
    }

        //
        //  Indices into the navigation link set.
        //
    public static final int NAVIGATE_UP = 0;
    /**
     * These are array indices into neighborSet. NAVIGATE_LINK_COUNT must stay one past the highest
     * index.
     */
    public static final int NAVIGATE_DOWN = 1;
    public static final int NAVIGATE_LEFT = 2;
    public static final int NAVIGATE_RIGHT = 3;
    public static final int NAVIGATE_PGUP = 4;
    public static final int NAVIGATE_PGDN = 5;
    private static final int NAVIGATE_LINK_COUNT = 6;

        //
        //  The different input modes. By default, IDLE_MODE is used
        //when leaving selection.
        //
    public static final int IDLE_MODE = 0;
    public static final int EDIT_MODE = 1;
    public static final int RUN_MODE = 2;
        //
        //  For timer fields, these are the running modes.
        //
    public static final int RUNNING = 1;
    /**
     * RUNNING, STOPPED and RESTORED are the values of TimerFieldEvent.type.
     */
    public static final int STOPPED = 0;
        //
        //  This running state is attached to messages to indicate the
        //restoring of the old counter value.
        //
    public static final int RESTORED = -1;

        //
        //  These are the background color recommendations. You're
        //welcome to modify them for any particular display's needs.
        //
    private static final Color EDITING_COLOR = new Color(0xaa, 0xff, 0xff);
    private static final Color STOPPED_COLOR = new Color(0xaa, 0xff, 0xaa);
    private static final Color RUNNING_COLOR = new Color(0xff, 0xff, 0xaa);

        //
        //  The interval of the timer while running.
        //
    private static final int RUN_UPDATE_MS = 100;

        //
        //  The most basic of all object properties...
        //
    private final NumericFieldEditor fieldEditor;

        //
        //  ...followed by flags to indicate editability and run
        //modes. If neither property is true, the fields(s) can only
        //display data.
        //
    private final boolean allowEditing;
    private final boolean allowRunning;
    private int modeOnSelect;

        //
        //  This element indicates whether the timing value should
        //decrease during running mode. Only makes sense if timing is
        //enabled.
        //
    private boolean decrementDuringRun;

        //
        //  This is a reference to the group enclosing this label.
        //
    private final SelectableJLabelGroup<EditableJLabelField> labelGroup;

        //
        //  The background color when not highlighted.
        //
    private final Color deselectedBackground;

        //
        //  Neighbors for establishing keyboard navigation for this
        //field, if needed. They always exist, although the objects
        //it points to can be null.
        //
        //  Indices are set with the NAVIGATE_* constants.
        //
    private EditableJLabelField[] neighborSet;

        //
        //  Optional notification of where to send the data value
        //updates.
        //
    private JLabel slave;
    private boolean slaveUpdateAlways;
    private Color slaveForeground;
    private JLabel slavePrefix;
    private String slavePrefixText;

        //
        //  Listener information about what object to contact when any
        //kind of focus got sent to another label in the same group.
        //Null for a grouped label.
        //
    private FocusListener navigationListener;

        //
        //  These elements are only used if the field is enabled as a
        //timer; they let you know what kind of function the program
        //should do.
        //
    private boolean isInRunMode;
    private boolean isRunningNow;
    private long beforeRunValue;
    private Timer timer;
        //
        //  The clock time, in ms, when the time last ticked. Zero
        //while stopped.
        //
    private long lastTime;

        //
        //  This will be notified on updates to the timer during run
        //mode.
        //
    private ActionListener timerListener;


        //
        //  The main constructor.
        //
    private EditableJLabelField(
        NumericFieldEditor stringifier,
        boolean editable, boolean runnable, boolean decrementDuringRun,
        Color selectColor,
        SelectableJLabelGroup<EditableJLabelField> labelGroup, int modeOnSelect)
    {
        // The widest possible caption is given to super, rather than the current one.
        super(null, stringifier.getWidestText(), selectColor);
        
            //
            //  Save the user elements. Label stuff will be managed in
            //a minute.
            //
        this.fieldEditor = stringifier;
        super.setConfirmed(false);
        this.allowEditing = editable;
        // Running needs a TimerFieldEditor, whatever the runnable flag says.
        this.allowRunning = runnable && (stringifier instanceof TimerFieldEditor);
        this.modeOnSelect = modeOnSelect;
        this.decrementDuringRun = decrementDuringRun;
        this.labelGroup = labelGroup;
            //
            //  Set up things to be null or not.
            //
        this.setNavigationLinks(null);
        this.slave = null;
        this.slaveUpdateAlways = false;
        this.slaveForeground = null;
        this.slavePrefix = null;
        this.slavePrefixText = null;
        this.navigationListener = null;
        // The background is captured before any selection coloring, so it can be restored on
        // deselect.
        this.deselectedBackground = this.getBackground();

            //
            //  Set up the timer. Note that it only gets up and started
            //if this label will allow it.
            //
        this.isRunningNow = false;
        this.isInRunMode = false;
        if (this.allowRunning) {
            this.timer =
                new Timer(EditableJLabelField.RUN_UPDATE_MS, this);
            this.timer.setRepeats(true);
        } else {
            this.timer = null;
            // A start mode that the field does not allow is turned into IDLE_MODE, so selection
            // never enters a forbidden mode.
            if (this.modeOnSelect == EditableJLabelField.RUN_MODE) {
                this.modeOnSelect = EditableJLabelField.IDLE_MODE;
            }
        }
        if (!this.allowEditing && this.modeOnSelect == EditableJLabelField.EDIT_MODE) {
            this.modeOnSelect = EditableJLabelField.IDLE_MODE;
        }
        this.beforeRunValue = this.fieldEditor.getValue();
        this.lastTime = 0L;
        this.timerListener = null;

            //
            //  Now, everything is set up. This is a good time to add
            //the field to the group.
            //
        if (this.labelGroup != null) {
            // The field is added to the group last, so it is fully set up before the group holds
            // it.
            this.labelGroup.add(this);
        }
    }

        //
        //  This method takes a caption and does all the display
        //management for it. Non-null captions are displayed.
        //
        //  Only update the slave object if the forceSlave flag is
        //true, or there is reason. Note that this never clears the
        //field.
        //
    private void setCaption(String nextCaption, boolean forceSlave)
    {
        if (nextCaption == null) {
            return;
        }
        this.setText(nextCaption);

        // The slave follows this field when forced, when always-update is set, or while this field
        // is selected. The foreground and prefix are reapplied on every update.
        if (
            this.slave != null
            && (forceSlave || this.slaveUpdateAlways || this.isSelected()))
        {
            this.slave.setText(nextCaption);

            if (this.slaveForeground != null) {
                this.slave.setForeground(this.slaveForeground);
            }
            if (this.slavePrefix != null) {
                this.slavePrefix.setText(
                    this.slavePrefixText == null
                    ? ""
                    : this.slavePrefixText);
            }
        }
    }

        //
        //  This handles actually starting and stopping temporal
        //events.
        //
        //  @param newSetting Whether or not the timer should run.
        //
    private void setIsRunningNow(boolean newSetting)
    {
        // Repeating the current state is a no-op, so listeners never get duplicate start or stop
        // events.
        if (newSetting == this.isRunningNow) {
                //  No updates are possible.
            return;
        }
        long timeNow = System.currentTimeMillis();
        if (newSetting) {
                //
                //  Start the timer.
                //
            this.beforeRunValue = this.fieldEditor.getValue();
            // lastTime is set before the timer starts, so the first tick measures only the time
            // since this start.
            this.lastTime = timeNow;
            this.timer.start();
            if (this.timerListener != null) {
                ActionEvent startEvent =
                    new TimerFieldEvent(true, this.beforeRunValue);
                this.timerListener.actionPerformed(startEvent);
            }
        } else {
                //
                //  Stop the timer.
                //
            this.updateTime(timeNow);  //  Ignore the return.
            this.lastTime = 0L;
            this.timer.stop();
            if (this.timerListener != null) {
                ActionEvent stopEvent =
                    new TimerFieldEvent(
                        false, this.fieldEditor.getValue());
                this.timerListener.actionPerformed(stopEvent);
            }
        }
        // The listener is called before this flag changes, so isRunning() read inside a start or
        // stop event still returns the previous state.
        this.isRunningNow = newSetting;
        return;
    }

        //
        //  Common code for a couple places. This does the math of
        //reexamining the clock, updating the count, and just
        //returning the caption.
        //
        //  @param timeNow The current timing to go into the data
        //field.
        //
        //  @return The displayable caption, as returned from the
        //field editor. If time did not advance, the field remains
        //untouched and null is returned.
        //
    private String updateTime(long timeNow)
    {
        // This must only run while the timer is running. While stopped, lastTime is 0, and the
        // delta would be the whole clock reading. A clock that has not moved or has stepped back
        // leaves the value untouched and returns null.
        if (this.lastTime >= timeNow) {
                //  Don't screw up data.
            return null;
        }
        long newValue = this.fieldEditor.getValue();
        if (this.decrementDuringRun) {
            // For example, counting down from 5000 with 120 ms elapsed gives 4880. From 50 with
            // 120 ms elapsed, it clamps to 0, which actionPerformed treats as the end of the
            // countdown.
            newValue -= timeNow - this.lastTime;
            if (newValue < 0L) {
                newValue = 0L;
            }
        } else {
            newValue += timeNow - this.lastTime;
        }
        // lastTime moves only when a change is applied, so no elapsed time is dropped between
        // ticks.
        this.lastTime = timeNow;
        return this.fieldEditor.setValue(newValue);
    }

        //
        //  Objects to send to listeners.
        //
    public class TimerFieldEvent
        extends ActionEvent
    {
            //
            //  Information about the event type.
            //
        public final int type;  //  EditableJLabelField.{STOPPED|RUNNING|RESTORED}
        public final long value;  //  Value to display/run from.
        public final long oldValue;  //  Zero if no restore.

            //
            //  Constructors for the different event types.
            //
        public TimerFieldEvent(boolean isRunning, long value)
        {
            // The event source is the enclosing field.
            super(EditableJLabelField.this, ActionEvent.ACTION_PERFORMED, null);
            this.type = isRunning
                        ? EditableJLabelField.RUNNING
                        : EditableJLabelField.STOPPED;
            this.value = value;
            // Start and stop events carry 0 here; only RESTORED events use oldValue.
            this.oldValue = 0L;
        }
        public TimerFieldEvent(long oldValue, long newValue)
        {
            super(EditableJLabelField.this, ActionEvent.ACTION_PERFORMED, null);
            this.type = EditableJLabelField.RESTORED;
            this.value = newValue;
            this.oldValue = oldValue;
        }
    };
}
