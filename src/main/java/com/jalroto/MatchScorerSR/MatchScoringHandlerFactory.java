package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.MatchScoreDetailsEntry;
import com.jalroto.Shared.MatchScoreDetailsHandler;
import com.jalroto.Shared.TeamScoreAdjustment;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;

/**
  * Class that can create a {@link MatchScoringHandler} for scoring a
  * wrestling match. The type given to the {@link #createHandler} method
  * selects the rules:
  * <p><blockquote>
  *   College wrestling<br>
  *   any other type is scored as scholastic wrestling
  * </blockquote><p>
  */

public class MatchScoringHandlerFactory extends AbstractMatchScorer {

    /** Symbol for having control (advantage/top). */
    public static final String OWNS_CONTROL = "\u25B2";

    /** Symbol for the opponent having control (disadvantage/bottom). */
    public static final String OPPONENT_CONTROL = "\u25BC";

    /** Symbol for showing neither has control. */
    public static final String NEUTRAL_CONTROL = "=";

    /** Control requirement: any control state. */
    public static final int MUST_BE_ANY = 0;

    /** Control requirement: neither wrestler has control. */
    public static final int MUST_BE_NEUTRAL = 1;

    /** Control requirement: the entry's wrestler has control. */
    public static final int MUST_BE_PLAYER = 2;

    /** Control requirement: the entry's opponent has control. */
    public static final int MUST_BE_OPPONENT = 3;


            // Constants representing the index where warnings and
            // penalties are recorded.

    /** Caution warnings and penalties. */
    private static final int CAUTIONS = 0;

    /** Stalling warnings and penalties. */
    private static final int STALLINGS = 1;

    /** Technical violations and illegal hold/unnecessary roughness. */
    private static final int TECH_VIOLATIONS = 2;

    /** Unsportsmanlike conduct warnings and penalties. */
    private static final int UNSPORTSMANLIKE = 3;


            // Wrestling type being scored. collegeType is false if this
            // object represents scholastic wrestling.

    private boolean collegeType;


            // Map to help create ContestCardScoreEntries from their IDs.

    private HashMap<String, ContestCardScoreEntry> entryMap;


            // Map between entries and their same-position requirement.
            // The entry values are element of:
            //   { MUST_BE_ANY, MUST_BE_NEUTRAL, MUST_BE_PLAYER,
            //     MUST_BE_OPPONENT }

    private HashMap<String, Integer> initialControlMap;


            // Map between score entries and the new positions they
            // result in. The map values are those of the same-position
            // requirement. MUST_BE_ANY indicates no position change.
            // MUST_BE_NEUTRAL indicates push to neutral.

    private HashMap<String, Integer> resultControlMap;


            // Map between score entries and the array index (0..[])
            // used for counting warnings or penalties.

    private HashMap<String, Integer> warningsMap;


            // A few shared ContestCardScoreEntry objects which are
            // duplicated when they have to be used.

    private ContestCardScoreEntry forceNeutral;
    private ContestCardScoreEntry forceControl;
    private ContestCardScoreEntry forceReversal;


            // ---------------------------------------------------------
            // Static data for supported wrestling types. For each type
            // of wrestling that is supported by the factory, there is
            // a set of arrays that identifies its score entries. The
            // per-entry arrays must all be the same length.
            //
            // The IDs array identifies the symbol displayed in the
            // score panel for each entry. The Descrs array is help text
            // that describes the entry.
            //
            // The IdSize array flags the most common entries.
            //
            // The Points array identifies how many points each entry is
            // worth.
            //
            // The Separates array indicates whether each entry must have
            // its information displayed separate from other entries.
            //
            // The ReqControls array indicates the control state required
            // for each entry. Valid values are:
            //   MUST_BE_ANY, MUST_BE_NEUTRAL, MUST_BE_PLAYER,
            //   MUST_BE_OPPONENT
            //
            // The ResControls array indicates the control state resulting
            // from a given score entry. Valid values are the same as for
            // the ReqControls array; MUST_BE_ANY means no change.
            //
            // The Warnings array contains String arrays where each holds
            // the IDs that count as one kind of warning or penalty. The
            // groups before the first...PenaltyIndex are warnings; the
            // groups from that index on are penalties.
            //
            // There are also arrays identifying the result options display
            // text, submitted text, whether the result should display a
            // score, whether it should display a duration, and the
            // adjustments that the user can apply to a team.
            // ---------------------------------------------------------

    private static final String scholWrestlingIDs[] = {
        /* The IDs for this score panel.
         */
        OWNS_CONTROL, NEUTRAL_CONTROL, OPPONENT_CONTROL,
        "T3", "E1", "R2", "N2", "N3", "N4", "N5", "T2",
        "C", "S", "TV", "P", "UCM",
        "C1", "S1", "S2", "TV1", "TV2", "P1", "P2", "UCM1", "UCM2",
        "+1"
    };
    private static final boolean scholWrestlingIdSize[] = {
        /* The common entry flags for this score panel. */
        false, false, false, true, true, true, false, false, false, false, false,
        false, false, false, false, false,
        false, false, false, false, false, false, false, false, false,
        false
    };
    private static final String scholWrestlingDescrs[] = {
        /* The help text for this score panel. */
        "Advantage/Top", "Neutral/Standing", "Disadvantage/Bottom", "Takedown (3 pts)", "Escape (1 pt)", "Reversal (2 pts)",
        "Near fall (2 pts)", "Near fall (3 pts)", "Near fall (4 pts)", "Near fall (5 pts)", "Takedown (2 pts)",
        "Caution", "Stalling", "Tech. violation", "Ill. hold/Unec. roughness", "Unsportsmanlike conduct",
        "Caution (1 pt)", "Stalling (1 pt)", "Stalling (2 pts)", "Tech. violation (1 pt)", "Tech. violation (2 pts)",
        "Ill. hold/Unec. roughness (1 pt)", "Ill. hold/Unec. roughness (2 pts)", "Unsportsmanlike conduct (1 pt)", "Unsportsmanlike conduct (2 pts)",
        "For winner when UTB ends tied (1 pt)"
    };
    private static final double scholWrestlingPoints[] = {
        /* The points for this score panel.
         */
        0, 0, 0, 3, 1, 2, 2, 3, 4, 5, 2,
        0, 0, 0, 0, 0,
        1, 1, 2, 1, 2, 1, 2, 1, 2,
        1
    };
    private static final boolean scholWrestlingSeparates[] = {
        /* The separate flags for this score panel.
         * All warnings are separated. No penalties are.
         */
        false, false, false, false, false, false, false, false, false, false, false,
        true, true, true, true, true,
        false, false, false, false, false, false, false, false, false,
        false
    };
    private static final int scholWrestlingReqControls[] = {
        /* The required controls for this score panel.
         * All warnings and penalties can be given in any
         * position.
         */
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_NEUTRAL, MUST_BE_OPPONENT, MUST_BE_OPPONENT, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_NEUTRAL,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY,
        MUST_BE_ANY
    };
    /**
     * Takedowns and near falls leave the scorer on top, and an escape returns to neutral.
     */
    private static final int scholWrestlingResControls[] = {
        /* The resulting controls for this score panel.
         * MUST_BE_ANY is interpreted as no change to control.
         */
        MUST_BE_PLAYER, MUST_BE_NEUTRAL, MUST_BE_OPPONENT,    // positioning
        MUST_BE_PLAYER, MUST_BE_NEUTRAL, MUST_BE_PLAYER,      // takedown/escape/reversal
        MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY,
        MUST_BE_ANY
    };
    /**
     * Group order is fixed. The first four groups match CAUTIONS, STALLINGS, TECH_VIOLATIONS and
     * UNSPORTSMANLIKE, and the next four are the penalties for those groups in the same order.
     * Each penalty ID must be its warning ID plus one digit.
     */
    private static final String scholWrestlingWarnings[][] = {
        /* The warning and penalty groups for this score panel.
         */
        { "C" },
        { "S" },
        { "TV", "P" },
        { "UCM" },
        { "C1" },
        { "S1", "S2" },
        { "TV1", "TV2", "P1", "P2" },
        { "UCM1", "UCM2" }
    };
    /**
     * Must equal the number of warning groups above it.
     */
    private static final int firstScholPenaltyIndex = 4;

    /**
     * getEndingSubsection compares the submitted "Forfeit" and "FMC" literally. Decision submits
     * null.
     */
    private static final SubmittedResultOptions scholResultOptions[] = {
        /* The result options for this score panel.
         */
        new SubmittedResultOptions( "Decision", null, true, false ),
        new SubmittedResultOptions( "Major dec.", "Major dec.", true, false ),
        new SubmittedResultOptions( "Fall", "Fall", false, true ),
        new SubmittedResultOptions( "Tech. fall", "Tech fall", true, true ),
        new SubmittedResultOptions( "Injury def.", "Injury def.", false, true ),
        new SubmittedResultOptions( "Forfeit", "Forfeit", false, false ),
        new SubmittedResultOptions( "Disqual.", "DQ", false, true ),
        new SubmittedResultOptions( "Flagrant M.", "FMC", false, false ),
        new SubmittedResultOptions( "Double Forfeit", "DFF", false, false )
    };

    private static final TeamScoreAdjustment scholAdjustments[] = {
        /* The team adjustments for this score panel.
         */
        new TeamScoreAdjustment( 0.0, "Coach misconduct warning" ),
        new TeamScoreAdjustment( -1.0, "Coach misconduct" ),
        new TeamScoreAdjustment( -2.0, "Coach misconduct" ),
        new TeamScoreAdjustment( -1.0, "Unsportsmanlike conduct" ),
        new TeamScoreAdjustment( -2.0, "Unsportsmanlike conduct" ),
        new TeamScoreAdjustment( -3.0, "Flagrant misconduct" )
    };



