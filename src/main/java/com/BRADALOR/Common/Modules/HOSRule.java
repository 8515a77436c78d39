/*
 * Holds the complete parameter set for one hours-of-service rule: its identity, the base duty and
 * drive limits, the sleeper-berth values, a Canadian block and oilfield values. Most limits are
 * stored as hours or days in floats, and the getters hand them out as whole seconds. Both
 * constructors run setDefaults, directly or through fromString, so every instance starts with US
 * base limits, Canadian block defaults and the three display-name templates loaded from the app
 * context. toString writes the parameters as key/value pairs through StrUtils, and fromString
 * reads them back with a default for each key; the calculator id decides whether the Canadian
 * block is written and read. getDiagStrings lists the same keys with readable labels for a data
 * log, and the setParameters overloads replace all limits at once or copy them from another rule.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

/**
 * Container for all rule parameters
 */
@SuppressWarnings("unused")
public class HOSRule {
    /**
     * Unit factors used by every seconds getter below: the stored hour or day value is multiplied
     * by one of these as a float, then cast to int, which drops any fraction.
     */
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    /**
     * 86400; applied to the fields held in days: the long on-duty time frame, the big-day previous
     * days, the Canadian break time frame and the oilfield reset days.
     */
    public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    /**
     * Calculator ids compared with m_calcId in toString, fromString and getDiagStrings; only
     * HOSCALC_CAN_STD adds the Canadian keys, and every other id leaves them out.
     */
    public static final int HOSCALC_US_STD = 0;
    public static final int HOSCALC_CAN_STD = 1;

    // main rule parameters

    private int m_ruleId;
    private String m_ruleName;
    private String m_ruleAbbreviation;
    /**
     * Chooses which optional parameter block is written and read. It is not checked against the
     * known ids, so an unknown value is kept, is handled like the US id when serializing, and only
     * shows up as a warning line in getDiagStrings.
     */
    private int m_calcId;

    /**
     * Read and written only through its own accessors; setDefaults, both setParameters overloads,
     * toString and fromString all leave it out, so it is neither reset, copied nor written to the
     * string form.
     */
    private int m_dstOffset;

    //
    //**************************************************************************
    // Rule set 1: US.
    //**************************************************************************
    //
    private float m_longOnDutyTimeFrame;
    /**
     * Limits in this block are hours, except the long on-duty time frame just above, which is in
     * days; getLongOnDutyTimeFrameSeconds multiplies it by SECONDS_PER_DAY instead of
     * SECONDS_PER_HOUR.
     */
    private float m_maxTotalLongOnDuty;
    private float m_maxTotalDrive;
    private float m_maxShortOnDuty;
    private float m_smallReset;
    private float m_bigReset;
    private boolean m_newLongOnDuty;
    private boolean m_shortOnDutyCumulative;

    /**
     * Only setJurisdictionCode refuses values of zero or less; setParameters and fromString store
     * whatever they receive.
     */
    private int m_jurisdictionCode;

    private float m_bigResetMinPeriod;
    /**
     * Start, end and count are plain ints handed out unchanged by their getters, with no seconds
     * conversion; the defaults are 1, 5 and 0.
     */
    private int m_bigResetInclusiveStartHour;
    private int m_bigResetInclusiveEndHour;
    private int m_bigResetInclusiveCount;

    private float m_minBreakPeriod;
    /**
     * Hours; a value that comes out as zero or less seconds is reported as Integer.MAX_VALUE by
     * getMaxTimeBeforeBreakRequiredSeconds, and the default of 0 gives exactly that.
     */
    private float m_maxTimeBeforeBreakRequired;
    private float m_maxOffDutyInMovingVehicle;

    /**
     * Hours added on top of m_maxTotalDrive when a caller asks for the drive limit with adverse
     * conditions; with the defaults, 11 hours becomes 13.
     */
    private float m_adverseConditions;
    /**
     * Hours added on top of m_maxShortOnDuty when a caller asks for the big-day variant; with the
     * defaults, 14 hours becomes 16.
     */
    private float m_bigDay;
    /**
     * Measured in days, not hours; the default of 6 converts to 518400 seconds.
     */
    private float m_bigDayPrevDays;

    //
    //**************************************************************************
    // Rule set 2: Sleeper berth.
    //**************************************************************************
    //
    private boolean m_sbActive;
    /**
     * Sleeper-berth lengths are hours and are turned into seconds by the Sb getters further down;
     * the on/off flag and the jump-back flag are returned as stored.
     */
    private float m_sbMinimalBreakPeriodLength;
    private float m_sbLongerSleeperPeriodLength;
    private float m_sbShorterSleeperPeriodLength;
    private float m_sbTotalBreakTimeRequired;
    private float m_sbTotalSleeperTimeRequired;
    private boolean m_sbJumpBackToFirstBreak;
    private float m_sbMinSleeperInMovingVehicle;
    // Co-driver params
    private float m_sbMinimalBreakPeriodLengthForCoDriver;
    /**
     * Co-driver variants of the minimal break and total sleeper time, also in hours, with defaults
     * of 4 and 8.
     */
    private float m_sbTotalSleeperTimeRequiredForCoDriver;

    //
    //**************************************************************************
    // Rule set 3: Canada.
    //**************************************************************************
    //
    private int m_can_dayStartHour;
    /**
     * Canadian values are hours, except m_can_dayStartHour, which is a plain int, and the break
     * time frame, which is in days. toString and fromString handle these only when m_calcId is
     * HOSCALC_CAN_STD.
     */
    private float m_can_maxDailyDriveTime;
    private float m_can_maxDailyOnDutyTime;
    private float m_can_maxAccumulatedWorkTime;
    private float m_can_minDailyOffDuty;
    private float m_can_minDailyOffDutyChunk;
    /**
     * A fractional hour value is allowed; the default of 0.5 becomes 1800 seconds.
     */
    private float m_can_minOffDutyBlockSize;
    private float m_can_minReqConsecBreakTime;
    /**
     * In days; the default of 14 converts to 1209600 seconds.
     */
    private float m_can_minReqConsecBreakTimeFrame;

    /**
     * Plain int, stored and returned without conversion; the default is 1.
     */
    private int m_can_cycleNo;
    // Allowed accumulated extra on-duty time; zero or less means unlimited
    private float m_can_maxExtraCumulOnDuty;
    // Accumulated extra off-duty time
    private float m_can_minExtraCumulOffDuty;

    //
    //**************************************************************************
    // Rule set 4: Oil field regulations.
    //**************************************************************************
    //
    private boolean m_oilActive;
    /**
     * The reset period is in days and the big reset is in hours, so their getters use different
     * factors: 8 days gives 691200 seconds and 24 hours gives 86400.
     */
    private float m_oilDaysRequiredForReset;
    private float m_oilBigReset;

    // Assorted constants for key identification
    private final String KWD_RUID = "ruid";
    /**
     * Short keys shared by toString, fromString and getDiagStrings. fromString falls back to the
     * default whenever a key is absent, so renaming a key makes strings written under the old key
     * read back as defaults without any error.
     */
    private final String KWD_NAME = "name";
    private final String KWD_ABBR = "abbr";
    private final String KWD_CCID = "ccid";

