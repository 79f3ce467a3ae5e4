package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.RemoteMatchInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.Timer;
import javax.swing.event.ListDataListener;

/**
 * Implements the AvailableMatchesList interface with various data suitable for demonstrating the Match Scorer without
 * a back end network connection.
 */
public class DemoMatchesList implements AvailableMatchesList, ActionListener
{
    /**
     * Values accepted by the constructor to choose which sample match set is loaded. Any other
     * value loads the scholastic set.
     */
    public static final int COLLEGE = 1;
    public static final int SCHOLASTIC = 2;
    public static final int YOUTH = 3;

    /**
     * The complete list of matches in the data model.
     */
    private DefaultListModel allMatches;

    /**
     * The complete list of venue locations in the data model.
     */
    private HashSet<String> allLocations;

    /**
     * The complete list of available officials in the data model.
     */
    private ArrayList<String> allOfficials;

    /**
     * Action listeners to be notified on demo simulation of communication status / failure.
     */
    private ArrayList<ActionListener> commListeners;

    /**
     * Timer used to simulate communication latency.
     */
    private Timer simTimer;

    /**
     * Pending match that is being submitted, nominally up until latency timer expires, at which time the match (if
     * non-null) is assumed "submitted" and should be silently removed from the list.
     */
    private RemoteMatchInfo submitted;

    /**
     * List of sample college matches that may be "loaded" in the off-line Demo version.
     */
    private static final RemoteMatchInfo[] collegeMatches =
        new RemoteMatchInfo[] {
            new RemoteMatchInfo(105,
                                false,
                                "Mat 3",
                                2,
                                "174",
                                "Alden Ashcombe (Notre Dame OH)",
                                "Bram Brindle (Colorado St.-Pueblo)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(106,
                                false,
                                "Mat 1",
                                2,
                                "174",
                                "Cedric Corwell (Neb.-Kearney)",
                                "Dorian Dunmore (Colorado Mesa)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(107,
                                false,
                                "Mat 2",
                                2,
                                "174",
                                "Emmett Elsworth (Western St.)",
                                "Felix Fenwick (Southwest Minn. St.)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(108,
                                false,
                                "Mat 3",
                                2,
                                "174",
                                "Gideon Galloway (Findlay)",
                                "Hollis Hartwell (Mercyhurst)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(111,
                                false,
                                "Mat 4",
                                2,
                                "184",
                                "Ignatius Inskip (McKendree)",
                                "Jasper Jessop (Notre Dame OH)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(112,
                                false,
                                "Mat 1",
                                2,
                                "184",
                                "Kellan Kettering (Newberry)",
                                "Linus Lathrop (Gannon)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(145,
                                true,
                                "Mat 2",
                                2,
                                "174",
                                "Milo Merriweather (Minn. St. Moorhead)",
                                "Nolan Northcott (Maryville MO)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(146,
                                true,
                                "Mat 3",
                                2,
                                "174",
                                "Orson Ormsby (McKendree)",
                                "Percy Pendry (UNC Pembroke)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(147,
                                true,
                                "Mat 4",
                                2,
                                "174",
                                "Quentin Quimby (Newberry)",
                                "Rufus Radcliff (East Stroudsburg)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(148,
                                true,
                                "Mat 1",
                                2,
                                "174",
                                "Silas Stainton (St. Cloud St.)",
                                " Tobias Thackery (Fort Hays St.)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(150,
                                true,
                                "Mat 2",
                                2,
                                "184",
                                "Ulric Upfield (Central Okla.)",
                                "Vance Varney (Neb.-Kearney)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(151,
                                true,
                                "Mat 3",
                                2,
                                "184",
                                "Wendell Wexford (Lindenwood MO)",
                                "Xavier Yardley (San Fran. St.)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2"),
            new RemoteMatchInfo(152,
                                true,
                                "Mat 4",
                                2,
                                "184",
                                "Yorick Zeller (Fort Hays St.)",
                                "Zane Abernathy (Chadron St.)",
                                false,
                                0L,
                                0L,
                                "College wrestling",
                                "3,2,2")};