    private static final String collWrestlingIDs[] = {
        /* The IDs for this score panel.
         */
        OWNS_CONTROL, NEUTRAL_CONTROL, OPPONENT_CONTROL,
        "T-3", "E-1", "R-2", "N-2", "N-3", "N-4", "N-5", "Inj",
        "C", "S", "P", "TV", "UC", "W", "RT",
        "C-1", "S-1", "P-1", "P-2", "TV-1", "TV-2", "UC-1"
    };
    private static final boolean collWrestlingIdSize[] = {
        /* The common entry flags for this score panel. */
        false, false, false, true, true, true, false, false, false, false, false,
        false, false, false, false, false, false, false,
        false, false, false, false, false, false, false
    };
    private static final String collWrestlingDescrs[] = {
        /* The help text for this score panel. */
        "Advantage/Top", "Neutral/Standing", "Disadvantage/Bottom", "Takedown (3 pts)", "Escape (1 pt)", "Reversal (2 pts)",
        "Near fall (2 pts)", "Near fall (3 pts)", "Near fall (4 pts)", "Near fall (5 pts)", "Wrestler has an injury",
        "Caution", "Stalling", "Ill. hold/Unec. roughness", "Tech. violation", "Unsportsmanlike conduct", "Other warning", "Riding time (1 pt)",
        "Caution (1 pt)", "Stalling (1 pt)", "Ill. hold/Unec. roughness (1 pt)", "Ill. hold/Unec. roughness (2 pts)", "Tech. violation (1 pt)", "Tech. violation (2 pts)",
        "Unsportsmanlike conduct (1 pt)"
    };
    private static final double collWrestlingPoints[] = {
        /* The points for this score panel.
         */
        0, 0, 0, 3, 1, 2, 2, 3, 4, 5, 0,
        0, 0, 0, 0, 0, 0, 1,
        1, 1, 1, 2, 1, 2, 1
    };
    private static final boolean collWrestlingSeparates[] = {
        /* The separate flags for this score panel.
         * Injuries and warnings are separated.
         */
        false, false, false, false, false, false, false, false, false, false, true,
        true, true, true, true, true, true,
        false, false, false, false, false, false, false, false
    };
    private static final int collWrestlingReqControls[] = {
        /* The required controls for this score panel.
         */
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_NEUTRAL, MUST_BE_OPPONENT, MUST_BE_OPPONENT, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_ANY,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY
    };
    /**
     * The college injury entry leaves control unchanged.
     */
    private static final int collWrestlingResControls[] = {
        /* The resulting controls for this score panel.
         */
        MUST_BE_PLAYER, MUST_BE_NEUTRAL, MUST_BE_OPPONENT,    // positioning
        MUST_BE_PLAYER, MUST_BE_NEUTRAL, MUST_BE_PLAYER,      // takedown/escape/reversal
        MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_PLAYER, MUST_BE_ANY,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY,
        MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY, MUST_BE_ANY
    };
    /**
     * Same group order as the scholastic table. College penalty IDs are the warning ID, a dash and
     * one digit.
     */
    private static final String collWrestlingWarnings[][] = {
        /* The warning and penalty groups for this score panel.
         */
        { "C" },
        { "S" },
        { "P", "TV" },
        { "UC" },
        { "C-1" },
        { "S-1" },
        { "P-1", "P-2", "TV-1", "TV-2" },
        { "UC-1" }
    };
    private static final int firstCollPenaltyIndex = 4;

    /**
     * getEndingSubsection compares the submitted "For" and "FMC" literally.
     */
    private static final SubmittedResultOptions collResultOptions[] = {
        /* The result options for this score panel.
         */
        new SubmittedResultOptions( "Decision", "Dec.", true, false ),
        new SubmittedResultOptions( "Major dec.", "MD", true, false ),
        new SubmittedResultOptions( "Fall", "F", false, true ),
        new SubmittedResultOptions( "Tech. fall", "TF", true, true ),
        new SubmittedResultOptions( "Injury def.", "Def.", false, true ),
        new SubmittedResultOptions( "Med. forfeit", "M. For.", false, true ),
        new SubmittedResultOptions( "Forfeit", "For", false, false ),
        new SubmittedResultOptions( "Disqual.", "DQ", false, true ),
        new SubmittedResultOptions( "Flagrant M.", "FMC", false, false )
    };

    private static final TeamScoreAdjustment collAdjustments[] = {
        /* The team adjustments for this score panel.
         */
        new TeamScoreAdjustment( -1.0, "Questioning the referee" ),
        new TeamScoreAdjustment( -2.0, "Questioning the referee" ),
        new TeamScoreAdjustment( -1.0, "Control of mat area" ),
        new TeamScoreAdjustment( -2.0, "Control of mat area" ),
        new TeamScoreAdjustment( -1.0, "Unsportsmanlike conduct" ),
        new TeamScoreAdjustment( -1.0, "Flagrant misconduct" )
    };




    //=================================================  createHandler  ===
    /** Creates a match scoring handler suitable for the given wrestling
      * type.
      * @param wrestlingType the type of wrestling match that should be scored.
      *     "College wrestling" selects college rules; any other value
      *     selects scholastic rules.
      * @return a {@link MatchScoringHandler} that applies the type of scoring
      *     based on the given <i>wrestlingType</i>.
      */

    public static MatchScoringHandler createHandler( String wrestlingType ) {

        return new MatchScoringHandlerFactory( wrestlingType );

    } // end createHandler



    //=====================================  getAllScoringOptions,
    //                                       isVeryCommonType    ===
    /** These methods return information about the different score entries
      * supported by the current match scoring specification. The first
      * is for creating buttons that the user presses to create those
      * entries. The second is to visually highlight the most common of
      * those entries within the set created by the former.
      * See the interface comments for more information.
      */

    public ContestCardScoreEntry[] getAllScoringOptions( int position ) {

            // Create and return the requested set.

        ContestCardScoreEntry returnSet[] =
                new ContestCardScoreEntry[ entryMap.size() ];
        // Options come in ID array order, so index i here is the same index that isVeryCommonType
        // takes.
        String ids[] = (collegeType) ? collWrestlingIDs : scholWrestlingIDs;
        for( int i=0; i < returnSet.length; i++ ) {
            returnSet[i] = entryMap.get( ids[i] ).duplicate( false, 0 );
        }
        return( returnSet );

    } // end getAllScoringOptions

    public boolean isVeryCommonType( int index ) {

            // Return based on the kind of wrestling we are.

        boolean checkArray[] =
                (collegeType) ? collWrestlingIdSize : scholWrestlingIdSize;
        if (index < 0  ||  index >= checkArray.length) return( false );
        return( checkArray[index] );

    } // end isVeryCommonType



    //===============================  subsectionShouldHaveDuration  ===
    /** Returns information to let client code know if it should allow a
      * duration to be provided for recording score entries in a certain
      * subsection. See the interface comments for more information.
      */

    public boolean subsectionShouldHaveDuration( String subsection ) {

            // Return based on if subsection is one of the SV periods.

        if (subsection == null) return( false );
        // Subsection 4 is the SV period, and college has a second one at 7. Matching is by name,
        // ignoring case.
        if (collegeType)
            return( subsection.equalsIgnoreCase( getSubsectionName( 4 ) )  ||
                    subsection.equalsIgnoreCase( getSubsectionName( 7 ) ) );
        else
            return( subsection.equalsIgnoreCase( getSubsectionName( 4 ) ) );

    } // end subsectionShouldHaveDuration



    //=======================================  getSubsectionPanelSize  ===
    /** Returns the size of a score entry panel given the supplied information.
      * See the abstract method for more information.
      */

    public Dimension getSubsectionPanelSize( int minRows, int multiRowEntries, int singleRowEntries,
                                      Font buttonFont ) {

            // Make sure rows are reasonable.

        if (minRows < 1  ||  multiRowEntries < 0  ||  singleRowEntries < 1) return( null );

            // Create a SubsectionPanel for these values. We help inform
            // its preferred size by setting up a score entry that is at
            // the maximum length within the wrestling type.

        SubsectionPanel sizer = new SubsectionPanel( false, 0 );
        String maxEntryText = ((collegeType) ? "T-2" : "TV2");
        ContestCardScoreEntry example = new ContestCardScoreEntry( maxEntryText,
                    "Ignored (help text)", null, false, 0, 0.0, false );
        if (buttonFont != null) example.setFont( buttonFont );
        return( sizer.getPreferredSize( minRows, multiRowEntries, singleRowEntries, example ) );

    } // end getSubsectionPanelSize



    //==============================  getRegulationSubsections  ===
    //========================================  getOvertimeSubsections  ===
    /** These methods return how many subsections a match has in regulation
      * and in overtime. A negative overtime attempt asks for the total
      * number of overtime subsections. See the interface comments for more
      * information.
      */