    private final String KWD_LODD = "lodd";
    private final String KWD_LODH = "lodh";
    private final String KWD_DRVH = "drvh";
    private final String KWD_SODH = "sodh";
    private final String KWD_SMRH = "smrh";
    private final String KWD_BGRH = "bgrh";
    private final String KWD_NLOD = "nlod";
    private final String KWD_SODC = "sodc";
    private final String KWD_JCOD = "jcod";
    private final String KWD_BGPR = "bgpr";
    private final String KWD_BGIS = "bgis";
    private final String KWD_BGIE = "bgie";
    private final String KWD_BGIC = "bgic";
    private final String KWD_NBPR = "nbpr";
    private final String KWD_XTBR = "xtbr";
    private final String KWD_ODMV = "odmv";
    private final String KWD_ADVH = "advh";
    private final String KWD_BGDH = "bgdh";
    private final String KWD_BGDD = "bgdd";

    private final String KWD_SBON = "sbon";
    private final String KWD_SBMB = "sbmb";
    private final String KWD_SBLP = "sblp";
    private final String KWD_SBSP = "sbsp";
    private final String KWD_SBTB = "sbtb";
    private final String KWD_SBTS = "sbts";
    private final String KWD_SBJF = "sbjf";
    private final String KWD_SBMV = "sbmv";
    private final String KWD_SBMBC = "sbmbc";
    private final String KWD_SBTSC = "sbtsc";

    // Canadian-specific
    private final String KWD_DAYB = "dayb";
    private final String KWD_DDRH = "ddrh";
    private final String KWD_DONH = "donh";
    private final String KWD_WRKH = "wrkh";
    private final String KWD_DOFH = "dofh";
    private final String KWD_DOFC = "dofc";
    private final String KWD_BLKS = "blks";
    private final String KWD_RQBH = "rqbh";
    private final String KWD_RQBD = "rqbd";
    private final String KWD_CYCN = "cycn";
    private final String KWD_CXON = "cxon";
    private final String KWD_CXOF = "cxof";

    // Oilfield-specific
    private final String KWD_OILF = "oilf";
    private final String KWD_OILD = "oild";
    private final String KWD_OILR = "oilr";

    // US default values
    private final float DFT_LODD_US = 8.00F;
    /**
     * US defaults, used by setDefaults and as the fallbacks for the base and sleeper keys in
     * fromString; DFT_JCOD and the other constants without a suffix serve every rule set.
     */
    private final float DFT_LODH_US = 70.00F;
    private final float DFT_DRVH_US = 11.00F;
    private final float DFT_SODH_US = 14.00F;
    private final float DFT_SMRH_US = 10.00F;
    private final float DFT_BGRH_US = 34.00F;
    private final boolean DFT_NLOD_US = true;
    private final boolean DFT_SODC_US = false;
    private final int DFT_JCOD = 2;
    private final float DFT_BGPR = 0.00F;
    private final int DFT_BGIS = 1;
    private final int DFT_BGIE = 5;
    private final int DFT_BGIC = 0;
    private final float DFT_NBPR = 0.00F;
    private final float DFT_XTBR = 0.00F;
    private final float DFT_ODMV = 0.00F;
    /**
     * A leading zero does not make a floating-point literal octal in Java, so 02.00F is simply
     * 2.0, and so is the big-day value below.
     */
    private final float DFT_ADVH_US = 02.00F;
    private final float DFT_BGDH_US = 02.00F;
    private final float DFT_BGDD_US = 6.00F;

    // Sleeper berth rule values
    private final boolean DFT_SBON = true;
    /**
     * Sleeper-berth defaults are the same whatever the calculator id, because setDefaults and
     * fromString always apply them.
     */
    private final float DFT_SBMB = 2.00F;
    private final float DFT_SBLP = 8.00F;
    private final float DFT_SBSP = 0.00F;
    private final float DFT_SBTB = 10.00F;
    private final float DFT_SBTS = 8.00F;
    private final boolean DFT_SBJF = true;
    private final float DFT_SBMV = 8.00F;
    private final float DFT_SBMBC = 4.00F;
    private final float DFT_SBTSC = 8.00F;

    // Canada default values
    private final float DFT_LODD_CAN = 7.00F;
    /**
     * Canadian defaults; the day-start to extra-off-duty values seed the Canadian block in
     * setDefaults and are the per-key fallbacks in fromString's Canadian branch.
     */
    private final float DFT_LODH_CAN = 70.00F;
    private final float DFT_DRVH_CAN = 11.00F;
    private final float DFT_SODH_CAN = 16.00F;
    private final float DFT_SMRH_CAN = 08.00F;
    private final float DFT_BGRH_CAN = 36.00F;
    private final int DFT_DAYB_CAN = 4;
    private final float DFT_DDRH_CAN = 13.00F;
    private final float DFT_DONH_CAN = 14.00F;
    private final float DFT_WRKH_CAN = 14.00F;
    private final float DFT_DOFH_CAN = 10.00F;
    private final float DFT_DOFC_CAN = 8.00F;
    private final float DFT_BLKS_CAN = 0.50F;
    private final float DFT_RQBH_CAN = 24.00F;
    private final float DFT_RQBD_CAN = 14.00F;
    private final int DFT_CYCN_CAN = 1;
    private final float DFT_CXON_CAN = 0.00F;
    private final float DFT_CXOF_CAN = 0.00F;

    // Oil field default values
    private final boolean DFT_OIL_FLAG = false;
    /**
     * 08.00F is 8.0 days, for the same reason as 02.00F above.
     */
    private final float DFT_OIL_DAYS = 08.00F;
    private final float DFT_OIL_RESET = 24.00F;

    /**
     * Format templates read from Android string resources in setDefaults, each formatted with a
     * single int by the name getters. setParameters(HOSRule) does not copy them and relies on this
     * object having run setDefaults already.
     */
    private String m_cachedStr_Rulename11H;
    private String m_cachedStr_Rulename14H;
    private String m_cachedStr_Rulename7D;

    /**
     * Creates a rule with default parameters and the given identity.
     */
    public HOSRule(int ruleId, String ruleName, String ruleAbbreviation, int calcId) {
        // setDefaults runs first, so the identity set below replaces its zero id and empty strings
        // while every limit gets its default value.
        setDefaults();

        m_ruleId = ruleId;
        m_ruleName = ruleName;
        m_ruleAbbreviation = ruleAbbreviation;
        m_calcId = calcId;
    }

    /**
     * fromString itself calls setDefaults, so an input that StrUtils.isEmpty treats as empty still
     * yields a complete default rule with name templates.
     */
    public HOSRule(String objRepr) {
        fromString(objRepr);
    }

