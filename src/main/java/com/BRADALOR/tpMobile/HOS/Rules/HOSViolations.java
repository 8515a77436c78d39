/*
 * Tracks, for each hours-of-service violation type, the time the violation occurred and a separate
 * reported time, using fixed integer indexes into two parallel arrays. The violation times
 * round-trip through a keyed parameter string: toString writes every slot, putting the zero-time
 * sentinel text in empty ones, and fromString reads each key back, turning that sentinel, any time
 * at or before it, or an unparsable value into null. Reported times live only in memory, and
 * clear, fromString and toString leave them alone. Static helpers turn a violation type into three
 * things: a localized name, a localized explanation with rule-derived figures substituted into its
 * placeholders, and the break length in seconds taken from the active rule set.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

/**
 * 
 * holds a list of violations for the HOS top level
 *
 */
public class HOSViolations {

    /**
     * Each constant is an index into both time arrays and a case value in the three static
     * switches. The values run from 0 to MAX_INDEX without gaps, so a new type needs a new
     * MAX_INDEX plus matching entries in fromString, toString, getViolationStrings and all three
     * switches.
     */
    public static final int VIOL_DRIVE_TIME_11H = 0;
    public static final int VIOL_SHORT_ONDUTY_14H = 1;
    public static final int VIOL_LONG_ONDUTY_7D = 2;
    public static final int VIOL_CAN_ACCUM_WORK_TIME = 3;
    public static final int VIOL_CAN_DAILY_DRIVE_TIME = 4;
    public static final int VIOL_CAN_DAILY_WORK_TIME = 5;
    public static final int VIOL_CAN_DAILY_OFFDUTY = 6;
    public static final int VIOL_CAN_REQUIRED_OFFDUTY = 7;
    public static final int VIOL_CAN_CYCLE2_RESTRICTION = 8;
    public static final int VIOL_NO_REST_BREAKS = 9;
    public static final int VIOL_CAN_DEFERRAL_DRIVE_TIME = 10;
    public static final int VIOL_CAN_DEFERRAL_OFFDUTY = 11;
    public static final int VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY = 12;
    public static final int VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY = 13;
    public static final int VIOL_CAN_SPARE_OFFDUTY = 14;
    /**
     * Both arrays are sized MAX_INDEX + 1, so this must name the highest constant; otherwise
     * setViolationTime silently drops the last types.
     */
    public static final int MAX_INDEX = VIOL_CAN_SPARE_OFFDUTY;

    /**
     * Zero-time sentinel that toString writes for empty slots and fromString reads back as no
     * violation. fromString parses into fresh copies built from it, so this shared instance is
     * never changed.
     */
    private static final DTDateTime m_noDate = new DTDateTime(0L);
    /**
     * Computed once so toString output and the parse defaults in fromString use the identical
     * text.
     */
    private static final String m_noDateString = m_noDate.toUniversalString();

    /**
     * One slot per violation type, holding when that violation occurred; null means no violation.
     */
    private DTDateTime m_violationTime[];
    /**
     * Parallel to m_violationTime and set only through setReportedTime. clear, fromString and
     * toString never touch it, so reported times survive a reload of the violation times.
     */
    private DTDateTime m_reportedTime[];

    /**
     * clear must run before clearReported, because clearReported takes its loop bound from
     * m_violationTime's length.
     */
    public HOSViolations() {
        clear();
        clearReported();
    }

    /**
     * Replaces the violation array with a new one of MAX_INDEX + 1 slots; reported times are kept.
     */
    public void clear() {
        m_violationTime = new DTDateTime[MAX_INDEX + 1];

        for (int i = 0; i < m_violationTime.length; i++) {
            m_violationTime[i] = null;
        }
    }

    /**
     * Resets only the reported times. m_violationTime must already exist, because the loop bound
     * reads its length.
     */
    public void clearReported() {
        m_reportedTime = new DTDateTime[MAX_INDEX + 1];

        for (int i = 0; i < m_violationTime.length; i++) {
            m_reportedTime[i] = null;
        }
    }

    /**
     * Reloads every violation time from a keyed parameter string, such as the one toString
     * produces. A missing key falls back to the sentinel text, a failed parse resets to the
     * sentinel, and any time at or before the sentinel leaves that slot null.
     */
    public void fromString(String incoming) {

        clear();

        // Parses into a fresh copy so the shared sentinel is never altered.
        DTDateTime dateTime = new DTDateTime(m_noDate);

        // A failed parse is treated like a missing key by resetting to the sentinel before the
        // comparison.
        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "v11", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        // Example: an empty slot that toString wrote as the sentinel text parses back to a time
        // equal to the sentinel, which is not after it, so the slot becomes null again and the
        // round trip keeps it empty.
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_DRIVE_TIME_11H, dateTime);