    public int getRegulationSubsections() { return( 3 ); }
    /**
     * College overtime alternates a one-period SV on attempts 0 and 2 with a two-period tiebreaker
     * on attempts 1 and 3, giving 1 + 2 + 1 + 2 = 6 in all. Scholastic has SV, a two-period
     * tiebreaker and UTB, giving 1 + 2 + 1 = 4. Later attempts return 0. These counts must agree
     * with the names getSubsectionName gives from 4 up.
     */
    public int getOvertimeSubsections( int nOvertimes ) {
        if (collegeType) {
            if (nOvertimes < 0) return( 6 );
            if (nOvertimes >= 4) return( 0 );
            return( (nOvertimes % 2 == 0) ? 1 : 2 );
        } else {
            if (nOvertimes < 0) return( 4 );
            if (nOvertimes == 0) return( 1 );
            if (nOvertimes == 1) return( 2 );
            if (nOvertimes == 2) return( 1 );
            return( 0 );
        }
    }



    //==================================================  getEndingSubsection  ===
    /** Returns the subsection in which the match ended for the given ending
      * reason. See the interface comments for more information.
      */

    public int getEndingSubsection( String endReason ) {

            // Act based on reason. BYE results should always end match.

        if (endReason != null  &&  endReason.equalsIgnoreCase( "BYE" ))
            return( 0 );

            // Otherwise, potentially process the given reason.

        int endingSectionIndex = getRegulationSubsections();
                // right after the last regulation subsection
        int overtimeSectionIndex = endingSectionIndex + 1;
        // Regulation is subsections 1 to 3 and overtime starts at 4. A BYE or a forfeit returns 0.
        boolean userSetEndSection = false;
        SubmittedResultOptions endOption = getResultOptionFor( endReason );
        if (endOption != null) {
                // Results that include a duration, and flagrant
                // misconduct, can end the match early.
            userSetEndSection = endOption.includeDuration;
            // Results with a duration, and FMC, may end early. Among results without a duration, a
            // forfeit ends at 0. The prefixes are compared literally with the result option
            // tables: college forfeit submits "For", scholastic "Forfeit". For an early ending the
            // index backs up to the last regulation period with entries, but never below 1. A fall
            // with entries only in periods 1 and 2 therefore ends in 2.
            if (!userSetEndSection) {
                if (collegeType) {
                    if (endOption.submitPrefix != null) {
                                // A forfeit ends the match at once.
                        if (endOption.submitPrefix.equals( "For" )) return( 0 );
                        userSetEndSection = endOption.submitPrefix.equals( "FMC" );
                    }
                } else {
                    if (endOption.submitPrefix != null) {
                        if (endOption.submitPrefix.equals( "Forfeit" )) return( 0 );
                        userSetEndSection = endOption.submitPrefix.equals( "FMC" );
                    }
                }
            }
                // If the match can end early, then back up to the
                // last regulation subsection that has scored items.
            while (userSetEndSection  &&
                        endingSectionIndex > 1  &&
                        !hasEntriesFor( endingSectionIndex )) endingSectionIndex--;
        }

                // See if the match progressed into one of the
                // overtime rounds. If it did then we update our
                // ending period to be the last overtime round
                // that has entries.

        while (getSubsectionName( overtimeSectionIndex ) != null) {
            // Overtime subsections are scanned until a name is null, which is after 9 for college
            // and after 7 for scholastic. The latest one with entries wins, even over an early
            // ending chosen above.
            if (hasEntriesFor( overtimeSectionIndex )) endingSectionIndex = overtimeSectionIndex;
            overtimeSectionIndex++;
        }

                // If the match didn't end early and stopped in the
                // first period of a tiebreaker, it runs through the
                // second period of that tiebreaker.

        if (!userSetEndSection  &&  endingSectionIndex > getRegulationSubsections()) {
            // Here the last entries fell in a tiebreaker's first period and the match did not end
            // early, so both of its periods were wrestled. Subsection 5 becomes 6, and for college
            // 8 becomes 9.
            if (collegeType) {
                if (endingSectionIndex == 5  ||
                        endingSectionIndex == 8) endingSectionIndex++;
            } else {
                if (endingSectionIndex == 5) endingSectionIndex++;
            }
        }
        return( endingSectionIndex );

    } // end getEndingSubsection



    //======================================================  getSubsectionName  ===
    /** Returns the display name of the given subsection, an empty string
      * for subsection 0, or null if the subsection doesn't exist.
      */

    public String getSubsectionName( int subsection ) {

        // Subsection 0 has an empty, non-null name, so callers that test for null treat it as
        // existing.
        if (subsection == 0) return( "" );
        if (collegeType) {
            switch( subsection ) {
                case 1:
                case 2:
                case 3:
                    return( "Period " + Integer.toString( subsection ) );
                case 4:
                    return( "SV-1" );
                case 5:
                    return( "TB-1 P1" );
                case 6:
                    return( "TB-1 P2" );
                case 7:
                    return( "SV-2" );
                case 8:
                    return( "TB-2 P1" );
                case 9:
                    return( "TB-2 P2" );
            }
        }
        // College subsections outside 1 to 9 fall through to this switch and get null.
        switch( subsection ) {
            case 1:
            case 2:
            case 3:
                return( "Period " + Integer.toString( subsection ) );
            case 4:
                return( "SV" );
            case 5:
                return( "TB P1" );
            case 6:
                return( "TB P2" );
            case 7:
                return( "UTB" );
            default:
                return( null );
        }

    } // end getSubsectionName



    //=========================================================  getBestPlayerFor  ===
    /** Returns the player best suited for the given score entry based on the
      * current control position, or -3 if there is none.
      */

    public int getBestPlayerFor( ContestCardScoreEntry scoreEntry ) {

            // Recommend a player only if the entry requires one of the
            // wrestlers to have control and someone has it.

        int recommended = NO_CONTROL;
        if (scoreEntry != null) {
            Integer controlType = initialControlMap.get( scoreEntry.toString() );
            if (controlType != null) {
                int required = controlType.intValue();
                // controlPosition uses 0 for north, 1 for south and -3 for neither. For any other
                // value, and for MUST_BE_ANY or MUST_BE_NEUTRAL entries, the result stays -3. An
                // escape needs MUST_BE_OPPONENT, so while north is on top it recommends south (1).
                switch( controlPosition ) {
                    case NORTH_CONTROL:
                    case SOUTH_CONTROL:
                        if (required == MUST_BE_PLAYER)
                            recommended = controlPosition;
                        else if (required == MUST_BE_OPPONENT)
                            recommended = (controlPosition == 0) ? 1 : 0;
                        break;
                }
            }
        }
        return( recommended );

    } // end getBestPlayerFor



    //=========================================================  canApplyToBoth  ===
    /** Returns whether the given entry type can be awarded to both players at
      * once. Only stalling warnings and penalties can.
      */

    public boolean canApplyToBoth( String typeName ) {

        if (typeName == null) return( false );
        String warnings[][];
        int penaltyIndex;
        if (collegeType) {
            warnings = collWrestlingWarnings;
            penaltyIndex = firstCollPenaltyIndex + STALLINGS;
        } else {
            warnings = scholWrestlingWarnings;
            penaltyIndex = firstScholPenaltyIndex + STALLINGS;
        }
        // This matches the stalling warning group and its penalty group: S, S1 and S2 for
        // scholastic, S and S-1 for college.
        for( int i=0; i < warnings[STALLINGS].length; i++ ) {
            if (warnings[STALLINGS][i].equals( typeName )) return( true );
        }
        for( int i=0; i < warnings[penaltyIndex].length; i++ ) {
            if (warnings[penaltyIndex][i].equals( typeName )) return( true );
        }
        return( false );

    } // end canApplyToBoth



    //=====================  createEntry,  removeEntry,  replaceEntry  ===
    //===============================  canMoveEntry,  moveEntry  ===
    /** These methods create, remove, replace and move score entries. See
      * the interface comments for more information.
      */

    public ArrayList<ContestCardScoreEntry> createEntry( String typeName, int position, boolean selected ) {

        return( buildEntrySet( currentSubsection, typeName, position, controlPosition, selected ) );

    } // end createEntry

    public boolean removeEntry( ContestCardScoreEntry removeMe ) {

        int index = scoringEntries.indexOf( removeMe );
        if (index != -1) removeEntry( index );
        // Reports whether the remaining score still ends the match, even when removeMe was not
        // found.
        return( scoreEndsMatch( null ) );

    } // end removeEntry

    public boolean replaceEntry( ContestCardScoreEntry findMe, ArrayList<ContestCardScoreEntry> scoreSet,
                        boolean setIsRelated ) {

        int index = scoringEntries.indexOf( findMe );
        if (index != -1) {
            removeEntry( index );
            // The new set takes the removed entry's index, keeping its place in the order.
            scoringEntries.insert( index, scoreSet, setIsRelated );
        }
        return( scoreEndsMatch( null ) );

    } // end replaceEntry

    public int canMoveEntry( ContestCardScoreEntry candidate, boolean crossSubsection ) {

        return( scoringEntries.canMove( candidate, crossSubsection ) );

    } // end canMoveEntry

    public boolean moveEntry( ContestCardScoreEntry candidate, boolean crossSubsection, int moveDirection ) {

        return( scoringEntries.move( candidate, crossSubsection, moveDirection ) );

    } // end moveEntry



    //=========================================================  getControlAtEndOf  ===
    /** Returns which player or position would have control at the end of a given
      * match period. See interface comments for more information.
      */

    public int getControlAtEndOf( int periodIndex ) {

            // Flow through the period, keeping track of the control
            // state as we go, starting with no one having control.

        int state = NO_CONTROL;
        // Unknown subsections and subsections with no entries give -3. Subsection 0 has a non-null
        // name, so it is replayed too.
        if (getSubsectionName( periodIndex ) != null) {
            Dimension iRange = new Dimension();
            if (scoringEntries.getIndexRange( periodIndex, iRange )) {
                for( int i=iRange.width; i <= iRange.height; i++ ) {
                    ContestCardScoreEntry next = scoringEntries.getScoreEntryAt( i );
                    state = nextControlState( state, next );
                }
            }
        }
        return( state );

    } // end getControlAtEndOf