    /**
     * Resets identity to a 0 id and empty strings, and every limit field to the DFT_ constants: US
     * values for the base block, the sleeper defaults, Canadian values for the Canadian block and
     * the oilfield flag off. m_dstOffset is left alone. It also reloads the three name templates,
     * so the application context has to be available.
     */
    public void setDefaults() {
        m_ruleId = 0;
        m_ruleName = "";
        m_ruleAbbreviation = "";
        m_calcId = 0;

        // All arguments are positional and many share the float type, so they must follow the
        // setParameters signature order exactly; a swapped pair would still compile and would
        // silently put a value into the wrong field.
        setParameters(
                DFT_LODD_US,
                DFT_LODH_US,
                DFT_DRVH_US,
                DFT_SODH_US,
                DFT_SMRH_US,
                DFT_BGRH_US,
                DFT_NLOD_US,
                DFT_SODC_US,
                DFT_JCOD,
                DFT_BGPR,
                DFT_BGIS,
                DFT_BGIE,
                DFT_BGIC,
                DFT_NBPR,
                DFT_XTBR,
                DFT_ODMV,
                DFT_ADVH_US,
                DFT_BGDH_US,
                DFT_BGDD_US,
                DFT_SBON,
                DFT_SBMB,
                DFT_SBLP,
                DFT_SBSP,
                DFT_SBTB,
                DFT_SBTS,
                DFT_SBJF,
                DFT_SBMV,
                DFT_SBMBC,
                DFT_SBTSC,
                DFT_DAYB_CAN,
                DFT_DDRH_CAN,
                DFT_DONH_CAN,
                DFT_WRKH_CAN,
                DFT_DOFH_CAN,
                DFT_DOFC_CAN,
                DFT_BLKS_CAN,
                DFT_RQBH_CAN,
                DFT_RQBD_CAN,
                DFT_CYCN_CAN,
                DFT_CXON_CAN,
                DFT_CXOF_CAN,
                DFT_OIL_FLAG,
                DFT_OIL_DAYS,
                DFT_OIL_RESET);


        // Resolved once here and reused by every name getter, so the names follow the resource
        // configuration that was in effect when setDefaults last ran.
        m_cachedStr_Rulename11H = TPMobileApp.getContext().getString(R.string.hos_rule_name_11h);
        m_cachedStr_Rulename14H = TPMobileApp.getContext().getString(R.string.hos_rule_name_14h);
        m_cachedStr_Rulename7D = TPMobileApp.getContext().getString(R.string.hos_rule_name_7d);
    }

    /**
     * Copy data from an existing rule object
     *
     * @param src source rule object
     */
    public void setParameters(HOSRule src) {
        // Local
        m_ruleName = src.m_ruleName;
        m_ruleAbbreviation = src.m_ruleAbbreviation;
        m_calcId = src.m_calcId;

        // The identity copy above covers only name, abbreviation and calc id; m_ruleId,
        // m_dstOffset and the cached name templates keep this object's values. Every limit field
        // of src goes through the positional overload, so the two argument lists must stay in the
        // same order.
        setParameters(src.m_longOnDutyTimeFrame,
                src.m_maxTotalLongOnDuty,
                src.m_maxTotalDrive,
                src.m_maxShortOnDuty,
                src.m_smallReset,
                src.m_bigReset,
                src.m_newLongOnDuty,
                src.m_shortOnDutyCumulative,
                src.m_jurisdictionCode,

                src.m_bigResetMinPeriod,
                src.m_bigResetInclusiveStartHour,
                src.m_bigResetInclusiveEndHour,
                src.m_bigResetInclusiveCount,

                src.m_minBreakPeriod,
                src.m_maxTimeBeforeBreakRequired,
                src.m_maxOffDutyInMovingVehicle,

                src.m_adverseConditions,
                src.m_bigDay,
                src.m_bigDayPrevDays,

                // Sleeper berth settings
                src.m_sbActive,
                src.m_sbMinimalBreakPeriodLength,
                src.m_sbLongerSleeperPeriodLength,
                src.m_sbShorterSleeperPeriodLength,
                src.m_sbTotalBreakTimeRequired,
                src.m_sbTotalSleeperTimeRequired,
                src.m_sbJumpBackToFirstBreak,
                src.m_sbMinSleeperInMovingVehicle,
                src.m_sbMinimalBreakPeriodLengthForCoDriver,
                src.m_sbTotalSleeperTimeRequiredForCoDriver,

                //Canada-specific settings
                src.m_can_dayStartHour,
                src.m_can_maxDailyDriveTime,
                src.m_can_maxDailyOnDutyTime,
                src.m_can_maxAccumulatedWorkTime,
                src.m_can_minDailyOffDuty,
                src.m_can_minDailyOffDutyChunk,
                src.m_can_minOffDutyBlockSize,
                src.m_can_minReqConsecBreakTime,
                src.m_can_minReqConsecBreakTimeFrame,
                src.m_can_cycleNo,
                src.m_can_maxExtraCumulOnDuty,
                src.m_can_minExtraCumulOffDuty,

                //Oilfield settings
                src.m_oilActive,
                src.m_oilDaysRequiredForReset,
                src.m_oilBigReset);
    }

    /**
     * Replace rule parameters.
     */
    public void setParameters(
            float lodd, float lodh, float drvh, float sodh, float smrh, float bgrh, boolean nlod, boolean sodc,
            int jcod, float bgpr, int bgis, int bgie, int bgic, float nbpr, float xtbr, float odmv, float advh,
            float bgdh, float bgdd, boolean sbon, float sbmb, float sblp, float sbsp, float sbtb, float sbts,
            boolean sbjf, float sbmv, float sbmbc, float sbtsc,

            int dayb, float ddrh, float donh, float wrkh, float dofh,
            float dofc, float blks, float rqbh, float rqbd, int cycn,
            float cxon, float cxof,
            boolean oilf, float oild, float oilr) {
        // Values are stored exactly as given, with no range or unit checks. Units follow the
        // fields: hours, except lodd, bgdd, rqbd and oild, which are days, and the int hour,
        // count, jurisdiction and cycle values, which are raw.
        m_longOnDutyTimeFrame = lodd;
        m_maxTotalLongOnDuty = lodh;
        m_maxTotalDrive = drvh;
        m_maxShortOnDuty = sodh;
        m_smallReset = smrh;
        m_bigReset = bgrh;
        m_newLongOnDuty = nlod;
        m_shortOnDutyCumulative = sodc;

        // Assigned even when zero or negative, unlike setJurisdictionCode, which would keep the
        // previous code.
        m_jurisdictionCode = jcod;
        m_bigResetMinPeriod = bgpr;
        m_bigResetInclusiveStartHour = bgis;
        m_bigResetInclusiveEndHour = bgie;
        m_bigResetInclusiveCount = bgic;

        m_minBreakPeriod = nbpr;
        m_maxTimeBeforeBreakRequired = xtbr;
        m_maxOffDutyInMovingVehicle = odmv;

        m_adverseConditions = advh;
        m_bigDay = bgdh;
        m_bigDayPrevDays = bgdd;

        // Sleeper berth settings
        m_sbActive = sbon;
        m_sbMinimalBreakPeriodLength = sbmb;
        m_sbLongerSleeperPeriodLength = sblp;
        m_sbShorterSleeperPeriodLength = sbsp;
        m_sbTotalBreakTimeRequired = sbtb;
        m_sbTotalSleeperTimeRequired = sbts;
        m_sbJumpBackToFirstBreak = sbjf;
        m_sbMinSleeperInMovingVehicle = sbmv;
        m_sbMinimalBreakPeriodLengthForCoDriver = sbmbc;
        m_sbTotalSleeperTimeRequiredForCoDriver = sbtsc;

        //Canada-specific settings
        m_can_dayStartHour = dayb;
        m_can_maxDailyDriveTime = ddrh;
        m_can_maxDailyOnDutyTime = donh;
        m_can_maxAccumulatedWorkTime = wrkh;
        m_can_minDailyOffDuty = dofh;
        m_can_minDailyOffDutyChunk = dofc;
        m_can_minOffDutyBlockSize = blks;
        m_can_minReqConsecBreakTime = rqbh;
        m_can_minReqConsecBreakTimeFrame = rqbd;
        m_can_cycleNo = cycn;
        m_can_maxExtraCumulOnDuty = cxon;
        m_can_minExtraCumulOffDuty = cxof;

        //Oilfield settings
        m_oilActive = oilf;
        m_oilDaysRequiredForReset = oild;
        m_oilBigReset = oilr;
    }