    /**
     * List of sample scholastic matches that may be "loaded" in the off-line Demo version.
     */
    private static final RemoteMatchInfo[] scholasticMatches =
        new RemoteMatchInfo[] {
            new RemoteMatchInfo(161,
                                false,
                                "Mat 2",
                                2,
                                "145",
                                "Alden Blackwood (Inglemoor)",
                                "Bram Cresswell (Issaquah)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(162,
                                false,
                                "Mat 3",
                                2,
                                "145",
                                "Cedric Dalrymple (Issaquah)",
                                "Dorian Eastwick (Bothell)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(163,
                                false,
                                "Mat 4",
                                2,
                                "145",
                                "Emmett Farrow (Skyline)",
                                "Felix Gaskell (Newport)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(164,
                                false,
                                "Mat 1",
                                2,
                                "145",
                                "Gideon Hawthorne (Inglemoor)",
                                "Hollis Ingleby (Woodinville)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(165,
                                true,
                                "Mat 2",
                                2,
                                "145",
                                "Ignatius Jarrow (Woodinville)",
                                "Jasper Kingsley (Redmond)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(166,
                                true,
                                "Mat 3",
                                2,
                                "145",
                                "Kellan Lockridge (Ballard)",
                                "Linus Mortlake (Roosevelt)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(167,
                                true,
                                "Mat 4",
                                2,
                                "145",
                                "Milo Netherby (Roosevelt)",
                                "Nolan Oakhurst (Eastlake)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(168,
                                true,
                                "Mat 1",
                                2,
                                "145",
                                "Orson Pemberton (Skyline)",
                                "Percy Quarrington (Bothell)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(169,
                                false,
                                "Mat 2",
                                2,
                                "152",
                                "Quentin Rowley (Woodinville)",
                                "Rufus Sedgewick (Issaquah)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(171,
                    false,
                                "Mat 3",
                                2,
                                "152",
                                "Silas Thornbury (Roosevelt)",
                                "Tobias Underhill (Roosevelt)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(172,
                                false,
                                "Mat 4",
                                2,
                                "152",
                                "Ulric Vickery (Inglemoor)",
                                "Vance Whitlock (Bothell)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "2,2,2"),
            new RemoteMatchInfo(174,
                                true,
                                "Mat 1",
                                2,
                                "152",
                                "Wendell Yarborough (Garfield)",
                                "Xavier Ashdown (Inglemoor)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(175,
                                true,
                                "Mat 2",
                                2,
                                "152",
                                "Yorick Brantley (Eastlake)",
                                "Zane Castellan-Reeve (Redmond)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(176,
                                true,
                                "Mat 3",
                                2,
                                "152",
                                "Alden Davenport (Skyline)",
                                "Bram Ellery (Newport)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2")};

    /**
     * List of sample youth matches that may be "loaded" in the off-line Demo version.
     */
    private static final RemoteMatchInfo[] youthMatches =
        new RemoteMatchInfo[] {
            new RemoteMatchInfo(196,
                                false,
                                "Mat 1",
                                1,
                                "Bantam|65",
                                "Cedric Fairbanks (Susquehannock)",
                                "Dorian Greaves (Red Lion)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "\u00BD,\u00BD,\u00BD"),
            new RemoteMatchInfo(217,
                                false,
                                "Mat 2",
                                2,
                                "Midget|50",
                                "Emmett Holbrook (Southwestern)",
                                "Felix Ibbotson (SAA)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,1,1"),
            new RemoteMatchInfo(219,
                                false,
                                "Mat 3",
                                2,
                                "Midget|50",
                                "Gideon Jellicoe (Hereford)",
                                "Hollis Kirkby (Hereford)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,1,1"),
            new RemoteMatchInfo(220,
                                false,
                                "Mat 4",
                                2,
                                "Midget|50",
                                "Ignatius Langridge (SAA)",
                                "Jasper Mallory (Southwestern)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,1,1"),
            new RemoteMatchInfo(222,
                                true,
                                "Mat 1",
                                2,
                                "Midget|50",
                                "Kellan Norwood (Southwestern)",
                                "Linus Ottaway (Hereford)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "\u00BD,1,1"),
            new RemoteMatchInfo(224,
                                true,
                                "Mat 2",
                                2,
                                "Midget|50",
                                "Milo Prewitt (SAA)",
                                "Nolan Quayle (Southwestern)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "\u00BD,1,1"),
            new RemoteMatchInfo(313,
                                false,
                                "Mat 3",
                                2,
                                "Junior|85",
                                "Orson Fairbanks (Susquehannock)",
                                "Percy Kirkby (Hereford)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,1\u00BD,1\u00BD"),
            new RemoteMatchInfo(314,
                                false,
                                "Mat 4",
                                2,
                                "Junior|91",
                                "Quentin Rathbone (Susquehannock)",
                                "Rufus Seabrook (Susquehannock)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,1\u00BD,1\u00BD"),
            new RemoteMatchInfo(327,
                                false,
                                "Mat 1",
                                2,
                                "Intermediate|85",
                                "Silas Tolliver (Southwestern)",
                                "Tobias Umber (SAA)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,2,2"),
            new RemoteMatchInfo(328,
                                false,
                                "Mat 2",
                                2,
                                "Intermediate|85",
                                "Ulric Venables (Hanover)",
                                "Vance Wickham (Red Lion)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,2,2"),
            new RemoteMatchInfo(329,
                                false,
                                "Mat 3",
                                2,
                                "Intermediate|85",
                                "Wendell Yeoman (SAA)",
                                "Xavier Aldous (Southwestern)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,2,2"),
            new RemoteMatchInfo(330,
                                false,
                                "Mat 4",
                                2,
                                "Intermediate|85",
                                "Yorick Bellamy (Hanover)",
                                "Zane Carrow (Red Lion)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,2,2"),
            new RemoteMatchInfo(333,
                                true,
                                "Mat 1",
                                2,
                                "Intermediate|85",
                                "Alden Dimsdale (Hanover)",
                                "Bram Ebdon (Red Lion)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1,2,2"),
            new RemoteMatchInfo(335,
                                false,
                                "Mat 2",
                                2,
                                "Intermediate|91",
                                "Cedric Fotheringham (Hanover)",
                                "Dorian Gilbey (Susquehannock)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,2,2"),
            new RemoteMatchInfo(335,
                                false,
                                "Mat 3",
                                2,
                                "Intermediate|91",
                                "Emmett Eastwick (Red Lion)",
                                "Felix Halloran (Southwestern)",
                                false,
                                0L,
                                0L,
                                "Scholastic wrestling",
                                "1\u00BD,2,2")};

    /**
     * List of possible venue locations.
     */
    private static final String[] locationSet =
        new String[] {"Mat 1", "Mat 2", "Mat 3", "Mat 4"};


    /**
     * Construct a new AvailableMatchesList using the assigned ID to "preload" in the appropriate match setup.  This is
     * used by the off-line Demo version.
     *
     * @param id the nominal ID of types of matches that should in theory be loaded from a back end system; correct
     *           values are  COLLEGE, SCHOLASTIC or YOUTH as appropriate.
     */
    public DemoMatchesList(int id)
    {
        allMatches = new DefaultListModel();
        // The set is sized from locationSet because it is filled only from that array.
        allLocations = new HashSet<String>(locationSet.length);
        allOfficials = new ArrayList<String>();
        commListeners = new ArrayList<ActionListener>();

        // A single-shot 300 ms Swing Timer stands in for network latency. Its isRunning() state is
        // the only "request in progress" flag used by refresh, submit and abort. Swing timers fire
        // on the event dispatch thread, so actionPerformed changes the list model on that thread.
        simTimer = new Timer(300, this);
        simTimer.setRepeats(false);
        submitted = null;

        // Any id other than COLLEGE or YOUTH, including unknown values, loads the scholastic set
        // through the default branch.
        RemoteMatchInfo[] useThese = null;
        switch (id)
        {
            case COLLEGE:
                useThese = collegeMatches;
                break;

            case YOUTH:
                useThese = youthMatches;
                break;

            case SCHOLASTIC:
            default:
                useThese = scholasticMatches;
                break;
        }

        // Math.random() is in [0, 1), so this starting value is 1 to 50. For example, 0.37 gives
        // 18 + 1 = 19. Each "Mat 2" match takes the next value in turn, so the four scholastic
        // "Mat 2" matches (161, 165, 169, 175) would get 19, 20, 21 and 22.
        int locIndex = (int) (Math.random() * 50D) + 1;
        long now = System.currentTimeMillis();
        for (int i = 0; i < useThese.length; ++i)
        {
            // Only matches placed on "Mat 2" (compared ignoring case) are updated here. The update
            // is made on the shared static array entry itself, so its effect carries over to any
            // later DemoMatchesList built from the same set within this run.
            if (useThese[i].getPlace().equalsIgnoreCase(locationSet[1]))
                useThese[i].update(null, locIndex++, useThese[i].getCardSentTime(), true);

            // some matches get a random earliest start time: about 1-3 minutes or 12-15 minutes from now
            double when = Math.random();
            // About 40% of matches get an earliest start time; the rest keep whatever start time
            // their entry already holds. All offsets are measured from the single "now" read
            // before the loop, so every match in one load shares the same base time.
            if (when > 0.6D)
            {
                long startTime = 0L;
                if (when > 0.8D)
                {
                    // For when in (0.8, 1) this gives 12 to 15 minutes after now. For example,
                    // when = 0.9 gives 15 * 60000 * 0.9 = 810000 ms, or 13.5 minutes.
                    startTime = now + (long) (15D * 60000D * when);
                }
                else
                {
                    // For when in (0.6, 0.8] this gives 1 to 3 minutes after now. For example,
                    // when = 0.7 gives 60000 + 0.1 * 10 * 60000 = 120000 ms, or 2 minutes; when =
                    // 0.8 gives the upper limit of 180000 ms.
                    startTime = now + 60000L + (long) ((when - 0.6D) * 10D * 60000D);
                }
                useThese[i].setEarliestStartTime(startTime);
            }

            // These additions run inside the constructor, before any ListDataListener can be
            // registered, so the initial load fires no events that anyone observes. The list holds
            // the same objects as the static array, in array order.
            allMatches.addElement(useThese[i]);
        }

        // The HashSet collapses duplicate names, so each location appears once whatever the order
        // of locationSet.
        for (int i = 0; i < locationSet.length; ++i)
            allLocations.add(locationSet[i]);

        // A fixed set of officials, kept in insertion order and the same for every match set.
        allOfficials.add("John Washington");
        allOfficials.add("Kerry Cleveland");
        allOfficials.add("Margaret Roosevelt");
    }


    /**
     * Request a simulated asynchronous update of the match schedule.  If an update is in progress, this is a no-op.
     */
    public void refresh()
    {
        // A refresh with no pending submission only delays 300 ms and then notifies the
        // communication listeners; the match list does not change. A refresh during a pending
        // submission is ignored, and that submission's completion serves as its notification.
        if (!simTimer.isRunning())
            simTimer.start();
    }


    /**
     * Return the complete set of discrete location / venue names that matches are taking place on or are assigned to
     * take place on.
     *
     * @return a sorted ArrayList of String locations.
     */
    public ArrayList<String> getLocations()
    {
        // The result is a fresh copy, so callers may change it without touching the location set.
        // Sorting uses String order, so "Mat 1" through "Mat 4" come out in numeric order, but a
        // name such as "Mat 10" would sort before "Mat 2".
        ArrayList<String> locations = new ArrayList<String>(allLocations);
        Collections.sort(locations);
        return locations;
    }


    /**
     * Return whether a previously submitted match may be aborted, i.e. whether it is currently still pending (not yet
     * accepted / submitted to the back end).
     *
     * @return true if the last submitted match may be aborted (communication has not yet finished); or false if there
     *         is currently no pending command that may be aborted.
     */
    public boolean abort()
    {
        // This only reports whether the simulated request is still in flight. It neither stops the
        // timer nor clears the pending match, so a submitted match is still removed from the list
        // when the timer fires.
        return (simTimer.isRunning());
    }


    /**
     * Return the complete set of available officials that may be assigned to matches.
     *
     * @return an ArrayList of String official names.
     */
    public ArrayList<String> getOfficials()
    {
        // This returns the internal list itself rather than a copy, so changes made by a caller
        // show up in later calls.
        return allOfficials;
    }


    /**
     * Submit candidate match information as a proposed update to the back end system.
     *
     * @param match the candidate / proposed updated match information that should now be tendered to the back end
     *              system.
     */
    public void submit(RemoteMatchInfo match)
    {
        // match may not be null, and don't submit another request until the first finishes
        if ((match != null) && (!simTimer.isRunning()))
        {
            // The match is stored before the timer starts, so it is set when actionPerformed runs.
            // While the timer runs, any further submit is dropped without notice, and no listener
            // is told. A null match is dropped the same way.
            submitted = match;
            simTimer.start();
        }
    }


    @Override
    /**
     * Return the number of matches that are pending and available to be scored.
     *
     * @return the number of matches in the data model.
     */
    public int size()
    {
        // This gives the same count as getSize(); both read the one list model.
        return allMatches.getSize();
    }

    @Override
    /**
     * Return the specific match assigned to the indexed offset within the complete set of matches.  The offset index
     * may be assumed to be  in the range: (0 <= index < size)
     *
     * @param index the 0-based index offset of the desired match
     *
     * @return the specific match information at the indicated offset in the data model.
     */
    public RemoteMatchInfo getMatchAt(int index)
    {
        // Every element is a RemoteMatchInfo, because only the constructor adds elements, so this
        // cast holds. An index outside 0 to size-1 makes DefaultListModel throw
        // ArrayIndexOutOfBoundsException.
        return (RemoteMatchInfo) allMatches.get(index);
    }

    @Override
    /**
     * Add a ListDataListener to the data model for asynchronous update.
     *
     * @param l the listener to be added to the notification queue
     */
    public void addListDataListener(ListDataListener l)
    {
        // Registered listeners are told of removals made when a simulated submission completes,
        // and of no other change after construction.
        allMatches.addListDataListener(l);
    }

    @Override
    /**
     * Remove a previously added ListDataListener from the data model notification queue.
     *
     * @param l the listener to be removed; this method is a no-op if the listener is not actually in the queue.
     */
    public void removeListDataListener(ListDataListener l)
    {
        allMatches.removeListDataListener(l);
    }

    @Override
    /**
     * Add a communications listener to the data model queue.  These listeners do not receive information about the
     * underlying data model, but instead receive terse notification events when a simulated request completes.
     *
     * @param l the listener to be added to the notification queue; ignored if null
     */
    public void addActionListener(ActionListener l)
    {
        // A null listener is ignored. The same listener may be added more than once, in which case
        // it is notified once per registration.
        if (l != null)
            commListeners.add(l);
    }

    @Override
    /**
     * Remove a previously added ActionListener from the data model notification queue.
     *
     * @param l the listener to be removed; this method is a no-op if the listener is not actually in the queue.
     */
    public void removeActionListener(ActionListener l)
    {
        // ArrayList.remove(Object) takes out only the first registration, so a listener added
        // twice needs two calls to be fully removed.
        if (l != null)
            commListeners.remove(l);
    }

    @Override
    /**
     * Return a short description of the last submission failure.  The demo list never fails.
     *
     * @return always null.
     */
    public String getFailureDescription()
    {
        // The demo never reports a failure, so callers must accept null here.
        return null;
    }

    @Override
    public int getSize() {
        // This is the ListModel view of size(); the two must stay in step.
        return allMatches.getSize();
    }

    @Override
    public Object getElementAt(int index) {
        // This is the ListModel view of getMatchAt, returning the same element without the cast.
        return allMatches.get(index);
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // time-out from simulated submission latency
        if (evt.getSource() == simTimer)
        {
            // a pending submission is considered accepted, so delete the matching model element
            if (submitted != null)
            {
                // this remove should fire a notice to data model listeners
                allMatches.removeElement(submitted);
                // removeElement takes out the first element equal to the submitted match and fires
                // intervalRemoved to the data listeners. If no element is equal, the model is left
                // unchanged and no list event fires. Clearing the field afterwards means a later
                // refresh only notifies the communication listeners and removes nothing.
                submitted = null;
            }

            // for demo mode, presume greatness
            if (commListeners.size() > 0)
            {
                // The demo always reports SUCCESS, and one event instance is shared by every
                // communication listener.
                ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, SUCCESS);
                // The loop walks the live listener list by index, so a listener added during a
                // callback is also called in this same pass.
                for (int i = 0; i < commListeners.size(); ++i)
                    commListeners.get(i).actionPerformed(e);
            }
        }
    }
}