    //=====================================================  getPositionWithChoice  ===
    /** Returns which position has the choice of starting position for a
      * subsection. See interface comments for more information.
      */

    public int getPositionWithChoice( int subsection, StringBuffer message ) {

            // Determine based on subsection, and later any entry choices
            // in that subsection.

        boolean askForFlippedChoice = false;
        boolean choiceIsOpposite = false;
        ContestCardScoreEntry choiceGivingEntry = null;
        String missingEntryMsg = null;
        if (collegeType) {
            switch( subsection ) {
                case 2:
                    askForFlippedChoice = true;
                    break;

                case 3:
                    choiceIsOpposite = true;
                    choiceGivingEntry = getControlEntryFor( 2 );
                    missingEntryMsg = "No choice was made in " +
                            getSubsectionName( 2 ) + ".";
                    break;

                case 5:
                    askForFlippedChoice = true;
                        // Choice goes to the first wrestler to score in
                        // regulation, not counting escapes and penalties.
                    {   int deductionIndex = getRegulationSubsections();
                        for( int i=0; i < scoringEntries.getSize(); i++ ) {
                            ContestCardScoreEntry item =
                                    scoringEntries.getScoreEntryAt( i );
                            if (item.getSubsection() > deductionIndex) break;
                            // Escapes, entries worth no points, and warnings and penalties (tested
                            // next) do not decide choice. The scan reads entries in stored order
                            // and stops at the first one past period 3.
                            if (item.points() <= 0.0  ||  item.toString().equals( "E-1" )) continue;
                            StringBuffer wcode = new StringBuffer();
                            StringBuffer scode = new StringBuffer();
                            if (!isWarningOrPenalty( item, i, false, wcode, scode )) {
                                choiceGivingEntry = item;
                                break;
                            }
                        }
                    }
                    break;

                case 6:
                    choiceIsOpposite = true;
                    choiceGivingEntry = getControlEntryFor( 5 );
                    missingEntryMsg =  "No choice was made in " +
                            getSubsectionName( 5 ) + ".";
                    break;

                case 8:
                    // Choice in TB-2 P1 goes the same way as in TB-1 P2, not to the opposite
                    // wrestler.
                    choiceGivingEntry = getControlEntryFor( 6 );
                    missingEntryMsg =  "No choice was made in " +
                            getSubsectionName( 6 ) + ".";
                    break;

                case 9:
                    choiceIsOpposite = true;
                    choiceGivingEntry = getControlEntryFor( 8 );
                    missingEntryMsg =  "No choice was made in " +
                            getSubsectionName( 8 ) + ".";
                    break;
                }

        } else {
            switch( subsection ) {
                case 2:
                    askForFlippedChoice = true;
                    break;

                case 3:
                    choiceIsOpposite = true;
                    choiceGivingEntry = getControlEntryFor( 2 );
                    missingEntryMsg =  "No choice was made in " +
                            getSubsectionName( 2 ) + ".";
                    break;

                case 5:
                    askForFlippedChoice = true;
                    break;

                case 6:
                    choiceIsOpposite = true;
                    choiceGivingEntry = getControlEntryFor( 5 );
                    missingEntryMsg =  "No choice was made in " +
                            getSubsectionName( 5 ) + ".";
                    break;

                case 7:
                    askForFlippedChoice = true;
                        // An unsportsmanlike warning or penalty decides
                        // choice; otherwise the first to score in
                        // regulation gets it.
                    {   int penaltyIndex = getRegulationSubsections();
                        for( int i=0; i < scoringEntries.getSize(); i++ ) {
                            ContestCardScoreEntry item =
                                    scoringEntries.getScoreEntryAt( i );
                            String itemId = item.toString();
                            // A UCM warning gives choice to the other wrestler. It carries no
                            // points, so it must be tested before the points filter. A UCM1 or
                            // UCM2 penalty is recorded for the side that gains from it, so that
                            // side gets choice.
                            if (itemId.equals( "UCM" )) {
                                choiceGivingEntry = item;
                                choiceIsOpposite = true;
                                break;
                            }
                            if (item.points() <= 0.0) continue;
                            if (itemId.equals( "UCM1" )  ||  itemId.equals( "UCM2" )) {
                                choiceGivingEntry = item;
                                break;
                            }
                                // Otherwise remember the first scoring
                                // entry in regulation.
                            if (choiceGivingEntry == null) {
                                // The loop keeps going after a regulation scorer is found, so a
                                // later UCM, UCM1 or UCM2 anywhere in the match still overrides
                                // it. Half of a double penalty does not count as a first score.
                                if (item.getSubsection() <= penaltyIndex) {
                                    if (!isPartOfDoublePenalty( item ))
                                        choiceGivingEntry = item;
                                }
                            }
                        }
                    }
                    break;
                }
        }

            // If a score entry decides who has choice, give it to
            // them. If the referee decides, or the entry that should
            // decide is missing, return -2. Otherwise this subsection
            // has no choice and we return -1.

        if (choiceGivingEntry != null) {
            if (message != null) {
                message.append( choiceGivingEntry.toString() );
                message.append( " in " );
                message.append( getSubsectionName( choiceGivingEntry.getSubsection() ) );
                message.append( "." );
            }
            // Without choiceIsOpposite, the wrestler named by the entry has choice: 1 for a south
            // entry and 0 for north. With it, the other wrestler has choice.
            if (choiceIsOpposite)
                return( choiceGivingEntry.isSouth() ? 0 : 1 );
            else
                return( choiceGivingEntry.isSouth() ? 1 : 0 );
        }
        if (askForFlippedChoice) {
            if (message != null)
                message.append( "Referee flips the colored disk to determine who has choice." );
            return( -2 );
        }
        if (missingEntryMsg != null) {
            if (message != null) message.append( missingEntryMsg );
            return( -2 );
        }
        if (message != null)
            message.append( "No choice is given for " + getSubsectionName( subsection ) + "." );
        return( -1 );

    } // end getPositionWithChoice



    //============================  saveAsString,  loadFromString  ===
    /** These methods save the entries to a string representation
      * and restore them from that representation respectively. See
      * the interface comments for more information.
      */

    public String saveAsString( String resultPrefix ) {

            // Create the saved string using a MatchScoreDetailsHandler.

        StringBuffer useBuffer = new StringBuffer( 200 );
        MatchScoreDetailsHandler generator = new MatchScoreDetailsHandler();
        // Entries are saved in stored order, and each ContestCardScoreEntry fills a
        // MatchScoreDetailsEntry slot directly.
        MatchScoreDetailsEntry entries[] = new MatchScoreDetailsEntry[ scoringEntries.getSize() ];
        for( int i=0; i < entries.length; i++ )
            entries[i] = scoringEntries.getScoreEntryAt( i );
        return( generator.save( resultPrefix, entries ) );

    } // end saveAsString

    public String loadFromString( String saved, ArrayList<ContestCardScoreEntry> scoreSet ) {

            // Let a MatchScoreDetailsHandler do the parsing work.

        if (scoreSet == null) return( null );
        // scoreSet is cleared first. A null or empty string is an empty score with an empty
        // prefix, while a parse error or an unknown type returns null.
        scoreSet.clear();
        if (saved == null  ||  saved.length() == 0) return( "" );
        MatchScoreDetailsHandler parser = new MatchScoreDetailsHandler();
        int badCount = parser.load( saved );
        String saveRecord = parser.getPrefix();
        if (saveRecord == null  ||  badCount > 0) return( null );

            // Translate the parsed entries back into the
            // versions specific to this scorer class.

        ArrayList<MatchScoreDetailsEntry> parsedEntries = parser.getEntries();
        for( int i=0; i < parsedEntries.size(); i++ ) {
            MatchScoreDetailsEntry entry = parsedEntries.get( i );
            // Saved types are looked up among this handler's own IDs. An ID that only the other
            // rule set has makes the load fail.
            ContestCardScoreEntry toUse = entryMap.get( entry.toString() );
            if (toUse == null) {
                System.err.println( "MatchScoringHandlerFactory.loadFromString(" + saved + "):" );
                System.err.println( "  period " + entry.getSubsection() + ", entry " + i +
                        " type is unknown." );
                return( null );
            }
            ContestCardScoreEntry loaded = toUse.duplicate( entry );
            loaded.setConfirmed( entry.isConfirmed() );
            loaded.setTime( entry.getTime() );
            scoreSet.add( loaded );
        }
        return( saveRecord );

    } // end loadFromString



    //==================================  sanityCheck  ===
    /** Checks the entries to ensure they are all according to the rules for
      * the wrestling type this handler is supporting. See interface comments
      * for more information.
      */