    /**
     * Dumps rule object to a compact string representation, using the key-value notation.
     */
    @Override
    public String toString() {
        // Produce a standard string from all key stats

        StringBuffer sb = new StringBuffer();

        // Identity keys come first, then the base and sleeper keys for every calculator id. The
        // Canadian keys are added only for HOSCALC_CAN_STD, and the oilfield keys always come
        // last; m_dstOffset and the templates are never written.
        StrUtils.appendParameter(sb, KWD_RUID, m_ruleId);
        StrUtils.appendParameter(sb, KWD_NAME, m_ruleName);
        StrUtils.appendParameter(sb, KWD_ABBR, m_ruleAbbreviation);
        StrUtils.appendParameter(sb, KWD_CCID, m_calcId);

        // Main settings
        StrUtils.appendParameter(sb, KWD_LODD, m_longOnDutyTimeFrame);
        StrUtils.appendParameter(sb, KWD_LODH, m_maxTotalLongOnDuty);
        StrUtils.appendParameter(sb, KWD_DRVH, m_maxTotalDrive);
        StrUtils.appendParameter(sb, KWD_SODH, m_maxShortOnDuty);
        StrUtils.appendParameter(sb, KWD_SMRH, m_smallReset);
        StrUtils.appendParameter(sb, KWD_BGRH, m_bigReset);
        StrUtils.appendParameter(sb, KWD_NLOD, m_newLongOnDuty);
        StrUtils.appendParameter(sb, KWD_SODC, m_shortOnDutyCumulative);

        StrUtils.appendParameter(sb, KWD_JCOD, m_jurisdictionCode);
        StrUtils.appendParameter(sb, KWD_BGPR, m_bigResetMinPeriod);
        StrUtils.appendParameter(sb, KWD_BGIS, m_bigResetInclusiveStartHour);
        StrUtils.appendParameter(sb, KWD_BGIE, m_bigResetInclusiveEndHour);
        StrUtils.appendParameter(sb, KWD_BGIC, m_bigResetInclusiveCount);
        StrUtils.appendParameter(sb, KWD_NBPR, m_minBreakPeriod);
        StrUtils.appendParameter(sb, KWD_XTBR, m_maxTimeBeforeBreakRequired);
        StrUtils.appendParameter(sb, KWD_ODMV, m_maxOffDutyInMovingVehicle);
        StrUtils.appendParameter(sb, KWD_ADVH, m_adverseConditions);
        StrUtils.appendParameter(sb, KWD_BGDH, m_bigDay);
        StrUtils.appendParameter(sb, KWD_BGDD, m_bigDayPrevDays);

        StrUtils.appendParameter(sb, KWD_SBON, m_sbActive);
        StrUtils.appendParameter(sb, KWD_SBMB, m_sbMinimalBreakPeriodLength);
        StrUtils.appendParameter(sb, KWD_SBLP, m_sbLongerSleeperPeriodLength);
        StrUtils.appendParameter(sb, KWD_SBSP, m_sbShorterSleeperPeriodLength);
        StrUtils.appendParameter(sb, KWD_SBTB, m_sbTotalBreakTimeRequired);
        StrUtils.appendParameter(sb, KWD_SBTS, m_sbTotalSleeperTimeRequired);
        StrUtils.appendParameter(sb, KWD_SBJF, m_sbJumpBackToFirstBreak);
        StrUtils.appendParameter(sb, KWD_SBMV, m_sbMinSleeperInMovingVehicle);
        StrUtils.appendParameter(sb, KWD_SBMBC, m_sbMinimalBreakPeriodLengthForCoDriver);
        StrUtils.appendParameter(sb, KWD_SBTSC, m_sbTotalSleeperTimeRequiredForCoDriver);

        // Pick additional parameters depending on cycle settings
        switch (getCalcId()) {
            // For a US rule the Canadian values are not written, so after a round trip through
            // fromString they come back as the DFT_*_CAN defaults rather than any values set
            // earlier.
            case HOSCALC_US_STD: // nothing else defined
                break;
            case HOSCALC_CAN_STD: // Canada rule
                StrUtils.appendParameter(sb, KWD_DAYB, m_can_dayStartHour);

                StrUtils.appendParameter(sb, KWD_DDRH, m_can_maxDailyDriveTime);
                StrUtils.appendParameter(sb, KWD_DONH, m_can_maxDailyOnDutyTime);
                StrUtils.appendParameter(sb, KWD_WRKH, m_can_maxAccumulatedWorkTime);
                StrUtils.appendParameter(sb, KWD_DOFH, m_can_minDailyOffDuty);
                StrUtils.appendParameter(sb, KWD_DOFC, m_can_minDailyOffDutyChunk);
                StrUtils.appendParameter(sb, KWD_BLKS, m_can_minOffDutyBlockSize);
                StrUtils.appendParameter(sb, KWD_RQBH, m_can_minReqConsecBreakTime);
                StrUtils.appendParameter(sb, KWD_RQBD, m_can_minReqConsecBreakTimeFrame);
                StrUtils.appendParameter(sb, KWD_CYCN, m_can_cycleNo);
                StrUtils.appendParameter(sb, KWD_CXON, m_can_maxExtraCumulOnDuty);
                StrUtils.appendParameter(sb, KWD_CXOF, m_can_minExtraCumulOffDuty);
                break;
            // An unknown id writes no extra keys here and gives no signal, whereas getDiagStrings
            // adds a warning line for it.
            default:
                break;
        }

        // Oilfield settings
        StrUtils.appendParameter(sb, KWD_OILF, m_oilActive);
        StrUtils.appendParameter(sb, KWD_OILD, m_oilDaysRequiredForReset);
        StrUtils.appendParameter(sb, KWD_OILR, m_oilBigReset);

        // The result is the input format that fromString and the String constructor expect.
        return sb.toString();
    }