        // The same reset, parse and filter steps repeat for every key, and each key must match the
        // one toString writes for that index.
        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "v14", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_SHORT_ONDUTY_14H, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "v7", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_LONG_ONDUTY_7D, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcawt", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_ACCUM_WORK_TIME, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcddt", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DAILY_DRIVE_TIME, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcdwt", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DAILY_WORK_TIME, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcdof", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DAILY_OFFDUTY, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcrof", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_REQUIRED_OFFDUTY, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcc2r", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_CYCLE2_RESTRICTION, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vrsbr", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_NO_REST_BREAKS, dateTime);

        dateTime = new DTDateTime(m_noDate);

        // vcddt2 and vcdof2 are separate keys from vcddt and vcdof; they fill the deferral slots.
        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcddt2", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DEFERRAL_DRIVE_TIME, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcdof2", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DEFERRAL_OFFDUTY, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcdm1", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcdm2", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY, dateTime);

        dateTime = new DTDateTime(m_noDate);

        if (!dateTime.fromString(StrUtils.getParseValue(incoming, "vcsof", m_noDateString))) {
            dateTime = new DTDateTime(m_noDate);
        }
        if (dateTime.isLessEq(m_noDate)) {
            dateTime = null;
        }
        setViolationTime(VIOL_CAN_SPARE_OFFDUTY, dateTime);

    }

    /**
     * Writes all fifteen slots in index order under the same keys fromString reads. Null slots get
     * the sentinel text, so every key is always present in the output.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        StrUtils.appendParameter(buffer, "v11", (getViolationTime(VIOL_DRIVE_TIME_11H) == null) ? m_noDateString : getViolationTime(VIOL_DRIVE_TIME_11H).toUniversalString());
        StrUtils.appendParameter(buffer, "v14", (getViolationTime(VIOL_SHORT_ONDUTY_14H) == null) ? m_noDateString : getViolationTime(VIOL_SHORT_ONDUTY_14H).toUniversalString());
        StrUtils.appendParameter(buffer, "v7", (getViolationTime(VIOL_LONG_ONDUTY_7D) == null) ? m_noDateString : getViolationTime(VIOL_LONG_ONDUTY_7D).toUniversalString());
        StrUtils.appendParameter(buffer, "vcawt", (getViolationTime(VIOL_CAN_ACCUM_WORK_TIME) == null) ? m_noDateString : getViolationTime(VIOL_CAN_ACCUM_WORK_TIME).toUniversalString());
        StrUtils.appendParameter(buffer, "vcddt", (getViolationTime(VIOL_CAN_DAILY_DRIVE_TIME) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DAILY_DRIVE_TIME).toUniversalString());
        StrUtils.appendParameter(buffer, "vcdwt", (getViolationTime(VIOL_CAN_DAILY_WORK_TIME) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DAILY_WORK_TIME).toUniversalString());
        StrUtils.appendParameter(buffer, "vcdof", (getViolationTime(VIOL_CAN_DAILY_OFFDUTY) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DAILY_OFFDUTY).toUniversalString());
        StrUtils.appendParameter(buffer, "vcrof", (getViolationTime(VIOL_CAN_REQUIRED_OFFDUTY) == null) ? m_noDateString : getViolationTime(VIOL_CAN_REQUIRED_OFFDUTY).toUniversalString());
        StrUtils.appendParameter(buffer, "vcc2r", (getViolationTime(VIOL_CAN_CYCLE2_RESTRICTION) == null) ? m_noDateString : getViolationTime(VIOL_CAN_CYCLE2_RESTRICTION).toUniversalString());
        StrUtils.appendParameter(buffer, "vrsbr", (getViolationTime(VIOL_NO_REST_BREAKS) == null) ? m_noDateString : getViolationTime(VIOL_NO_REST_BREAKS).toUniversalString());
        StrUtils.appendParameter(buffer, "vcddt2", (getViolationTime(VIOL_CAN_DEFERRAL_DRIVE_TIME) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DEFERRAL_DRIVE_TIME).toUniversalString());
        StrUtils.appendParameter(buffer, "vcdof2", (getViolationTime(VIOL_CAN_DEFERRAL_OFFDUTY) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DEFERRAL_OFFDUTY).toUniversalString());
        StrUtils.appendParameter(buffer, "vcdm1", (getViolationTime(VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY).toUniversalString());
        StrUtils.appendParameter(buffer, "vcdm2", (getViolationTime(VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY) == null) ? m_noDateString : getViolationTime(VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY).toUniversalString());
        StrUtils.appendParameter(buffer, "vcsof", (getViolationTime(VIOL_CAN_SPARE_OFFDUTY) == null) ? m_noDateString : getViolationTime(VIOL_CAN_SPARE_OFFDUTY).toUniversalString());

        return buffer.toString();
    }

    /**
     * An out-of-range index is ignored without error; passing null marks the type as having no
     * violation.
     */
    public void setViolationTime(int index, DTDateTime dt) {
        if ((index >= 0) && (index < m_violationTime.length)) {
            m_violationTime[index] = dt;
        }
    }

    /**
     * Returns null both for an out-of-range index and for a type with no violation, so callers
     * cannot tell these two cases apart.
     */
    public DTDateTime getViolationTime(int index) {
        DTDateTime ret = null;

        if ((index >= 0) && (index < m_violationTime.length)) {
            ret = m_violationTime[index];
        }

        return ret;
    }

    /**
     * Same bounds rule as setViolationTime, applied to the reported-time array.
     */
    public void setReportedTime(int index, DTDateTime dt) {
        if ((index >= 0) && (index < m_reportedTime.length)) {
            m_reportedTime[index] = dt;
        }
    }

    /**
     * Returns null for an out-of-range index or when no reported time was set.
     */
    public DTDateTime getReportedTime(int index) {
        DTDateTime ret = null;

        if ((index >= 0) && (index < m_reportedTime.length)) {
            ret = m_reportedTime[index];
        }

        return ret;
    }

    /**
     * Returns true as soon as any slot is non-null, stopping at the first one found.
     */
    public boolean hasViolations() {
        boolean ret = false;

        for (int i = 0; i < m_violationTime.length; i++) {
            if (m_violationTime[i] != null) {
                ret = true;
                break;
            } 
        }

        return ret;
    }

    /**
     * No bounds check here, so index must be a valid constant; getViolationStrings only ever
     * passes constants.
     */
    private void checkAddViolationString(Vector<String> ret, int index) {
        if (m_violationTime[index] != null) {
            ret.addElement(getViolationName(index));
        }
    }

    /**
     * Names come out in ascending index order, the same order getViolationTypes uses, so for the
     * same state the two vectors line up element by element. An empty vector means no violations.
     */
    public Vector<String> getViolationStrings() {
        Vector<String> ret = new Vector<String>();

        checkAddViolationString(ret, VIOL_DRIVE_TIME_11H);
        checkAddViolationString(ret, VIOL_SHORT_ONDUTY_14H);
        checkAddViolationString(ret, VIOL_LONG_ONDUTY_7D);
        checkAddViolationString(ret, VIOL_CAN_ACCUM_WORK_TIME);
        checkAddViolationString(ret, VIOL_CAN_DAILY_DRIVE_TIME);
        checkAddViolationString(ret, VIOL_CAN_DAILY_WORK_TIME);
        checkAddViolationString(ret, VIOL_CAN_DAILY_OFFDUTY);
        checkAddViolationString(ret, VIOL_CAN_REQUIRED_OFFDUTY);
        checkAddViolationString(ret, VIOL_CAN_CYCLE2_RESTRICTION);
        checkAddViolationString(ret, VIOL_NO_REST_BREAKS);
        checkAddViolationString(ret, VIOL_CAN_DEFERRAL_DRIVE_TIME);
        checkAddViolationString(ret, VIOL_CAN_DEFERRAL_OFFDUTY);
        checkAddViolationString(ret, VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY);
        checkAddViolationString(ret, VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY);
        checkAddViolationString(ret, VIOL_CAN_SPARE_OFFDUTY);

        return ret;
    }

    /**
     * Returns the indexes of the non-null slots in ascending order, boxed as Integer.
     */
    public Vector<Integer> getViolationTypes() {
        Vector<Integer> ret = new Vector<Integer>();

        for (int i = 0; i < m_violationTime.length; i++) {
            if (m_violationTime[i] != null) {
                ret.addElement(i);
            }
        }

        return ret;
    }

    /**
     * Looks up a localized name through the application context, so that context must be
     * available. An unknown type gets the default name rather than null.
     */
    public static String getViolationName(int violationType) {
        String ret = null;

        switch (violationType) {
            case VIOL_DRIVE_TIME_11H:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_drive_time_11h);
                break;
            case VIOL_SHORT_ONDUTY_14H:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_short_onduty_14h);
                break;
            case VIOL_LONG_ONDUTY_7D:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_long_onduty_7d);
                break;
            case VIOL_CAN_ACCUM_WORK_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_accum_work_time);
                break;
            case VIOL_CAN_DAILY_DRIVE_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_daily_drive_time);
                break;
            case VIOL_CAN_DAILY_WORK_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_daily_work_time);
                break;
            case VIOL_CAN_DAILY_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_daily_offduty);
                break;
            case VIOL_CAN_REQUIRED_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_required_offduty);
                break;
            case VIOL_CAN_CYCLE2_RESTRICTION:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_cycle2_restriction);
                break;
            case VIOL_NO_REST_BREAKS:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_rest_break);
                break;
            case VIOL_CAN_DEFERRAL_DRIVE_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_deferral_drive_time);
                break;
            case VIOL_CAN_DEFERRAL_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_deferral_offduty);
                break;
            case VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_deferral_day_1_mandatory_offduty);
                break;
            case VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_deferral_day_2_mandatory_offduty);
                break;
            case VIOL_CAN_SPARE_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_can_spare_offduty);
                break;
            default:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_name_default);
                break;
        }

        return ret;
    }

    /**
     * Returns the off-duty length in seconds that clears the given violation type. rulesResults
     * must be non-null, because its rules are read before the switch.
     */
    public static int getClearViolationBreakTimeSeconds(int violationType, HOSRulesResults rulesResults) {
        int ret = 0;

        HOSRule rules = rulesResults.getHOSRules();

        switch (violationType) {
            case VIOL_DRIVE_TIME_11H:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_SHORT_ONDUTY_14H:
                ret = rules.getSmallResetSeconds();
                break;
            // Only the long on-duty type needs the big reset; most other types use the small
            // reset.
            case VIOL_LONG_ONDUTY_7D:
                ret = rules.getBigResetSeconds();
                break;
            case VIOL_CAN_ACCUM_WORK_TIME:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_DAILY_DRIVE_TIME:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_DAILY_WORK_TIME:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_DAILY_OFFDUTY:
                ret = rules.getSmallResetSeconds();
                break;
            // These three types take rule-specific durations instead of a reset length.
            case VIOL_CAN_REQUIRED_OFFDUTY:
                ret = rules.getCAN_MinReqConsecBreakTimeSeconds();
                break;
            case VIOL_CAN_CYCLE2_RESTRICTION:
                ret = rules.getCAN_MinExtraCumulOffDutySeconds();
                break;
            case VIOL_NO_REST_BREAKS:
                ret = rules.getMinBreakPeriodSeconds();
                break;
            case VIOL_CAN_DEFERRAL_DRIVE_TIME:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_DEFERRAL_OFFDUTY:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY:
                ret = rules.getSmallResetSeconds();
                break;
            case VIOL_CAN_SPARE_OFFDUTY:
                ret = rules.getSmallResetSeconds();
                break;
            // An unrecognized type leaves ret at 0.
            default:
                break;
        }

        return ret;
    }

    /**
     * Picks the localized explanation template for the type, then fills its placeholders from the
     * active rules.
     */
    public static String getViolationExplanation(int violationType, HOSRulesResults rulesResults) {
        String ret = null;

        switch (violationType) {
            case VIOL_DRIVE_TIME_11H:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_drive_time_11h);
                break;
            case VIOL_SHORT_ONDUTY_14H:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_short_onduty_14h);
                break;
            case VIOL_LONG_ONDUTY_7D:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_long_onduty_7d);
                break;
            case VIOL_CAN_ACCUM_WORK_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_accum_work_time);
                break;
            case VIOL_CAN_DAILY_DRIVE_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_daily_drive_time);
                break;
            case VIOL_CAN_DAILY_WORK_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_daily_work_time);
                break;
            case VIOL_CAN_DAILY_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_daily_offduty);
                break;
            case VIOL_CAN_REQUIRED_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_required_offduty);
                break;
            case VIOL_CAN_CYCLE2_RESTRICTION:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_cycle2_restriction);
                break;
            case VIOL_NO_REST_BREAKS:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_break_required);
                break;
            case VIOL_CAN_DEFERRAL_DRIVE_TIME:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_deferral_drive_time);
                break;
            case VIOL_CAN_DEFERRAL_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_deferral_offduty);
                break;
            case VIOL_CAN_DEFERRAL_DAY_1_MANDATORY_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_deferral_day_1_mandatory_offduty);
                break;
            case VIOL_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_deferral_day_2_mandatory_offduty);
                break;
            case VIOL_CAN_SPARE_OFFDUTY:
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_spare_offduty);
                break;
            default:
                // The default template is formatted with the numeric type, so an unknown index
                // still gives readable text.
                ret = TPMobileApp.getContext().getString(R.string.hos_violation_explanation_default, violationType);
                break;
        }

        // Expansion runs for every template, the default included.
        ret = expandParameters(ret, rulesResults);

        return ret;
    }

    /**
     * Replaces each $...$ placeholder with a figure derived from the rule set. Hour and day
     * figures use integer division and truncate: with SECONDS_PER_HOUR at 3600, 37800 seconds
     * shows as 10, not 10.5.
     */
    private static String expandParameters(String ret, HOSRulesResults rulesResults) {
        HOSRule rules = rulesResults.getHOSRules();

        ret = StrUtils.replace(ret, "$bgrh$", String.valueOf(rules.getBigResetSeconds() / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$cxof$", String.valueOf(rules.getCAN_MinExtraCumulOffDutySeconds() / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$cxon$", String.valueOf(rules.getCAN_MaxExtraCumulOnDutySeconds() / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$ddrh$", String.valueOf(rules.getCAN_MaxDailyDriveSeconds() / HOSRule.SECONDS_PER_HOUR));
        // Doubling before dividing keeps the value whole. With 3600-second hours, 5400 seconds
        // gives 10800 / 3600 = 3, whereas dividing first would give 1 * 2 = 2.
        ret = StrUtils.replace(ret, "$ddrh2$", String.valueOf((rules.getCAN_MaxDailyDriveSeconds() * 2) / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$dofh$", String.valueOf(rules.getCAN_MinDailyOffDutySeconds() / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$dofh2$", String.valueOf((rules.getCAN_MinDailyOffDutySeconds() * 2) / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$donh$", String.valueOf(rules.getCAN_MaxDailyOnDutySeconds() / HOSRule.SECONDS_PER_HOUR));
        // The drive limit depends on the adverse-conditions flag in rulesResults, so the same
        // template can show different hours.
        ret = StrUtils.replace(ret, "$drvh$", String.valueOf(rules.getMaxTotalDriveSeconds(rulesResults.areAdverseConditionsOn()) / HOSRule.SECONDS_PER_HOUR));

        // These two placeholders are in days, divided by SECONDS_PER_DAY, unlike the hour figures
        // around them.
        ret = StrUtils.replace(ret, "$lodd$", String.valueOf(rules.getLongOnDutyTimeFrameSeconds() / HOSRule.SECONDS_PER_DAY));
        ret = StrUtils.replace(ret, "$lodh$", String.valueOf(rules.getMaxTotalLongOnDutySeconds() / HOSRule.SECONDS_PER_HOUR));

        ret = StrUtils.replace(ret, "$rqbd$", String.valueOf(rules.getCAN_MinReqConsecBreakTimeFrameSeconds() / HOSRule.SECONDS_PER_DAY));
        ret = StrUtils.replace(ret, "$rqbh$", String.valueOf(rules.getCAN_MinReqConsecBreakTimeSeconds() / HOSRule.SECONDS_PER_HOUR));

        ret = StrUtils.replace(ret, "$smrh$", String.valueOf(rules.getSmallResetSeconds() / HOSRule.SECONDS_PER_HOUR));
        // The short on-duty limit depends on the big-day flag in rulesResults.
        ret = StrUtils.replace(ret, "$sodh$", String.valueOf(rules.getMaxShortOnDutySeconds(rulesResults.isBigDayOn()) / HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$wrkh$", String.valueOf(rules.getCANMaxAccumulatedWorkSeconds() / HOSRule.SECONDS_PER_HOUR));
        // Only this value uses float division with one decimal place: with 3600-second hours, 1800
        // seconds shows as 0.5. String.format uses the default locale, so the decimal separator
        // follows the device locale.
        ret = StrUtils.replace(ret, "$nbpr$", String.format("%1$.1f", rules.getMinBreakPeriodSeconds() / (float) HOSRule.SECONDS_PER_HOUR));
        ret = StrUtils.replace(ret, "$xtpr$", String.valueOf(rules.getMaxTimeBeforeBreakRequiredSeconds() / HOSRule.SECONDS_PER_HOUR));
        // Daily off-duty minimum minus small reset, in whole hours. With 3600-second hours, 36000
        // minus 28800 gives 7200 seconds, shown as 2.
        ret = StrUtils.replace(ret, "$msph$", String.valueOf((rules.getCAN_MinDailyOffDutySeconds() - rules.getSmallResetSeconds()) / HOSRule.SECONDS_PER_HOUR));

        return ret;
    }

}