    public ArrayList<ScoreIssue> sanityCheck( int periodIndex, String northLabel, String southLabel ) {

            // Iterate over the elements to make sure they all obey the
            // rules. Set up range values so it iterates the range of
            // the given subsection or the whole score.

        ArrayList<ScoreIssue> issueList = new ArrayList<ScoreIssue>();
        Dimension iRange = new Dimension();
        boolean validRange = false;
        if (periodIndex <= 0) {
            int totalCount = scoringEntries.getSize();
            if (totalCount > 0) {
                iRange.width = 0;
                iRange.height = totalCount - 1;
                validRange = true;
            }
        } else {
            validRange = scoringEntries.getIndexRange( periodIndex, iRange );
        }
        if (validRange) {
            int prevPeriod = -1;
            int controlState = NO_CONTROL;
            for( int i=iRange.width; i <= iRange.height; i++ ) {
                ContestCardScoreEntry entry = scoringEntries.getScoreEntryAt( i );

                    // If there is a choice issue for the period the
                    // entry is in, report it.

                int period = entry.getSubsection();
                // Control restarts from neutral in each subsection, and only a subsection's first
                // entry is checked against who has choice.
                if (period != prevPeriod) {
                    controlState = NO_CONTROL;
                    int choice = getPositionWithChoice( period, null );
                    if (choice != -1) {
                        if (choice == -2) {
                                // If entry is position, then it is
                                // acceptable as giving choice.
                            String eid = entry.toString();
                            if (!eid.equals( OWNS_CONTROL )  &&
                                        !eid.equals( OPPONENT_CONTROL )  &&
                                        !eid.equals( NEUTRAL_CONTROL )) {
                                issueList.add( new Issue(
                                        "The starting position choice for " +
                                                getSubsectionName( period ) +
                                                " is missing", entry ) );
                            }
                        } else {
                            // choice is 1 for south, so the first entry must belong to the
                            // wrestler who has choice.
                            if ((entry.isSouth() != (choice == 1))) {
                                issueList.add( new Issue(
                                        "The starting position choice should have been" +
                                                " given to " + ((entry.isSouth()) ? northLabel
                                                : southLabel) + " at the start of " +
                                                getSubsectionName( period ), entry ) );
                            }
                        }
                    }
                    prevPeriod = period;
                }

                    // If the entry requires a different control state,
                    // report it.

                String code = entry.toString();
                int reqControl = getExpectedControl( code, entry.isSouth(), controlState );
                if (reqControl != controlState) {
                    String whoIs = "no one";
                    switch( reqControl ) {
                        case 0:
                            whoIs = northLabel;
                            break;
                        case 1:
                            whoIs = southLabel;
                            break;
                    }
                    issueList.add( new Issue(
                            describe( entry, northLabel, southLabel ) + " in " +
                                    getSubsectionName( period ) + " requires " + whoIs +
                                    " to have control", entry ) );
                    // Adopting the required state keeps a single missing move from being reported
                    // again on every later entry.
                    controlState = reqControl;
                }

                    // If the entry is a warning entry, make sure that
                    // the needed penalty follows it. If the entry is a
                    // penalty that isn't the expected one, report it.

                StringBuffer warnCode = new StringBuffer();
                StringBuffer penCode = new StringBuffer();
                if (isWarningOrPenalty( entry, i, true, warnCode, penCode )) {
                    // checkPenalty is true here, so for a penalty penCode holds the code expected
                    // at this point. An empty penCode means no penalty was due.
                    if (warnCode.toString().equals( code )) {
                        if (penCode.length() > 0  &&
                                    !hasPenaltyForWarning( entry, i, penCode.toString() )) {
                            issueList.add( new Issue(
                                    describe( entry, northLabel, southLabel ) + " in " +
                                            getSubsectionName( period ) + " requires " +
                                            penCode.toString() + " be awarded to " +
                                            ((entry.isSouth()) ? northLabel : southLabel),
                                            entry ) );
                        }
                    } else if (!code.equals( penCode.toString() )) {
                        String shouldBe = (penCode.length() == 0) ? " was not expected"
                                : " should be " + penCode.toString();
                        issueList.add( new Issue(
                                describe( entry, northLabel, southLabel ) + " in " +
                                        getSubsectionName( period ) + shouldBe +
                                        " based on previous penalties", entry ) );
                    }
                }

                    // Advance control state.

                controlState = nextControlState( controlState, entry );
            }
        }
        return( issueList );

    } // end sanityCheck



    //==============================================  nextControlState  ===
    /** Returns the new control state that would result from the given score
      * entry being applied to the given control state. Control states are:
      * <p><blockquote>
      *   <i>nextState</i> = <b>1</b> if south has control<br>
      *   <i>nextState</i> = <b>0</b> if north has control<br>
      *   <i>nextState</i> = <b>-3</b> if neither has control
      * </blockquote>
      * @param fromState the control state before the given entry was awarded.
      * @param entry the score entry causing a new control state. If null
      *    the <i>fromState</i> is returned.
      * @return the new control state due to the given entry, or
      *    <i>fromState</i> if the entry doesn't change control.
      */

    @Override
    protected int nextControlState( int fromState, ContestCardScoreEntry entry ) {

            // Do nothing for null values. Otherwise treat fromState
            // as the current state and the entry as a possible update.

        int nextState = fromState;
        if (entry == null) return( nextState );
        Integer nextStateInteger = resultControlMap.get( entry.toString() );
        if (nextStateInteger == null) return( nextState );
        // OWNS_CONTROL gives control to the entry's own side, OPPONENT_CONTROL to the other side,
        // and NEUTRAL_CONTROL to no one. A south "R2" gives 1 from any state, and MUST_BE_ANY
        // leaves the state as it was.
        switch( nextStateInteger ) {
            case MUST_BE_NEUTRAL:
                nextState = NO_CONTROL;
                break;
            case MUST_BE_PLAYER:
                nextState = (entry.isSouth()) ? 1 : 0;
                break;
            case MUST_BE_OPPONENT:
                nextState = (entry.isSouth()) ? 0 : 1;
                break;
        }
        return( nextState );

    } // end nextControlState



    //=====================  scoreEndsMatch  ===
    /** Returns if the current score, with the given entry added, ends the
      * match. See interface comments for more information.
      */

    @Override
    protected boolean scoreEndsMatch( ContestCardScoreEntry addingScore ) {

            // If margin is large enough, then we are done. Also handle
            // college numbers of warnings and penalties.

        double northTotal = getTotalScore( false );
        double southTotal = getTotalScore( true );
        // A margin of 15 points or more ends the match under both rule sets.
        if (Math.abs( northTotal - southTotal ) >= 15.0) return( true );
        ArrayList<ArrayList<ContestCardScoreEntry>> northPandW =
                getWarningsAndPenalties( -1, false, addingScore );
        ArrayList<ArrayList<ContestCardScoreEntry>> southPandW =
                getWarningsAndPenalties( -1, true, addingScore );
        if (collegeType) {
            // Penalty groups in northPandW hold penalties given for north's misconduct. College:
            // one side ends the match with more than four stalling warnings or three stalling
            // penalties, more than three in the tech group, or more than one unsportsmanlike
            // warning or penalty.
            if (northPandW.get(STALLINGS).size() > 4  ||  northPandW.get( firstCollPenaltyIndex + STALLINGS ).size() > 3) return( true );
            if (southPandW.get(STALLINGS).size() > 4  ||  southPandW.get( firstCollPenaltyIndex + STALLINGS ).size() > 3) return( true );
            if (northPandW.get(TECH_VIOLATIONS).size() > 3  ||  northPandW.get( firstCollPenaltyIndex + TECH_VIOLATIONS ).size() > 3) return( true );
            if (southPandW.get(TECH_VIOLATIONS).size() > 3  ||  southPandW.get( firstCollPenaltyIndex + TECH_VIOLATIONS ).size() > 3) return( true );
            if (northPandW.get(UNSPORTSMANLIKE).size() > 1  ||  northPandW.get( firstCollPenaltyIndex + UNSPORTSMANLIKE ).size() > 1) return( true );
            return(  southPandW.get(UNSPORTSMANLIKE).size() > 1  ||  southPandW.get( firstCollPenaltyIndex + UNSPORTSMANLIKE ).size() > 1 );
        }

            // Otherwise if we are scholastic the match ends with more
            // than 3 warnings (not counting the first stalling warning)
            // or more than 3 penalties.

        int nStallingWarnings = (northPandW.get(STALLINGS).size() > 0) ? 1 : 0;
        // Cautions never count here. Three stalling warnings and one tech warning give 3 - 1 + 1 =
        // 3, which does not end the match, but one more warning does.
        int nWarnings = northPandW.get(STALLINGS).size() - nStallingWarnings +
                            northPandW.get(TECH_VIOLATIONS).size() +
                            northPandW.get(UNSPORTSMANLIKE).size();
        if (nWarnings > 3) return( true );
        nStallingWarnings = (southPandW.get(STALLINGS).size() > 0) ? 1 : 0;
        nWarnings = southPandW.get(STALLINGS).size() - nStallingWarnings +
                            southPandW.get(TECH_VIOLATIONS).size() +
                            southPandW.get(UNSPORTSMANLIKE).size();
        if (nWarnings > 3) return( true );
        // Caution penalties are left out of the penalty total as well.
        int nPenalties = northPandW.get( firstScholPenaltyIndex + STALLINGS ).size() +
                            northPandW.get( firstScholPenaltyIndex + TECH_VIOLATIONS ).size() +
                            northPandW.get( firstScholPenaltyIndex + UNSPORTSMANLIKE ).size();
        if (nPenalties > 3) return( true );
        nPenalties = southPandW.get( firstScholPenaltyIndex + STALLINGS ).size() +
                            southPandW.get( firstScholPenaltyIndex + TECH_VIOLATIONS ).size() +
                            southPandW.get( firstScholPenaltyIndex + UNSPORTSMANLIKE ).size();
        if (nPenalties > 3) return( true );
        return( false );

    } // end scoreEndsMatch



    //--------------------------  PRIVATE  -----------------------------