    /**
     * Return a list of configuration strings for data log
     *
     * @return new vector with the diagnostic strings
     */
    public Vector<String> getDiagStrings() {

        // A new Vector is built on each call; strs is the same object under another name, so
        // entries added through either one end up in the returned list.
        Vector<String> ret = new Vector<String>();

        final Vector<String> strs = ret;
        // Main settings
        final String f_s = "";
        // Each entry comes from ConfigUtils.AddDiagString with the key, a readable label and the
        // raw field value. Limits are therefore logged in their stored hours or days, not in the
        // seconds the getters return.
        ConfigUtils.AddDiagString(strs, KWD_RUID, f_s + "Rule ID",
                getRuleId());
        ConfigUtils.AddDiagString(strs, KWD_NAME, f_s + "Rule name",
                getRuleName());
        ConfigUtils.AddDiagString(strs, KWD_ABBR, f_s + "Rule abbr.",
                getRuleAbbreviation());
        ConfigUtils.AddDiagString(strs, KWD_CCID, f_s + "Calculator ID",
                getCalcId());

        ConfigUtils.AddDiagString(strs, KWD_LODD, f_s + "Long on duty days",
                m_longOnDutyTimeFrame);
        ConfigUtils.AddDiagString(strs, KWD_LODH, f_s + "Long on duty limit h",
                m_maxTotalLongOnDuty);
        ConfigUtils.AddDiagString(strs, KWD_DRVH, f_s + "Max. drive hours",
                m_maxTotalDrive);
        ConfigUtils.AddDiagString(strs, KWD_SODH, f_s + "Short on duty limit h",
                m_maxShortOnDuty);
        ConfigUtils.AddDiagString(strs, KWD_SMRH, f_s + "Small reset hours",
                m_smallReset);
        ConfigUtils.AddDiagString(strs, KWD_BGRH, f_s + "Big reset",
                m_bigReset);
        ConfigUtils.AddDiagString(strs, KWD_NLOD, f_s + "New LOD",
                m_newLongOnDuty);
        ConfigUtils.AddDiagString(strs, KWD_SODC, f_s + "SOD cumulative",
                m_shortOnDutyCumulative);

        ConfigUtils.AddDiagString(strs, KWD_JCOD, f_s + "Jurisdiction Code",
                m_jurisdictionCode);
        ConfigUtils.AddDiagString(strs, KWD_BGPR, f_s
                + "Min. period before next big reset h", m_bigResetMinPeriod);
        ConfigUtils.AddDiagString(strs, KWD_BGIS, f_s
                + "Big reset inclusive start hour", m_bigResetInclusiveStartHour);
        ConfigUtils.AddDiagString(strs, KWD_BGIE, f_s
                + "Big reset inclusive end hour", m_bigResetInclusiveEndHour);
        ConfigUtils.AddDiagString(strs, KWD_BGIC, f_s
                + "Big reset inclusive time count", m_bigResetInclusiveCount);
        ConfigUtils.AddDiagString(strs, KWD_NBPR, f_s
                + "Min. break period for allowing drive", m_minBreakPeriod);
        ConfigUtils.AddDiagString(strs, KWD_XTBR, f_s
                + "Max. time before break required", m_maxTimeBeforeBreakRequired);
        ConfigUtils.AddDiagString(strs, KWD_ODMV, f_s
                + "Max. time off-duty in moving vehicle", m_maxOffDutyInMovingVehicle);

        ConfigUtils.AddDiagString(strs, KWD_ADVH, f_s
                + "WTX Adverse cond. +hours", m_adverseConditions);
        ConfigUtils.AddDiagString(strs, KWD_BGDH, f_s
                + "WTX Big Day +hours", m_bigDay);
        ConfigUtils.AddDiagString(strs, KWD_BGDD, f_s
                + "WTX Big Day prev.days", m_bigDayPrevDays);

        // Sleeper berth settings
        ConfigUtils.AddDiagString(strs, KWD_SBON, f_s + "SB active", m_sbActive);
        ConfigUtils.AddDiagString(strs, KWD_SBMB, f_s + "SB minimal break length",
                m_sbMinimalBreakPeriodLength);
        ConfigUtils.AddDiagString(strs, KWD_SBLP, f_s + "SB longer SB period",
                m_sbLongerSleeperPeriodLength);
        ConfigUtils.AddDiagString(strs, KWD_SBSP, f_s + "SB shorter SB period",
                m_sbShorterSleeperPeriodLength);
        ConfigUtils.AddDiagString(strs, KWD_SBTB, f_s + "SB total break required",
                m_sbTotalBreakTimeRequired);
        ConfigUtils.AddDiagString(strs, KWD_SBTS, f_s + "SB total SB required",
                m_sbTotalSleeperTimeRequired);
        ConfigUtils.AddDiagString(strs, KWD_SBJF, f_s + "SB jump back", m_sbJumpBackToFirstBreak);
        ConfigUtils.AddDiagString(strs, KWD_SBMV, f_s + "SB Min. SB in moving vehicle",
                m_sbMinSleeperInMovingVehicle);
        ConfigUtils.AddDiagString(strs, KWD_SBMBC, f_s + "SB minimal break length for co-driver",
                m_sbMinimalBreakPeriodLengthForCoDriver);
        ConfigUtils.AddDiagString(strs, KWD_SBTSC, f_s + "SB total SB required for co-driver",
                m_sbTotalSleeperTimeRequiredForCoDriver);

        // Pick additional parameters depending on cycle settings
        switch (getCalcId()) {
            // Same branching as toString: only the Canadian id adds more entries.
            case HOSCALC_US_STD: // nothing else defined
            {
                break;
            }
            case HOSCALC_CAN_STD: // Canada rule
            {
                ConfigUtils.AddDiagString(strs, KWD_DAYB, f_s
                        + "CAN Day start hour", m_can_dayStartHour);
                ConfigUtils.AddDiagString(strs, KWD_DDRH, f_s
                        + "CAN Max. day drive h", m_can_maxDailyDriveTime);
                ConfigUtils.AddDiagString(strs, KWD_DONH, f_s
                        + "CAN Max. day OnDuty h", m_can_maxDailyOnDutyTime);
                ConfigUtils.AddDiagString(strs, KWD_WRKH, f_s
                        + "CAN Max. cum. work h", m_can_maxAccumulatedWorkTime);
                ConfigUtils.AddDiagString(strs, KWD_DOFH, f_s
                        + "CAN Min. day OffDuty h", m_can_minDailyOffDuty);
                ConfigUtils.AddDiagString(strs, KWD_DOFC, f_s
                        + "CAN Min. OffDuty chunk h", m_can_minDailyOffDutyChunk);
                ConfigUtils.AddDiagString(strs, KWD_BLKS, f_s
                        + "CAN Min. OFF block size h", m_can_minOffDutyBlockSize);
                ConfigUtils.AddDiagString(strs, KWD_RQBH, f_s
                        + "CAN Req. consec. break h", m_can_minReqConsecBreakTime);
                ConfigUtils.AddDiagString(strs, KWD_RQBD, f_s
                        + "CAN Req. time frame d", m_can_minReqConsecBreakTimeFrame);
                ConfigUtils.AddDiagString(strs, KWD_CYCN, f_s
                        + "CAN Cycle Number", m_can_cycleNo);
                ConfigUtils.AddDiagString(strs, KWD_CXON, f_s
                        + "CAN Max. extra ON h", m_can_maxExtraCumulOnDuty);
                ConfigUtils.AddDiagString(strs, KWD_CXOF, f_s
                        + "CAN Min. extra OFF h", m_can_minExtraCumulOffDuty);
                break;
            }
            default: {
                // The only place where an unknown calculator id becomes visible; for example, an
                // id of 7 adds the line "UNK calc ID: 7" between the sleeper and oilfield entries.
                ret.addElement("UNK calc ID: " + getCalcId());
                break;
            }
        }

        // Oilfield settings
        ConfigUtils.AddDiagString(strs, KWD_OILF, f_s + "Oilfield exemption active", m_oilActive);
        // The oilfield entries come after the switch, so they appear for every calculator id,
        // including unknown ones.
        ConfigUtils.AddDiagString(strs, KWD_OILD, f_s + "Oilfield req. days",
                m_oilDaysRequiredForReset);
        ConfigUtils.AddDiagString(strs, KWD_OILR, f_s + "Oilfield big reset h", m_oilBigReset);

        return ret;
    }

