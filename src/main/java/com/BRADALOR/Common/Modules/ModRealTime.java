/*
 * Holds the settings for the RT module: AVL record storage, send and dump intervals, GPS use,
 * allowed features and the UTC time fix source, plus a process-wide monotonic clock switch kept in
 * DTDateTime. The constructor and setDefaults load the DFT_ constants, initialize resets to them
 * and then applies each value found in an init string by its keyword, toInitString writes the
 * values back under the same keywords, and getDiagStrings lists them with readable labels. Most
 * private setters ignore out-of-range input, so a bad value leaves the previous value in place.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class ModRealTime implements iModuleConfig {
    private int m_maxStoredAVLRecords;
    private int m_AVLStoreInterval;
    private int m_AVLSendInterval;
    private boolean m_dumpAVLToShared;
    private int m_AVLValidTime;
    private int m_dumpAVLToSharedInterval;
    private int m_AVLBurstSendRTDelay;
    private int m_delayBetweenAVLDataTimeoutForUseGps;
    private boolean m_useGps;
    private int m_featuresToAllow; // 0 - nothing, 1 - allow remote commands, 2 - allow AVL extended, 3 - allow remote commands and AVL extended
    /**
     * Holds one of FT_NONE, FT_SERVER_FIX or FT_AVL_FIX; its setter accepts any non-negative int,
     * so the value is not checked against these three.
     */
    private int m_utcTimeFixToAllow;

    public static final int FT_NONE       = 0;
    public static final int FT_SERVER_FIX = 1;
    public static final int FT_AVL_FIX    = 2;

    /**
     * These fallbacks are used by setDefaults and are passed to getParseValue alongside each
     * keyword; going by the getDiagStrings labels, intervals are in seconds, valid time and GPS
     * gap in minutes, and the burst delay in milliseconds.
     */
    private static final boolean DFT_DUMP_AVL_TO_SHARED                 = true;
    private static final int     DFT_AVL_VALID_TIME                     = 10;
    private static final int     DFT_AVL_SEND_INTERVAL_SECS             = 0;
    private static final int     DFT_AVL_BURST_SEND_DELAY               = 0;
    private static final int     DFT_AVL_GAP_FOR_USE_GPS                = 5;
    private static final int     DFT_AVL_STORE_INTERVAL_SECS            = 240;
    private static final int     DFT_AVL_DUMP_TO_SHARED_INTERVAL_SECS   = 120;
    private static final int     DFT_MAX_STORED_AVL_RECORDS             = 512; 
    private static final boolean DFT_USE_GPS                            = false;   
    private static final int     DFT_FEATURES_TO_ALLOW                  = 0;
    private static final int     DFT_UTC_TIME_FIX_TO_ALLOW              = FT_SERVER_FIX;
    /**
     * Unlike the other defaults, setDefaults does not apply this one; it reaches DTDateTime only
     * when initialize runs with a non-empty string.
     */
    private static final boolean DFT_USE_MONOTONIC_DTDATETIME           = false;   
    
    public static final int FTR_NONE = 0; // No advanced features
    public static final int FTR_CM   = 1; // For remote command
    public static final int FTR_XAVL = 2; // For KPH and advanced location
    
    /**
     * Each keyword names one setting in the init string, and initialize, toInitString and
     * getDiagStrings use the same constant, so changing one changes the saved config format.
     */
    private final String KWD_STOR = "stor"; 
    private final String KWD_STOI = "stoi"; 
    private final String KWD_SNDI = "sndi"; 
    private final String KWD_AVLD = "avld"; 
    private final String KWD_DASI = "dasi"; 
    private final String KWD_AVLV = "avlv"; 
    private final String KWD_RTDL = "rtdl"; 
    private final String KWD_AGGP = "aggp";
    private final String KWD_USGP = "usgp";
    private final String KWD_AFTR = "aftr";    
    private final String KWD_UTFA = "utfa";        
    private final String KWD_MOTM = "motm";           
    
    /**
     * Neither setDefaults nor initialize resets this, so a module switched off with setActive
     * stays off after reinitializing.
     */
    private boolean m_active = true;
    
    public ModRealTime() {        
        setDefaults();
    }
     
    /**
     * Fills every instance field except m_active, and leaves the monotonic clock setting in
     * DTDateTime as it was. The send interval goes through its setter, which has no check, so this
     * equals a direct assignment.
     */
    public void setDefaults() {
        m_maxStoredAVLRecords                   = DFT_MAX_STORED_AVL_RECORDS;
        m_AVLStoreInterval                      = DFT_AVL_STORE_INTERVAL_SECS;
        setAVLSendInterval(DFT_AVL_SEND_INTERVAL_SECS);
        m_dumpAVLToShared                       = DFT_DUMP_AVL_TO_SHARED;
        m_dumpAVLToSharedInterval               = DFT_AVL_DUMP_TO_SHARED_INTERVAL_SECS;
        m_AVLValidTime                          = DFT_AVL_VALID_TIME;
        m_AVLBurstSendRTDelay                   = DFT_AVL_BURST_SEND_DELAY;
        m_delayBetweenAVLDataTimeoutForUseGps   = DFT_AVL_GAP_FOR_USE_GPS;
        m_useGps                                = DFT_USE_GPS;
        m_featuresToAllow                       = DFT_FEATURES_TO_ALLOW;
        m_utcTimeFixToAllow                     = DFT_UTC_TIME_FIX_TO_ALLOW;
    }
    
    /**
     * Resetting first means an empty string leaves every field at its default rather than at
     * values from an earlier call. Each parsed value is then filtered by its setter; for example
     * an "rtdl" of 150 fails the 0 to 100 check and the delay stays at 0.
     */
    public void initialize(final String initStr) {
        setDefaults();
        if(!StrUtils.isEmpty(initStr)) {
            setMaxStoredAVLRecords(StrUtils.getParseValue(initStr, KWD_STOR, DFT_MAX_STORED_AVL_RECORDS));
            setAVLStoreInterval(StrUtils.getParseValue(initStr, KWD_STOI, DFT_AVL_STORE_INTERVAL_SECS));
            setAVLSendInterval(StrUtils.getParseValue(initStr, KWD_SNDI, DFT_AVL_SEND_INTERVAL_SECS));
            setDumpAVLToShared(StrUtils.getParseValue(initStr, KWD_AVLD, DFT_DUMP_AVL_TO_SHARED));
            setDumpAVLToSharedInterval(StrUtils.getParseValue(initStr, KWD_DASI, DFT_AVL_DUMP_TO_SHARED_INTERVAL_SECS));
            setAVLValidTime(StrUtils.getParseValue(initStr, KWD_AVLV, DFT_AVL_VALID_TIME)); 
            setAVLBurstSendRTDelay(StrUtils.getParseValue(initStr, KWD_RTDL, DFT_AVL_BURST_SEND_DELAY));
            setDelayBetweenAVLDataTimeoutForUseGps(StrUtils.getParseValue(initStr, KWD_AGGP, DFT_AVL_GAP_FOR_USE_GPS));
            setUseGps(StrUtils.getParseValue(initStr, KWD_USGP, DFT_USE_GPS));
            setFeaturesToAllow(StrUtils.getParseValue(initStr, KWD_AFTR, DFT_FEATURES_TO_ALLOW));
            setUtcTimeFixToAllow(StrUtils.getParseValue(initStr, KWD_UTFA, DFT_UTC_TIME_FIX_TO_ALLOW)); 
            // The monotonic clock flag is static state in DTDateTime, not a field here, so this
            // call affects every user of DTDateTime.
            DTDateTime.setUseMonotonicClock(StrUtils.getParseValue(initStr, KWD_MOTM, DFT_USE_MONOTONIC_DTDATETIME), true);
        }
    }    
     
    /**
     * Starts with the tag "module=RT" and appends each setting under the keyword initialize reads
     * it from, taking the monotonic flag from DTDateTime.
     */
    public String toInitString() {
        final StringBuffer ret = new StringBuffer();
        ret.append("module=RT");
        StrUtils.appendParameter(ret, KWD_STOR, getMaxStoredAVLRecords());
        StrUtils.appendParameter(ret, KWD_STOI, getAVLStoreInterval());
        StrUtils.appendParameter(ret, KWD_SNDI, getAVLSendInterval());
        StrUtils.appendParameter(ret, KWD_AVLD, getDumpAVLToShared());
        StrUtils.appendParameter(ret, KWD_DASI, getDumpAVLToSharedInterval()); 
        StrUtils.appendParameter(ret, KWD_AVLV, getAVLValidTime()); 
        StrUtils.appendParameter(ret, KWD_RTDL, getAVLBurstSendRTDelay());
        StrUtils.appendParameter(ret, KWD_AGGP, getDelayBetweenAVLDataTimeoutForUseGps());
        StrUtils.appendParameter(ret, KWD_USGP, getUseGps());
        StrUtils.appendParameter(ret, KWD_AFTR, getFeaturesToAllow());
        StrUtils.appendParameter(ret, KWD_UTFA, getUtcTimeFixToAllow());        
        StrUtils.appendParameter(ret, KWD_MOTM, DTDateTime.isUseMonotonicClock());        
        return ret.toString();
    }
    
    /**
     * The "Active" entry has a null keyword because the active flag has no init-string keyword.
     * Intervals go through secondsToPretty, while the other numbers are shown raw in the units
     * their labels give.
     */
    public Vector<String> getDiagStrings() {
        final Vector<String> ret = new Vector<String>();
        ConfigUtils.AddDiagString(ret, null  , "Active", StrUtils.bToYesNo(isActive()));
        ConfigUtils.AddDiagString(ret, KWD_STOR, "Max stored AVL recs", getMaxStoredAVLRecords());
        ConfigUtils.AddDiagString(ret, KWD_STOI, "AVL storing interval (s)", StrUtils.secondsToPretty(getAVLStoreInterval()));
        ConfigUtils.AddDiagString(ret, KWD_SNDI, "AVL send interval (s)", StrUtils.secondsToPretty(getAVLSendInterval()));
        ConfigUtils.AddDiagString(ret, KWD_AVLD, "AVL dump to shared", getDumpAVLToShared());
        ConfigUtils.AddDiagString(ret, KWD_DASI, "AVL dump to shared interval (s)", StrUtils.secondsToPretty(getDumpAVLToSharedInterval())); 
        ConfigUtils.AddDiagString(ret, KWD_AVLV, "AVL data valid (min)", getAVLValidTime()); 
        ConfigUtils.AddDiagString(ret, KWD_RTDL, "AVL burst send delay (ms)", getAVLBurstSendRTDelay());
        ConfigUtils.AddDiagString(ret, KWD_AGGP, "AVL gap timeout for using GPS (min)", getDelayBetweenAVLDataTimeoutForUseGps());
        ConfigUtils.AddDiagString(ret, KWD_USGP, "Use GPS", StrUtils.bToYesNo(getUseGps()));
        ConfigUtils.AddDiagString(ret, KWD_AFTR, "RT Features to allow", getFeaturesToAllow());
        ConfigUtils.AddDiagString(ret, KWD_UTFA, "UTC time fix to allow", getUtcTimeFixToAllow());        
        ConfigUtils.AddDiagString(ret, KWD_MOTM, "Use Monotonic clock", DTDateTime.isUseMonotonicClock());        
        return ret;
    }   
    
    public boolean isActive() {
          return m_active;
    }

    public void setActive(final boolean value) {
        m_active = value;
    }
     
    public int getMaxStoredAVLRecords() { 
        return m_maxStoredAVLRecords; 
    } 
    
    /**
     * Zero is accepted; a negative value is ignored and the previous value kept.
     */
    private void setMaxStoredAVLRecords(int value) {
        if(value >= 0) { 
            m_maxStoredAVLRecords = value; 
        } 
    }
    
    public int getAVLStoreInterval() {
        return m_AVLStoreInterval; 
    }    

    /**
     * Requires a strictly positive interval, so 0 and negatives are both ignored and the default
     * of 240 stays after initialize.
     */
    private void setAVLStoreInterval(int value) {
        if(value > 0) { 
            m_AVLStoreInterval = value; 
        } 
    }

    public int getAVLSendInterval() {
        return m_AVLSendInterval;
    }
    
    /**
     * Unlike the other numeric setters, this one stores any value it is given.
     */
    private void setAVLSendInterval(int value) {
        m_AVLSendInterval = value;
    }
    
    public boolean getDumpAVLToShared() { 
        return m_dumpAVLToShared; 
    }    

    private void setDumpAVLToShared(boolean value) { 
        m_dumpAVLToShared = value; 
    }

    public int getDumpAVLToSharedInterval() { 
        return m_dumpAVLToSharedInterval; 
    }    

    private void setDumpAVLToSharedInterval(int value) {
        if(value >= 0) {
            m_dumpAVLToSharedInterval = value; 
        } 
    }
    
    public int getAVLValidTime() { 
        return m_AVLValidTime; 
    }
    
    private void setAVLValidTime(int value) {
        if(value >= 0) { 
            m_AVLValidTime = value; 
        } 
    }

    public int getAVLBurstSendRTDelay() { 
        return m_AVLBurstSendRTDelay; 
    }    

    /**
     * Accepts only 0 to 100 inclusive; for example 100 is stored, while 101 is ignored and the
     * previous value remains.
     */
    private void setAVLBurstSendRTDelay(int value) {
        if(value >= 0 && value <= 100) { 
            m_AVLBurstSendRTDelay = value; 
        } 
    }
    
    public int getDelayBetweenAVLDataTimeoutForUseGps() { 
        return m_delayBetweenAVLDataTimeoutForUseGps; 
    }    

    private void setDelayBetweenAVLDataTimeoutForUseGps(int value) {
        if(value >= 0) { 
            m_delayBetweenAVLDataTimeoutForUseGps = value; 
        } 
    }
    
    public boolean getUseGps() { 
        return m_useGps; 
    }
    
    private void setUseGps(boolean value) { 
        m_useGps = value; 
    }

    public int getFeaturesToAllow() { 
        return m_featuresToAllow; 
    }    

    /**
     * Rejects only negatives. Per the field's comment, 3 allows both features, which matches
     * FTR_CM (1) plus FTR_XAVL (2).
     */
    private void setFeaturesToAllow(int value) {
        if(value >= 0) {
            m_featuresToAllow = value; 
        } 
    }
    
    public int getUtcTimeFixToAllow() { 
        return m_utcTimeFixToAllow; 
    }    

    private void setUtcTimeFixToAllow(int value) {
        if(value >= 0) {
            m_utcTimeFixToAllow = value; 
        } 
    }
}