    //===============================  MatchScoringHandlerFactory  ===
    /** Creates a new scoring factory for the given wrestling type.
      */

    private MatchScoringHandlerFactory( String wrestlingType ) {

        super();

            // Save that we know what kind of wrestling we are at.

        collegeType = wrestlingType != null &&
                wrestlingType.equalsIgnoreCase( "College wrestling" );

        // ---------------------------------------------------------------------------------

            // Fill in shared data for the result options and the
            // team score adjustments.

        this.resultOptions = (collegeType) ? collResultOptions : scholResultOptions;
        this.rulebookAdjustments = (collegeType) ? collAdjustments : scholAdjustments;

        // ---------------------------------------------------------------------------------

            // Create our maps and fill them up, starting with before and after
            // same-position rules.

        entryMap = new HashMap<String, ContestCardScoreEntry>();
        initialControlMap = new HashMap<String, Integer>();
        resultControlMap = new HashMap<String, Integer>();
        warningsMap = new HashMap<String, Integer>();

            // Create the ContestCardScoreEntries from the
            // supporting arrays.

        String ids[] = (collegeType) ? collWrestlingIDs : scholWrestlingIDs;
        String descrs[] = (collegeType) ? collWrestlingDescrs : scholWrestlingDescrs;
        double points[] = (collegeType) ? collWrestlingPoints : scholWrestlingPoints;
        boolean seps[] = (collegeType) ? collWrestlingSeparates : scholWrestlingSeparates;
        int reqControl[] = (collegeType) ? collWrestlingReqControls : scholWrestlingReqControls;
        int resControl[] = (collegeType) ? collWrestlingResControls : scholWrestlingResControls;
        String codes[][] = (collegeType) ? collWrestlingWarnings : scholWrestlingWarnings;
        // All per-entry arrays of one type are read at the same index, so they must keep the same
        // length and order. IDs must be unique, because entryMap.size() is used as the option
        // count.
        for( int i=0; i < ids.length; i++ ) {
            ContestCardScoreEntry value = new ContestCardScoreEntry( ids[i], descrs[i],
                    null, false, 0, points[i], seps[i] );
            entryMap.put( ids[i], value );
            initialControlMap.put( ids[i], new Integer( reqControl[i] ) );
            resultControlMap.put( ids[i], new Integer( resControl[i] ) );
        }

            // Create the warnings map from the encodings.

        for( int i=0; i < codes.length; i++ ) {
            // The stored value is the group's position, so warning groups must follow
            // CAUTIONS..UNSPORTSMANLIKE and penalty groups must repeat that order from
            // firstPenaltyIndex. A code listed in two groups keeps the later group.
            for( int j=0; j < codes[i].length; j++ )
                warningsMap.put( codes[i][j], new Integer( i ) );
        }

            // Instantiate shared entries used in entry creation.

        if (collegeType) {
            // These IDs must exist in the ID array, because buildEntrySet duplicates them without
            // a null test.
            forceNeutral = entryMap.get( "E-1" );
            forceControl = entryMap.get( "T-3" );
            forceReversal = entryMap.get( "R-2" );
        } else {
            forceNeutral = entryMap.get( "E1" );
            forceControl = entryMap.get( "T3" );
            forceReversal = entryMap.get( "R2" );
        }

    } // end MatchScoringHandlerFactory



    //======================  removeEntry,  buildEntrySet  ===
    /** Helper methods that actually work the mechanics of removing and creating
      * entries. See client methods for more information.
      */

    private int removeEntry( int index ) {

            // Report 1 if the entry was removed, 0 otherwise.

        if (scoringEntries.remove( index )) return( 1 );
        return( 0 );

    } // end removeEntry

    private ArrayList<ContestCardScoreEntry> buildEntrySet( int zeroBased, String entryCode,
                    int whichPlayer, int initialControl, boolean inputSelection ) {

            // Null code is unknown code. Player -3 means both players,
            // which is only allowed for some codes.

        if (entryCode == null) return( null );
        int nPlayers = 0;
        switch( whichPlayer ) {
            case -3:
                // Only stalling codes may be given to both players at once. Any other code with -3
                // yields null.
                if (!canApplyToBoth( entryCode )) return( null );
                nPlayers = 2;
                break;
            case 0:
            case 1:
                nPlayers = 1;
                break;
            default:
                return( null );
        }

            // Create the requested entry and find where in the
            // subsection it would be added.

        ContestCardScoreEntry masterCopy = entryMap.get( entryCode );
        // An unknown code must return here, before getExpectedControl, which needs a known code.
        if (masterCopy == null) return( null );
        boolean southSide = whichPlayer == 1;
        ArrayList<ContestCardScoreEntry> newEntries = new ArrayList<ContestCardScoreEntry>( 2 );
        StringBuffer wCode = new StringBuffer();
        StringBuffer pCode = new StringBuffer();
        Dimension iRange = new Dimension();
        // New entries go right after the subsection's last stored entry. That index is also the
        // cut-off for the warning and penalty counts below.
        int addingAt = (scoringEntries.getIndexRange( zeroBased, iRange )) ?
                iRange.height + 1 : iRange.height;
        ContestCardScoreEntry requested = masterCopy.duplicate( southSide, zeroBased );
        if (inputSelection) requested.setSelected( true );

            // See if we must first force an escape, takedown or
            // reversal to reach the control the entry needs.

        int expectedControl = getExpectedControl( entryCode, southSide, initialControl );
        // Warnings and penalties are all MUST_BE_ANY in both tables, so they never take this
        // branch and always reach the test below. In that test, pCode equals entryCode only when
        // the requested entry is a penalty. The missing warnings it needs are then queued ahead of
        // it.
        if (expectedControl != initialControl) {
            ContestCardScoreEntry addMe = null;
            switch( expectedControl ) {
                case NO_CONTROL:
                    // To reach neutral the bottom wrestler escapes. With north on top (0) the
                    // escape goes to south, otherwise to north.
                    addMe = forceNeutral.duplicate( initialControl == 0, zeroBased );
                    break;

                case 1:
                case 0:
                    // From neutral, the wrestler who must end on top is given a takedown. From the
                    // opponent's control, that wrestler is given a reversal instead. Forced moves
                    // are left unconfirmed.
                    addMe = (initialControl == NO_CONTROL) ?
                            forceControl.duplicate( expectedControl == 1, zeroBased ) :
                            forceReversal.duplicate( expectedControl == 1, zeroBased );
                    break;
            }
            if (addMe != null) {
                addMe.setConfirmed( false );
                newEntries.add( addMe );
            }
        } else if (isWarningOrPenalty( requested, addingAt, false, wCode, pCode ) &&
                        pCode.toString().equals( entryCode )) {

                // Add any warnings the requested penalty is missing.

            checkForWarnings( requested, nPlayers, addingAt,
                    wCode.toString(), newEntries );
        }

            // If this entry is for both players, add a copy for the
            // other player.

        newEntries.add( requested );
        if (nPlayers > 1) {
            // The other player's copy is marked confirmed.
            requested = masterCopy.duplicate( !southSide, zeroBased );
            requested.setConfirmed( true );
            newEntries.add( requested );
        } else {
            requested = null;
        }
        // wCode equals the requested code only when the entry is a warning. For a penalty it holds
        // the shorter warning code.
        if (wCode.toString().equals( entryCode )) {

                // If warning triggers penalty, then add as non-posted entry.

            if (pCode.length() != 0) {
                // The triggered penalty is recorded for the offender's opponent and left
                // unconfirmed.
                ContestCardScoreEntry addMe =
                        entryMap.get( pCode.toString() ).duplicate( !southSide, zeroBased );
                addMe.setConfirmed( false );
                newEntries.add( addMe );
            }

                // For a warning to both players, also add the penalty
                // the other player's warning triggers.

            if (requested != null) {
                wCode = new StringBuffer();
                pCode = new StringBuffer();
                // The second player's warning is checked against the same addingAt. Counts are
                // kept per side, so the first player's new warning does not change the result.
                if (isWarningOrPenalty( requested, addingAt, false, wCode, pCode ) &&
                                        pCode.length() != 0) {
                    ContestCardScoreEntry addMe =
                            entryMap.get( pCode.toString() ).duplicate( southSide, zeroBased );
                    addMe.setConfirmed( false );
                    newEntries.add( addMe );
                }
            }
        }
        return( newEntries );

    } // end buildEntrySet



    //====================================  isPartOfDoublePenalty  ===
    /** Helper method that returns whether the given entry is a penalty
      * linked with the same kind of penalty for the other wrestler.
      */

    private boolean isPartOfDoublePenalty( ContestCardScoreEntry checkMe ) {

            // An entry that isn't linked to others, or isn't a
            // penalty, can't be part of a double penalty.

        if (checkMe == null) return( false );
        if (checkMe.prevEntry == null  &&  checkMe.nextEntry == null) return( false );
        Integer mapEntry = warningsMap.get( checkMe.toString() );
        if (mapEntry == null) return( false );
        int minIndex = (collegeType) ? firstCollPenaltyIndex : firstScholPenaltyIndex;
        int matchingIndex = mapEntry.intValue();
        // Only penalty groups can form a double penalty.
        if (matchingIndex < minIndex) return( false );

            // Work backwards and forwards through the linked entries.
            // If one is the same kind of penalty for the other
            // wrestler, return true.

        ContestCardScoreEntry followMe = checkMe.prevEntry;
        // Links are followed until they end or come back to checkMe, so circular links stop after
        // one pass.
        while (followMe != null  &&  followMe != checkMe) {
            mapEntry = warningsMap.get( followMe.toString() );
            // A match needs the same penalty group on the other side. P1 and TV2 share a group, so
            // they pair.
            if (mapEntry != null  &&
                        mapEntry.intValue() == matchingIndex  &&
                        followMe.isSouth() != checkMe.isSouth())
                return( true );
            followMe = followMe.prevEntry;
        }
        followMe = checkMe.nextEntry;
        while (followMe != null  &&  followMe != checkMe) {
            mapEntry = warningsMap.get( followMe.toString() );
            if (mapEntry != null  &&
                        mapEntry.intValue() == matchingIndex  &&
                        followMe.isSouth() != checkMe.isSouth())
                return( true );
            followMe = followMe.nextEntry;
        }
        return( false );

    } // end isPartOfDoublePenalty