    /**
     * Rebuilds this object from a key/value string. setDefaults runs first, then each known key is
     * read with its own default as the fallback, so keys missing from the input keep default
     * values and keys not listed here are never read.
     */
    public void fromString(String fileObjStr) {
        // Runs before the emptiness check, so an empty input leaves a full default rule, including
        // name templates, instead of half-initialised fields.
        setDefaults();
        if (StrUtils.isEmpty(fileObjStr))
            return;

        // Some keys are common to many rule-sets
        m_ruleId = StrUtils.getParseValue(fileObjStr, KWD_RUID, 0);
        // These fallbacks differ from setDefaults' empty strings: a non-empty input without these
        // keys gets "US 8 day default" and "US 8/70 hrs", while an empty input keeps the empty
        // strings.
        m_ruleName = StrUtils.getParseValue(fileObjStr, KWD_NAME, "US 8 day default");
        m_ruleAbbreviation = StrUtils.getParseValue(fileObjStr, KWD_ABBR, "US 8/70 hrs");
        // Must be read before the switch below, which uses it to decide whether the Canadian keys
        // are parsed; a missing key means the US calculator.
        m_calcId = StrUtils.getParseValue(fileObjStr, KWD_CCID, HOSCALC_US_STD);

        // Main settings
        m_longOnDutyTimeFrame = StrUtils.getParseValue(fileObjStr, KWD_LODD, DFT_LODD_US);
        // Each key falls back to the same US default that setDefaults has just put there, so a
        // missing key and a key equal to the default give the same result.
        m_maxTotalLongOnDuty = StrUtils.getParseValue(fileObjStr, KWD_LODH, DFT_LODH_US);
        m_maxTotalDrive = StrUtils.getParseValue(fileObjStr, KWD_DRVH, DFT_DRVH_US);
        m_maxShortOnDuty = StrUtils.getParseValue(fileObjStr, KWD_SODH, DFT_SODH_US);
        m_smallReset = StrUtils.getParseValue(fileObjStr, KWD_SMRH, DFT_SMRH_US);
        m_bigReset = StrUtils.getParseValue(fileObjStr, KWD_BGRH, DFT_BGRH_US);
        m_newLongOnDuty = StrUtils.getParseValue(fileObjStr, KWD_NLOD, DFT_NLOD_US);
        m_shortOnDutyCumulative = StrUtils.getParseValue(fileObjStr, KWD_SODC, DFT_SODC_US);

        // Stored without the positive-only check that setJurisdictionCode applies.
        m_jurisdictionCode = StrUtils.getParseValue(fileObjStr, KWD_JCOD, DFT_JCOD);
        m_bigResetMinPeriod = StrUtils.getParseValue(fileObjStr, KWD_BGPR, DFT_BGPR);
        m_bigResetInclusiveStartHour = StrUtils.getParseValue(fileObjStr,
                KWD_BGIS, DFT_BGIS);
        m_bigResetInclusiveEndHour = StrUtils.getParseValue(fileObjStr,
                KWD_BGIE, DFT_BGIE);
        m_bigResetInclusiveCount = StrUtils.getParseValue(fileObjStr, KWD_BGIC,
                DFT_BGIC);
        m_minBreakPeriod = StrUtils.getParseValue(fileObjStr, KWD_NBPR, DFT_NBPR);
        m_maxTimeBeforeBreakRequired = StrUtils.getParseValue(fileObjStr,
                KWD_XTBR, DFT_XTBR);
        m_maxOffDutyInMovingVehicle = StrUtils.getParseValue(fileObjStr,
                KWD_ODMV, DFT_ODMV);

        m_adverseConditions = StrUtils.getParseValue(fileObjStr, KWD_ADVH,
                DFT_ADVH_US);
        m_bigDay = StrUtils.getParseValue(fileObjStr, KWD_BGDH, DFT_BGDH_US);
        m_bigDayPrevDays = StrUtils.getParseValue(fileObjStr, KWD_BGDD,
                DFT_BGDD_US);

        // Sleeper berth settings
        m_sbActive = StrUtils.getParseValue(fileObjStr, KWD_SBON, DFT_SBON);
        m_sbMinimalBreakPeriodLength = StrUtils.getParseValue(fileObjStr, KWD_SBMB,
                DFT_SBMB);
        m_sbLongerSleeperPeriodLength = StrUtils.getParseValue(fileObjStr, KWD_SBLP,
                DFT_SBLP);
        m_sbShorterSleeperPeriodLength = StrUtils.getParseValue(fileObjStr, KWD_SBSP,
                DFT_SBSP);
        m_sbTotalBreakTimeRequired = StrUtils.getParseValue(fileObjStr,
                KWD_SBTB, DFT_SBTB);
        m_sbTotalSleeperTimeRequired = StrUtils.getParseValue(fileObjStr,
                KWD_SBTS, DFT_SBTS);
        m_sbJumpBackToFirstBreak = StrUtils.getParseValue(fileObjStr,
                KWD_SBJF, DFT_SBJF);
        m_sbMinSleeperInMovingVehicle = StrUtils.getParseValue(fileObjStr,
                KWD_SBMV, DFT_SBMV);
        m_sbMinimalBreakPeriodLengthForCoDriver = StrUtils.getParseValue(fileObjStr,
                KWD_SBMBC, DFT_SBMBC);
        m_sbTotalSleeperTimeRequiredForCoDriver = StrUtils.getParseValue(fileObjStr,
                KWD_SBTSC, DFT_SBTSC);

        // Pick additional parameters depending on cycle settings
        switch (getCalcId()) {
            // For any id other than the Canadian one, the Canadian fields keep the DFT_*_CAN
            // values that setDefaults put there, even if the input does contain Canadian keys.
            case HOSCALC_US_STD: // nothing else defined
                break;
            case HOSCALC_CAN_STD: // Canada rule
                m_can_dayStartHour = StrUtils.getParseValue(fileObjStr, KWD_DAYB, DFT_DAYB_CAN);
                m_can_maxDailyDriveTime = StrUtils.getParseValue(fileObjStr, KWD_DDRH, DFT_DDRH_CAN);
                m_can_maxDailyOnDutyTime = StrUtils.getParseValue(fileObjStr, KWD_DONH, DFT_DONH_CAN);
                m_can_maxAccumulatedWorkTime = StrUtils.getParseValue(fileObjStr, KWD_WRKH, DFT_WRKH_CAN);
                m_can_minDailyOffDuty = StrUtils.getParseValue(fileObjStr, KWD_DOFH, DFT_DOFH_CAN);
                m_can_minDailyOffDutyChunk = StrUtils.getParseValue(fileObjStr, KWD_DOFC, DFT_DOFC_CAN);
                m_can_minOffDutyBlockSize = StrUtils.getParseValue(fileObjStr, KWD_BLKS, DFT_BLKS_CAN);
                m_can_minReqConsecBreakTime = StrUtils.getParseValue(fileObjStr, KWD_RQBH, DFT_RQBH_CAN);
                m_can_minReqConsecBreakTimeFrame = StrUtils.getParseValue(fileObjStr, KWD_RQBD, DFT_RQBD_CAN);
                m_can_cycleNo = StrUtils.getParseValue(fileObjStr, KWD_CYCN, DFT_CYCN_CAN);
                m_can_maxExtraCumulOnDuty = StrUtils.getParseValue(fileObjStr, KWD_CXON, DFT_CXON_CAN);
                m_can_minExtraCumulOffDuty = StrUtils.getParseValue(fileObjStr, KWD_CXOF, DFT_CXOF_CAN);
                break;
            default:
                break;
        }

        // Oilfield settings
        m_oilActive = StrUtils.getParseValue(fileObjStr, KWD_OILF, DFT_OIL_FLAG);
        // The oilfield keys are read for every calculator id, matching how toString always writes
        // them.
        m_oilDaysRequiredForReset = StrUtils.getParseValue(fileObjStr, KWD_OILD, DFT_OIL_DAYS);
        m_oilBigReset = StrUtils.getParseValue(fileObjStr, KWD_OILR, DFT_OIL_RESET);
    }

    /**
     * Return name string for the total drive (11-hour) rule.
     *
     * @return display name of the 11 hrs rule
     */
    public String getTotalDriveRuleName() {
        // Formats the plain drive limit; with the default of 11 hours the template gets the number
        // 11.
        return getTotalDriveRuleName(false);
    }

    /**
     * The adverse-condition hours are added before the cast to int, so the defaults of 11 and 2
     * format as 13; a fractional total such as 10.5 is cut down to 10.
     */
    public String getTotalDriveRuleName(boolean adverseConditions) {
        float value = m_maxTotalDrive;
        if (adverseConditions) {
            value += m_adverseConditions;
        }

        // The template comes from setDefaults, and this int is its only format argument.
        return String.format(m_cachedStr_Rulename11H, (int) value);
    }

    /**
     * Return name string for the short on duty (14-hour) rule.
     *
     * @return display name of the 14 hrs rule
     */
    public String getShortOnDutyRuleName() {
        // Formats the plain short on-duty limit, 14 hours by default.
        return getShortOnDutyRuleName(false);
    }

    /**
     * The big-day hours are added before truncation, so the defaults of 14 and 2 format as 16.
     */
    public String getShortOnDutyRuleName(boolean bigDay) {
        float value = m_maxShortOnDuty;
        if (bigDay) {
            value += m_bigDay;
        }

        return String.format(m_cachedStr_Rulename14H, (int) value);
    }

    /**
     * Return name string for the long term (days) rule.
     *
     * @return display name of the long on duty rule
     */
    public String getLongOnDutyRuleName() {
        // The time frame is in days and is truncated, so the default of 8.0 formats as 8.
        return String.format(m_cachedStr_Rulename7D, (int) m_longOnDutyTimeFrame);
    }

    // Accessors
    public int getRuleId() {
        return m_ruleId;
    }

    public void setRuleId(int ruleId) {
        m_ruleId = ruleId;
    }

    public String getRuleName() {
        return m_ruleName;
    }

    public void setRuleName(String value) {
        // Goes through StrUtils.notNullStr before being stored; the constructor, fromString and
        // setParameters(HOSRule) assign the name directly without it.
        value = StrUtils.notNullStr(value);
        m_ruleName = value;
    }

    public String getRuleAbbreviation() {
        return m_ruleAbbreviation;
    }

    public void setRuleAbbreviation(String value) {
        // Goes through the same StrUtils.notNullStr step as setRuleName.
        value = StrUtils.notNullStr(value);
        m_ruleAbbreviation = value;
    }

    public int getCalcId() {
        return m_calcId;
    }

    /**
     * Changes which block the next toString writes and fromString reads; the Canadian field values
     * themselves stay as they are.
     */
    public void setCalcId(int value) {
        m_calcId = value;
    }

    public int getDstOffset() {
        return m_dstOffset;
    }

    /**
     * The offset lives only in memory and is lost on a toString/fromString round trip.
     */
    public void setDstOffset(int value) {
        m_dstOffset = value;
    }

    //
    //**************************************************************************
    // Duty category functions
    //**************************************************************************
    //
    public int getMaxTotalLongOnDutySeconds() {
        // With the default of 70 hours this gives 252000. A float-to-int cast drops fractions and,
        // for very large values, stops at Integer.MAX_VALUE instead of wrapping around.
        return (int) (m_maxTotalLongOnDuty * SECONDS_PER_HOUR);
    }

    /**
     * The adverse seconds are added in float and cast only once at the end: 11 hours gives 39600,
     * plus 2 hours gives 7200, for 46800.
     */
    public int getMaxTotalDriveSeconds(boolean advCond) {
        float value = m_maxTotalDrive * SECONDS_PER_HOUR;
        if (advCond) {
            value += getAdverseConditionsSeconds();
        }
        return (int) value;
    }

    /**
     * Gives the same result as getMaxTotalDriveSeconds(false), 39600 with the default.
     */
    public int getMaxTotalDriveSeconds() {
        return (int) (m_maxTotalDrive * SECONDS_PER_HOUR);
    }

    //
    //**************************************************************************
    // US region/settings
    //**************************************************************************
    //
    public int getMaxShortOnDutySeconds(boolean bigDay) {
        // 14 hours gives 50400; with bigDay it adds getBigDaySeconds (2 hours, 7200), for 57600.
        float value = m_maxShortOnDuty * SECONDS_PER_HOUR;
        if (bigDay) {
            value += getBigDaySeconds();
        }
        return (int) value;
    }

    public int getMaxShortOnDutySeconds() {
        return (int) (m_maxShortOnDuty * SECONDS_PER_HOUR);
    }

    /**
     * The default of 10 hours gives 36000.
     */
    public int getSmallResetSeconds() {
        return (int) (m_smallReset * SECONDS_PER_HOUR);
    }

    /**
     * The default of 34 hours gives 122400.
     */
    public int getBigResetSeconds() {
        return (int) (m_bigReset * SECONDS_PER_HOUR);
    }

    public boolean isNewLongOnDuty() {
        return m_newLongOnDuty;
    }

    public void setNewLongOnDuty(boolean value) {
        m_newLongOnDuty = value;
    }

    public boolean isShortOnDutyCumulative() {
        return m_shortOnDutyCumulative;
    }

    public void setShortOnDutyCumulative(boolean value) {
        m_shortOnDutyCumulative = value;
    }

    public int getJurisdictionCode() {
        return m_jurisdictionCode;
    }

    /**
     * The default of 0 hours gives 0.
     */
    public int getBigResetMinPeriodSeconds() {
        return (int) (m_bigResetMinPeriod * SECONDS_PER_HOUR);
    }

    /**
     * Returned as stored, with no conversion to seconds; the default is 1.
     */
    public int getBigResetInclusiveStartHour() {
        return m_bigResetInclusiveStartHour;
    }

    /**
     * Returned as stored; the default is 5.
     */
    public int getBigResetInclusiveEndHour() {
        return m_bigResetInclusiveEndHour;
    }

    /**
     * Returned as stored; the default is 0.
     */
    public int getBigResetInclusiveCount() {
        return m_bigResetInclusiveCount;
    }

    /**
     * The default of 0 hours gives 0 seconds.
     */
    public int getMinBreakPeriodSeconds() {
        return (int) (m_minBreakPeriod * SECONDS_PER_HOUR);
    }

    public int getMaxTimeBeforeBreakRequiredSeconds() {
        int maxTimeBeforeBreakRequiredSeconds = (int) (m_maxTimeBeforeBreakRequired * SECONDS_PER_HOUR);
        // The test is made after truncation, so any value under one second also counts: 0.0001
        // hours gives 0.36 seconds, which becomes 0 and is replaced by Integer.MAX_VALUE, a value
        // no int count of seconds can exceed.
        if (maxTimeBeforeBreakRequiredSeconds <= 0) {
            maxTimeBeforeBreakRequiredSeconds = Integer.MAX_VALUE;
        }

        return maxTimeBeforeBreakRequiredSeconds;
    }