    //================================  getExpectedControl   ===
    /** Helper method that returns the player or position that must have
      * control for an entry of the given code. It is an alternative to
      * {@link #nextControlState} when the entry has not been added.
      * @param typeCode the type of the entry to examine.
      * @param forPlayer true if the entry is for the south player; false
      *    if it is for the north player.
      * @param initialControl the control state that will be in effect.
      * @return the state that must be in effect before the entry: 1 for
      *     south, 0 for north, -3 for neither. Returns <i>initialControl</i>
      *     if no control state requirement exists for the code.
      */

    private int getExpectedControl( String typeCode, boolean forPlayer, int initialControl ) {

            // Determine based on the initial control map; otherwise
            // default to keep current control.

        Integer controlType = initialControlMap.get( typeCode );
        int expectedControl = initialControl;
        // typeCode must be one of this type's IDs. The switch unboxes the map value, and a missing
        // one would throw NullPointerException.
        switch( controlType ) {
            case MUST_BE_NEUTRAL:
                expectedControl = NO_CONTROL;
                break;
            case MUST_BE_PLAYER:
                expectedControl = (forPlayer) ? 1 : 0;
                break;
            case MUST_BE_OPPONENT:
                expectedControl = (forPlayer) ? 0 : 1;
                break;
        }
        return( expectedControl );

    } // end getExpectedControl



    //=====================  getWarningsAndPenalties  ===
    /** Helper method to get lists of the warnings given to a player and of
      * the penalties awarded to that player's opponent because of them. The
      * returned list holds one ArrayList per warning or penalty group. The
      * groups before the first penalty index hold the player's warnings
      * (cautions, stallings, etc.); the groups from that index on hold the
      * penalties (C-1, TV-2, etc.) awarded to the opponent.
      * <p>
      * If an entry indicates a penalty, there is no guarantee that the prerequisite
      * warning preceded it.
      * @param stopIndex the index in the scoreboard at which warnings and penalties
      *    should <b>not</b> be processed any more. If negative, then we look at
      *    all entries.
      * @param southPlayer true if we are getting information for the south side.
      * @param beingAdded an entry that is not in the <i>scoringEntries</i> set but
      *        which should be included in the lists if it is a warning or
      *        penalty for the given side. Set to null if we want a set based
      *        only on the entries before <i>stopIndex</i>.
      * @return the lists of warning and penalty elements as described above. All
      *    the lists are empty if <i>stopIndex</i> is zero.
      */

    private ArrayList<ArrayList<ContestCardScoreEntry>> getWarningsAndPenalties( int stopIndex,
                        boolean southPlayer, ContestCardScoreEntry beingAdded ) {

            // Declare an array list containing empty array lists
            // for every index.

        int nCodes;
        int firstPenaltyIndex;
        if (collegeType) {
            nCodes = collWrestlingWarnings.length;
            firstPenaltyIndex = firstCollPenaltyIndex;
        } else {
            nCodes = scholWrestlingWarnings.length;
            firstPenaltyIndex = firstScholPenaltyIndex;
        }
        ArrayList<ArrayList<ContestCardScoreEntry>> returnMe =
                new ArrayList<ArrayList<ContestCardScoreEntry>>( nCodes );
        // Every group gets a list, even an empty one, so callers can index any group without
        // checking size.
        for( int i=0; i < nCodes; i++ )
            returnMe.add( new ArrayList<ContestCardScoreEntry>( 5 ) );

        if (stopIndex == 0) return( returnMe );
        if (stopIndex < 0) stopIndex = scoringEntries.getSize();
        for( int i=0; i < stopIndex; i++ ) {
            ContestCardScoreEntry item = scoringEntries.getScoreEntryAt( i );
            Integer indexInteger = warningsMap.get( item.toString() );
            if (indexInteger != null) {
                int index = indexInteger.intValue();
                // Warnings are counted for the side that received them. Penalties are counted when
                // recorded on the opposite side, because a penalty entry carries the side that
                // gains its points. Each list thus describes one player's misconduct.
                if (index<firstPenaltyIndex && item.isSouth()==southPlayer  ||
                        index>=firstPenaltyIndex && item.isSouth()!=southPlayer)
                    returnMe.get( index ).add( item );
            }
        }
        // beingAdded is counted only for the matching side. This lets scoreEndsMatch test whether
        // an entry would end the match before it is stored.
        if (beingAdded != null) {
            Integer indexInteger = warningsMap.get( beingAdded.toString() );
            if (indexInteger != null) {
                int index = indexInteger.intValue();
                if (index<firstPenaltyIndex && beingAdded.isSouth()==southPlayer  ||
                        index>=firstPenaltyIndex && beingAdded.isSouth()!=southPlayer)
                    returnMe.get( index ).add( beingAdded );
            }
        }
        return( returnMe );

    } // end getWarningsAndPenalties



    //=========================  isWarningOrPenalty  ===
    /** Helper method that finds the warning and penalty codes that go with
      * the given entry if it is a warning or penalty.
      * @param entry the entry to evaluate for warning information.
      * @param entryIndex the 0-based index of the entry within the
      *    score data structure.
      * @param checkPenalty for a penalty entry, set to true to get the
      *    penalty that should have been given at this point; false to
      *    get the entry's own code.
      * @param equivCode StringBuffer which will be loaded with the
      *    warning code the entry belongs to.
      * @param penCode StringBuffer which will be loaded with the penalty
      *    code that goes with the entry; left empty if there is none.
      * @return true if the <i>entry</i> is a warning or penalty;
      *    false otherwise.
      */

    private boolean isWarningOrPenalty( ContestCardScoreEntry entry, int entryIndex,
                            boolean checkPenalty, StringBuffer equivCode, StringBuffer penCode ) {

            // Determine if the given type is a warning or penalty.

        if (entry == null) return( false );
        String checkMe = entry.toString();
        boolean forSouth = entry.isSouth();
        Integer warningOrPenalty = warningsMap.get( checkMe );
        if (warningOrPenalty == null) return( false );
        int arrayIndex = warningOrPenalty.intValue();
        int firstPenaltyIndex = (collegeType) ? firstCollPenaltyIndex : firstScholPenaltyIndex;
        // Counts stop before entryIndex, so the entry itself and anything stored after it never
        // affect the codes returned.
        ArrayList<ArrayList<ContestCardScoreEntry>> details =
                getWarningsAndPenalties( entryIndex, forSouth, null );
        // Group indexes below firstPenaltyIndex are warnings, one per CAUTIONS..UNSPORTSMANLIKE
        // constant. Both rule sets have four.
        if (arrayIndex < firstPenaltyIndex) {

                // Load the equiv. code with the warning and the penalty
                // code with the penalty this warning triggers, based on
                // how many warnings were given before it.

            equivCode.append( checkMe );
            if (collegeType) {
                // This counts only the same player's earlier warnings in this group. The entry
                // itself is not counted because the scan stops before entryIndex.
                int warningCount = details.get( arrayIndex ).size() ;
                // College cautions: the first two are free, and the third and every later one
                // triggers C-1.
                if (arrayIndex == CAUTIONS) {
                    if (warningCount >= 2) penCode.append( "C-1" );
                } else if (arrayIndex == STALLINGS) {
                    // College stalling: the first warning is free, the second through fourth each
                    // trigger S-1, and from the fifth on none does (scoreEndsMatch ends the match
                    // beyond four).
                    if (warningCount > 0  &&  warningCount < 4) penCode.append( "S-1" );
                } else if (arrayIndex == UNSPORTSMANLIKE) {
                    // College unsportsmanlike: only the first warning triggers UC-1. A second one
                    // ends the match in scoreEndsMatch.
                    if (warningCount == 0) penCode.append( "UC-1" );
                } else {
                    // College tech group: P and TV share one count. The first and second warnings
                    // get the "-1" penalty and the third gets "-2", so with two earlier warnings a
                    // new "TV" expects "TV-2". From the fourth on there is none.
                    if (warningCount < 3) {
                        penCode.append( checkMe );
                        penCode.append( (warningCount == 2) ? "-2" : "-1" );
                    }
                }
            } else {
                // Scholastic cautions: the third and later ones trigger C1. Cautions are counted
                // apart from every other group.
                if (arrayIndex == CAUTIONS) {
                    if (details.get( CAUTIONS ).size() >= 2) penCode.append( "C1" );
                } else if (arrayIndex != STALLINGS  ||
                                details.get( STALLINGS ).size() > 0) {
                    // The first stalling warning is free and is subtracted from the count when there
                    // is one, while every other stalling, tech and unsportsmanlike warning counts. Two
                    // earlier S and one TV give 2 - 1 + 1 + 0 = 2, so the new warning expects its own
                    // code with suffix 2. At 3 or more no penalty follows.
                    int nStallingWarnings = (details.get( STALLINGS ).size() > 0) ? 1 : 0;
                    int nPenalties = details.get( STALLINGS ).size() - nStallingWarnings +
                            details.get( TECH_VIOLATIONS ).size() +
                            details.get( UNSPORTSMANLIKE ).size();
                    if (nPenalties < 3) {
                        penCode.append( checkMe );
                        penCode.append( (nPenalties == 2) ? "2" : "1" );
                    }
                }
            }

                // For a penalty, the equiv. code is its warning. If
                // checkPenalty is true, work out the penalty that
                // should have been given.

        } else {
            // A penalty's warning code is its ID with the one-digit suffix removed, and for
            // college the dash as well. "TV2" has length 3 and keeps 2 characters, giving "TV".
            // "TV-2" has length 4 and keeps 4 - 1 - 1 = 2, also giving "TV". Penalty IDs must keep
            // this shape, or the derived code will not match any warning ID.
            int warningSize = checkMe.length() - 1;
            if (collegeType) warningSize--;
            equivCode.append( checkMe.substring( 0, warningSize ) );
            if (checkPenalty) {
                // From here on, details describes the other side. Its penalty groups therefore
                // hold earlier penalties recorded on this entry's own side, which are the
                // penalties given for the opponent's earlier warnings.
                details = getWarningsAndPenalties( entryIndex, !forSouth, null );
                String penalty = "";
                // The switch value assumes each penalty group sits exactly firstPenaltyIndex after
                // its warning group. For scholastic rules the STALLINGS and UNSPORTSMANLIKE cases
                // have their break inside the college test, so they fall through to the default
                // count.
                switch( arrayIndex - firstPenaltyIndex ) {
                    case CAUTIONS:
                        // A caution penalty is accepted exactly as given.
                        penalty = checkMe;
                        break;
                    case STALLINGS:
                        if (collegeType) {
                            // College: this side's first three stalling penalties are each
                            // expected to be "S-1", and none after that. This matches the second
                            // to fourth stalling warnings each triggering one.
                            int stallingWarnings = details.get( arrayIndex ).size();
                            if (stallingWarnings < 3) penalty = "S-1";
                            break;
                        }
                    case UNSPORTSMANLIKE:
                        if (collegeType) {
                            // College: only a first unsportsmanlike penalty is expected.
                            int unsportsWarnings = details.get( arrayIndex ).size();
                            if (unsportsWarnings == 0) penalty = "UC-1";
                            break;
                        }
                    default:
                        // Scholastic: this sums the earlier stalling, unsportsmanlike and tech
                        // penalties for this side, leaving cautions out. Fewer than two expects
                        // suffix 1 and exactly two expects suffix 2. Three or more leaves penalty
                        // empty, meaning no penalty was due. College expects the "-1" form below two
                        // and the "-2" form at two, as the warning branch does.
                        int warnings = details.get( STALLINGS + firstPenaltyIndex ).size() +
                                        details.get( UNSPORTSMANLIKE + firstPenaltyIndex ).size() +
                                        details.get( TECH_VIOLATIONS + firstPenaltyIndex ).size();
                        if (warnings < 2)
                            penalty = equivCode.toString() + ((collegeType) ? "-1" : "1");
                        else if (warnings == 2)
                            penalty = equivCode.toString() + ((collegeType) ? "-2" : "2");
                        break;
                    }
                penCode.append( penalty );
            } else {

                    // Otherwise the penalty code is the entry's own code.

                penCode.append( checkMe );
            }
        }
        return( true );

    } // end isWarningOrPenalty



    //====================================  checkForWarnings  ===
    /** Helper method that adds any warnings missing before the given penalty.
      * @param firstPenalty the penalty entry being added.
      * @param nPlayers 1 means just warning to opponent; 2 means both warnings.
      * @param addIndex where the penalty will be added in the scoreboard.
      * @param warning the warning code that should precede the penalty.
      * @param newEntries the list to add the missing warnings to.
      */

    private void checkForWarnings( ContestCardScoreEntry firstPenalty,
                    int nPlayers, int addIndex, String warning,
                    ArrayList<ContestCardScoreEntry> newEntries ) {

            // See what elements we have for the warning/penalty type.

        boolean haveWarning[] = new boolean[ nPlayers ];
        for( int i=0; i < nPlayers; i++ ) haveWarning[i] = false;
        // Only the nPlayers entries just before addIndex, in the penalty's own subsection, are
        // examined. Slot 0 is the offender, on the side opposite the penalty. Slot 1, used only
        // for both players, is the penalty's own side.
        for( int i=0; i < nPlayers; i++ ) {
            ContestCardScoreEntry checkMe = scoringEntries.getScoreEntryAt( addIndex - 1 - i );
            if (checkMe != null  &&
                        checkMe.toString().equals( warning )  &&
                        firstPenalty.getSubsection() == checkMe.getSubsection()) {
                if (checkMe.isSouth() != firstPenalty.isSouth())
                    haveWarning[0] = true;
                else if (nPlayers > 1)
                    haveWarning[1] = true;
            }
        }

            // Add any missing elements from the first one we sync'd on.

        int subsection = firstPenalty.getSubsection();
        boolean wasSouth = firstPenalty.isSouth();
        for( int i=0; i < nPlayers; i++ ) {
            if (!haveWarning[i]) {
                // Missing warnings are added unconfirmed, the offender's first.
                boolean forSouth = (i==0) ? !wasSouth : wasSouth;
                ContestCardScoreEntry addMe =
                        entryMap.get( warning ).duplicate( forSouth, subsection );
                addMe.setConfirmed( false );
                newEntries.add( addMe );
            }
        }

    } // end checkForWarnings



    //==========================  hasPenaltyForWarning  ===
    /** Helper method that returns whether the warning at the given index is
      * followed by the given penalty.
      */

    private boolean hasPenaltyForWarning( ContestCardScoreEntry warning, int index, String penalty ) {

            // Look for the penalty after the warning, possibly after
            // the other player's matching warning.

        if (warning == null  ||  penalty == null) return( false );
        ContestCardScoreEntry next = scoringEntries.getScoreEntryAt( ++index );
        if (next == null) return( false );
        // Three layouts after the warning are accepted. The next entry can be the penalty for the
        // other side. The next can be the other player's same warning, followed by that penalty.
        // Or the next can be on the warning's own side and the one after it the penalty for the
        // other side. buildEntrySet's layout for a warning to both players passes through the
        // second and third cases.
        if (next.isSouth() == warning.isSouth()) {
            next = scoringEntries.getScoreEntryAt( ++index );
            return( next != null && next.isSouth() != warning.isSouth() &&
                    next.toString().equals( penalty ) );
        } else if (next.toString().equals( warning.toString() )) {
            next = scoringEntries.getScoreEntryAt( ++index );
            return( next != null  &&  next.isSouth() != warning.isSouth()  &&
                    next.toString().equals( penalty ) );
        } else {
            return( next.toString().equals( penalty ) );
        }

    } // end hasPenaltyForWarning



    //=====================  getControlEntryFor  ===
    /** Returns a ContestCardScoreEntry at the start of the given subsection
      * that represents what player has control. The entry can be used with
      * isSouth() to determine which player had control.
      * @param subsection the index of the subsection to find the control
      *    entry for, assuming one exists.
      * @return the control entry at the first index of the subsection. If no
      *    index exists for the given subsection, or the first element of
      *    the subsection is not a position (= or ^ or v) entry, then
      *    returns null.
      */

    private ContestCardScoreEntry getControlEntryFor( int subsection ) {

            // Get the subsection's first index, if any.

        int targetIndex = scoringEntries.getFirstIndexFor( subsection );
        if (targetIndex == -1) return( null );

            // Get the entry. Make sure it is a choice entry, and if
            // so return it.

        ContestCardScoreEntry candidate = scoringEntries.getScoreEntryAt( targetIndex );
        String type = candidate.toString();
        if (!type.equals( OWNS_CONTROL )  &&
                    !type.equals( NEUTRAL_CONTROL )  &&
                    !type.equals( OPPONENT_CONTROL ))
            return( null );
        return( candidate );

    } // end getControlEntryFor



    //===============================================  Issue  ===
    private class Issue implements ScoreIssue {

        /**
         * Pairs a sanity-check message with the entry it concerns.
         */
        private String description;
        private ContestCardScoreEntry entry;

        public Issue( String issueText, ContestCardScoreEntry issueEntry ) {
            super();
            description = issueText;
            entry = issueEntry;
        }

        public String getDescription() { return( description ); }
        public ContestCardScoreEntry getEntry() { return( entry ); }

    } // end Issue



    //=====================================================  describe  ===
    /** Helper method that returns an extended label for a score entry. The
      * label contains the code and the side to which the code was awarded.
      * @param type the entry to examine.
      * @param northLabel the string of the north player involved in the dual.
      * @param southLabel the string of the south player involved in the dual.
      * @return a descriptive label for the score <i>entry</i>, <i>northLabel</i>,
      *     and <i>southLabel</i>.
      */

    private String describe( ContestCardScoreEntry type, String northLabel, String southLabel ) {

        StringBuffer returnMe = new StringBuffer();
        // Gives the code, a dash and the label of the side it was awarded to. A college code
        // already holds a dash, as in "S-1-" followed by the label.
        returnMe.append( type.toString() );
        returnMe.append( '-' );
        returnMe.append( (type.isSouth()) ? southLabel : northLabel );
        return( returnMe.toString() );

    } // end describe

} // end class MatchScoringHandlerFactory