    public int getMaxOffDutyInMovingVehicleSeconds() {
        // The default of 0 hours gives 0 seconds.
        return (int) (m_maxOffDutyInMovingVehicle * SECONDS_PER_HOUR);
    }

    //
    //**************************************************************************
    // Jurisdiction filters
    //**************************************************************************
    //

    /**
     * Set jurisdiction code value. Values of zero or less are ignored.
     *
     * @param value jurisdiction identifier
     */
    public void setJurisdictionCode(int value) {
        // Zero and negative values are ignored and the previous code stays; for example,
        // setJurisdictionCode(0) after the default of 2 leaves 2.
        if (value > 0) {
            m_jurisdictionCode = value;
        }
    }

    public int getAdverseConditionsSeconds() {
        // The default of 2 hours gives 7200, which getMaxTotalDriveSeconds(true) adds to the drive
        // limit.
        return (int) (m_adverseConditions * SECONDS_PER_HOUR);
    }

    public int getBigDaySeconds() {
        // The default of 2 hours gives 7200, which getMaxShortOnDutySeconds(true) adds to the
        // short on-duty limit.
        return (int) (m_bigDay * SECONDS_PER_HOUR);
    }

    public int getBigDayPrevDaysSeconds() {
        // Multiplies by days, not hours: the default of 6 gives 518400.
        return (int) (m_bigDayPrevDays * SECONDS_PER_DAY);
    }

    public int getLongOnDutyTimeFrameSeconds() {
        // Multiplies by days: the default of 8 gives 691200.
        return (int) (m_longOnDutyTimeFrame * SECONDS_PER_DAY);
    }

    //
    //**************************************************************************
    // Canada region/settings
    //**************************************************************************
    //
    public int getCAN_DayStartHour() {
        // Raw int with no conversion to seconds; the default is 4.
        return m_can_dayStartHour;
    }

    public int getCAN_MaxDailyDriveSeconds() {
        // The default of 13 hours gives 46800.
        return (int) (m_can_maxDailyDriveTime * SECONDS_PER_HOUR);
    }

    public int getCAN_MaxDailyOnDutySeconds() {
        // The default of 14 hours gives 50400.
        return (int) (m_can_maxDailyOnDutyTime * SECONDS_PER_HOUR);
    }

    public int getCANMaxAccumulatedWorkSeconds() {
        // The default of 14 hours gives 50400.
        return (int) (m_can_maxAccumulatedWorkTime * SECONDS_PER_HOUR);
    }

    public int getCAN_MinDailyOffDutySeconds() {
        // The default of 10 hours gives 36000.
        return (int) (m_can_minDailyOffDuty * SECONDS_PER_HOUR);
    }

    public int getCAN_MinDailyOffDutyChunkSeconds() {
        // The default of 8 hours gives 28800.
        return (int) (m_can_minDailyOffDutyChunk * SECONDS_PER_HOUR);
    }

    public int getCAN_MinOffDutyBlockSizeSeconds() {
        // A fraction survives here because the product is taken before the cast: 0.5 hours gives
        // 1800.
        return (int) (m_can_minOffDutyBlockSize * SECONDS_PER_HOUR);
    }

    public int getCAN_MinReqConsecBreakTimeSeconds() {
        // The default of 24 hours gives 86400.
        return (int) (m_can_minReqConsecBreakTime * SECONDS_PER_HOUR);
    }

    public int getCAN_MinReqConsecBreakTimeFrameSeconds() {
        // Multiplies by days: the default of 14 gives 1209600.
        return (int) (m_can_minReqConsecBreakTimeFrame * SECONDS_PER_DAY);
    }

    public int getCAN_CycleNo() {
        // Raw int; the default is 1.
        return m_can_cycleNo;
    }

    public int getCAN_MaxExtraCumulOnDutySeconds() {
        int can_maxExtraCumulOnDutySeconds = (int) (m_can_maxExtraCumulOnDuty * SECONDS_PER_HOUR);
        // For example, 1.5 hours gives 5400, while the default of 0 and any value under one second
        // (which truncates to 0) give Integer.MAX_VALUE.
        if (can_maxExtraCumulOnDutySeconds <= 0) {
            can_maxExtraCumulOnDutySeconds = Integer.MAX_VALUE;
        }

        return can_maxExtraCumulOnDutySeconds;
    }

    public int getCAN_MinExtraCumulOffDutySeconds() {
        // The default of 0 hours gives 0.
        return (int) (m_can_minExtraCumulOffDuty * SECONDS_PER_HOUR);
    }

    //
    // Sleeper berth rule data
    //
    public boolean isSbActive() {
        // Defaults to true for every calculator id.
        return m_sbActive;
    }

    public int getSbMinimalBreakPeriodLengthSeconds() {
        // The default of 2 hours gives 7200.
        return (int) (m_sbMinimalBreakPeriodLength * SECONDS_PER_HOUR);
    }

    public int getSbLongerSleeperPeriodLengthSeconds() {
        // The default of 8 hours gives 28800.
        return (int) (m_sbLongerSleeperPeriodLength * SECONDS_PER_HOUR);
    }

    public int getSbShorterSleeperPeriodLengthSeconds() {
        // The default of 0 hours gives 0.
        return (int) (m_sbShorterSleeperPeriodLength * SECONDS_PER_HOUR);
    }

    public int getSbTotalBreakTimeSecondsRequired() {
        // The default of 10 hours gives 36000.
        return (int) (m_sbTotalBreakTimeRequired * SECONDS_PER_HOUR);
    }

    public int getSbTotalSleeperSecondsRequired() {
        // The default of 8 hours gives 28800.
        return (int) (m_sbTotalSleeperTimeRequired * SECONDS_PER_HOUR);
    }

    public boolean isSbJumpBackToFirstBreak() {
        // Defaults to true.
        return m_sbJumpBackToFirstBreak;
    }

    public int getSbMinSleeperInMovingVehicleSeconds() {
        // The default of 8 hours gives 28800.
        return (int) (m_sbMinSleeperInMovingVehicle * SECONDS_PER_HOUR);
    }

    public int getSbMinimalBreakPeriodLengthSecondsForCoDriver() {
        // The default of 4 hours gives 14400.
        return (int) (m_sbMinimalBreakPeriodLengthForCoDriver * SECONDS_PER_HOUR);
    }

    public int getSbTotalSleeperSecondsRequiredForCoDriver() {
        // The default of 8 hours gives 28800.
        return (int) (m_sbTotalSleeperTimeRequiredForCoDriver * SECONDS_PER_HOUR);
    }

    //
    //**************************************************************************
    // Oilfield settings
    //**************************************************************************
    //
    public boolean isOilfieldRule() {
        // Defaults to false, both from setDefaults and from fromString when the key is missing.
        return m_oilActive;
    }

    public int getOilSecondsRequiredForReset() {
        // Multiplies by days: the default of 8 gives 691200.
        return (int) (m_oilDaysRequiredForReset * SECONDS_PER_DAY);
    }

    public int getOilBigResetSeconds() {
        // Hours: the default of 24 gives 86400.
        return (int) (m_oilBigReset * SECONDS_PER_HOUR);
    }

}
