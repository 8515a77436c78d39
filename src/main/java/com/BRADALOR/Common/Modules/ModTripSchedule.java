/*
 * Holds the trip schedule settings: title, sort method, AVL burst check mode, required ECM and GPS
 * speeds, time buffers, an inspection rule, which stop parts may be edited, and two detail field
 * selectors. setDefaults loads the DFT_ constants, initialize resets and then applies values
 * parsed by keyword, toInitString writes them back tagged "module=TRIPS", and getDiagStrings lists
 * them for display. The setters treat bad input in different ways: negative times become 0, the
 * sort method is bounded, and the rest are stored as given.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class ModTripSchedule  implements iModuleConfig {
    private String m_title;
    private int    m_sort;
    
    // Check full AVL burst
    private int  m_checkFullAVLBurst;
    
    private float m_ecmSpeedRequired;
    private float m_gpsSpeedRequired;
    
    // Allowable time buffer for arrival at multiple stops
    private int m_multistopArrivalTimeBuffer;
    
    // Time after performing a post inspection
    private int m_timeAfterPostInspection;
    
    // Inspection required for editing trip details
    private boolean m_inspRequiredForEditingDetails;
    
    // Arrival protection time in minutes
    private int   m_arrivalProtectionTimeMins;
    
    // Bit mask for three bits: 0 - editable arrivals, 1 - editable departures, 2 - only current stop editable
    private int m_editableStopParts;
    
    // Field to populate with trailer
    private int m_fieldToPopulateWithTrailer;
    
    // Field to generate manifest
    private int m_fieldToGenerateManifest;
  
    private boolean m_active = true;
    
    public static final int CFAB_LAST       = 0;
    public static final int CFAB_FULL       = 1;
    public static final int CFAB_FIRST_LAST = 2;
    public static final int CFAB_3          = 3;
        
    /**
     * These are bit positions within m_editableStopParts, not masks. The default DFT_ESTP of 3
     * (binary 011) sets bits 0 and 1, so arrivals and departures are editable and editing is not
     * limited to the current stop.
     */
    private static final int   EDITABLE_ARRIVAL_BIT = 0;
    private static final int   EDITABLE_DEPARTURE_BIT = 1;
    private static final int   EDITABLE_ONLY_CURRENT_STOP_BIT = 2;
        
    //Default values
    private static final String     DFT_TITL = "Trip Schedule";
    private static final int        DFT_SORT = 0;
    private static final float      DFT_ESPD = 1.0f;
    private static final float      DFT_GSPD = 3.0f;
    private static final int        DFT_CFAB = 0; 
    private static final int        DFT_MATB = 10;
    private static final int        DFT_TAPI = 15;
    private static final boolean    DFT_IRED = true;
    private static final int        DFT_ARPT = 1;
    private static final int        DFT_ESTP = 3;
    private static final int        DFT_PTRL = 0;
    private static final int        DFT_GMNF = 0;
     
    //Keywords
    private static final String KWD_TITL = "name";
    /**
     * Title and sort are stored under "name" and "ord" rather than four-letter codes; every
     * keyword is shared by initialize, toInitString and getDiagStrings.
     */
    private static final String KWD_SORT = "ord";
    private static final String KWD_CFAB = "cfab";
    private static final String KWD_ESPD = "espd";
    private static final String KWD_GSPD = "gspd";
    private static final String KWD_MATB = "matb";  
    private static final String KWD_TAPI = "tapi";
    private static final String KWD_IRED = "ired";
    private static final String KWD_ARPT = "arpt";
    private static final String KWD_ESTP = "estp";
    private static final String KWD_PTRL = "ptrl";
    private static final String KWD_GMNF = "gmnf";

    /**
     * SORT_LASTINDEX and SORT_SEQUENCE share the value 2, so a stored 2, which is also
     * setSortMethod's upper bound, can be read under either name.
     */
    public static final int SORT_PLANNED = 0;
    public static final int SORT_ACTUAL  = 1;
    public static final int SORT_LASTINDEX = 2;
    
    public static final int SORT_SEQUENCE  = 2;

    
 
    public ModTripSchedule() {        
        setDefaults();
    }
     
    /**
     * m_active is left alone, so a setActive choice survives setDefaults and initialize.
     */
    public void setDefaults() {
        m_title                         = DFT_TITL;
        m_sort                          = DFT_SORT;
        m_checkFullAVLBurst             = DFT_CFAB;
        m_ecmSpeedRequired              = DFT_ESPD;
        m_gpsSpeedRequired              = DFT_GSPD;
        m_multistopArrivalTimeBuffer    = DFT_MATB;
        m_timeAfterPostInspection       = DFT_TAPI;
        m_inspRequiredForEditingDetails = DFT_IRED;
        m_arrivalProtectionTimeMins     = DFT_ARPT;
        m_editableStopParts             = DFT_ESTP;
        m_fieldToPopulateWithTrailer    = DFT_PTRL;
        m_fieldToGenerateManifest       = DFT_GMNF;
    }
    
    /**
     * Resetting first keeps every default when the string is empty. The title is parsed as a
     * string and the two speeds as floats, each through the getParseValue overload that matches
     * the type of its default.
     */
    public void initialize(final String initStr) {
        setDefaults();
        if(!StrUtils.isEmpty(initStr)) {
            setTitle(StrUtils.getParseValue(initStr, KWD_TITL, DFT_TITL));
            setSortMethod(StrUtils.getParseValue(initStr, KWD_SORT, DFT_SORT));
            setCheckFullAVLBurst(StrUtils.getParseValue(initStr, KWD_CFAB, DFT_CFAB));
            setEcmSpeedRequired(StrUtils.getParseValue(initStr, KWD_ESPD, DFT_ESPD));
            setGpsSpeedRequired(StrUtils.getParseValue(initStr, KWD_GSPD, DFT_GSPD));
            setMultistopArrivalTimeBuffer(StrUtils.getParseValue(initStr, KWD_MATB, DFT_MATB));
            setTimeAfterPostInspection(StrUtils.getParseValue(initStr, KWD_TAPI, DFT_TAPI));
            setInspRequiredForEditingDetails(StrUtils.getParseValue(initStr, KWD_IRED, DFT_IRED));
            setArrivalProtectionTimeMins(StrUtils.getParseValue(initStr, KWD_ARPT, DFT_ARPT));
            setEditableStopParts(StrUtils.getParseValue(initStr, KWD_ESTP, DFT_ESTP));   
            setFieldToPopulateWithTrailer(StrUtils.getParseValue(initStr, KWD_PTRL, DFT_PTRL));
            setFieldToGenerateManifest(StrUtils.getParseValue(initStr, KWD_GMNF, DFT_GMNF));
        }
    }
    
    /**
     * Writes the raw editable mask through the private getEditableStopParts, not the three decoded
     * flags, so initialize can read it back as one int.
     */
    public String toInitString() {
        final StringBuffer ret = new StringBuffer();
        ret.append("module=TRIPS");
        StrUtils.appendParameter(ret, KWD_TITL, getTitle());
        StrUtils.appendParameter(ret, KWD_SORT, getSortMethod());
        StrUtils.appendParameter(ret, KWD_CFAB, checkFullAVLBurst());
        StrUtils.appendParameter(ret, KWD_ESPD, getEcmSpeedRequired());
        StrUtils.appendParameter(ret, KWD_GSPD, getGpsSpeedRequired());
        StrUtils.appendParameter(ret, KWD_MATB, getMultistopArrivalTimeBuffer());
        StrUtils.appendParameter(ret, KWD_TAPI, getTimeAfterPostInspection());
        StrUtils.appendParameter(ret, KWD_IRED, isInspRequiredForEditingDetails());
        StrUtils.appendParameter(ret, KWD_ARPT, getArrivalProtectionTimeMins());
        StrUtils.appendParameter(ret, KWD_ESTP, getEditableStopParts());
        StrUtils.appendParameter(ret, KWD_PTRL, getFieldToPopulateWithTrailer());
        StrUtils.appendParameter(ret, KWD_GMNF, getFieldToGenerateManifest());
        return ret.toString();
    }
    
    /**
     * After the raw editable mask, three indented lines show how each bit decodes. If any step
     * throws, the exception is logged and its message is added as a last entry, so the caller
     * still gets a list.
     */
    public Vector<String> getDiagStrings() {
        final Vector<String> ret = new Vector<String>();
        try {        
            ConfigUtils.AddDiagString(ret, null  , "Active", isActive());
            ConfigUtils.AddDiagString(ret, KWD_TITL, "Title", getTitle());
            ConfigUtils.AddDiagString(ret, KWD_SORT, "Sort method", getSortMethod());
            ConfigUtils.AddDiagString(ret, KWD_CFAB, "Check full AVL burst", checkFullAVLBurst());
            ConfigUtils.AddDiagString(ret, KWD_ESPD, "Req. ECM speed", getEcmSpeedRequired());
            ConfigUtils.AddDiagString(ret, KWD_GSPD, "Req. GPS speed", getGpsSpeedRequired());
            ConfigUtils.AddDiagString(ret, KWD_MATB, "M-stop time buffer", getMultistopArrivalTimeBuffer());
            ConfigUtils.AddDiagString(ret, KWD_TAPI, "Time after POST insp", getTimeAfterPostInspection());
            ConfigUtils.AddDiagString(ret, KWD_IRED, "Insp. req. for editing", isInspRequiredForEditingDetails());
            ConfigUtils.AddDiagString(ret, KWD_ARPT, "Arrival protect. time", getArrivalProtectionTimeMins());
            ConfigUtils.AddDiagString(ret, KWD_ESTP, "Editable stops parts", getEditableStopParts());
            ret.addElement("  * editable arrivals: " + isArrivalEditable());
            ret.addElement("  * editable departures: " + isDepartureEditable());
            ret.addElement("  * only current stops: " + isOnlyCurrentStopEditable());
            ConfigUtils.AddDiagString(ret, KWD_PTRL, "'Populate trailer' detail", getFieldToPopulateWithTrailer());
            ConfigUtils.AddDiagString(ret, KWD_GMNF, "'Generate manifest' detail", getFieldToGenerateManifest());
        } 
        catch(final Exception ex) {
            SysLog.add(ex, "ModTripSchedule.getDiagStrings");
            ret.addElement(ex.getMessage());
        }       
        return ret;
        
    }
    
    public boolean isActive() {
          return m_active;
    }

    public void setActive(final boolean value) {
        m_active = value;
    }
              
    public String getTitle() { 
        return m_title; 
    }
    
    private void setTitle(final String value) {
        m_title = value; 
    }

    public int getSortMethod() { 
        return m_sort; 
    }
    
    /**
     * Passes the value to GenUtils.boundInt with SORT_PLANNED (0) and SORT_SEQUENCE (2) as the
     * limits.
     */
    private void setSortMethod(final int value) {
        m_sort = GenUtils.boundInt(value, SORT_PLANNED, SORT_SEQUENCE); 
    }

    public int  checkFullAVLBurst() { 
        return m_checkFullAVLBurst; 
    }
    
    private void setCheckFullAVLBurst(final int value) {
        m_checkFullAVLBurst = value; 
    }
    
    public float getEcmSpeedRequired() {
        return m_ecmSpeedRequired;
    }
    
    private void setEcmSpeedRequired(final float value) {
        m_ecmSpeedRequired = value;
    }
      
    public float getGpsSpeedRequired() {
        return m_gpsSpeedRequired;
    }
    
    private void setGpsSpeedRequired(final float value) {
        m_gpsSpeedRequired = value;
    }
   
    /**
     * A negative input becomes 0 instead of being rejected; for example -5 stores 0, while 0 and
     * positive values pass through unchanged.
     */
    private void setMultistopArrivalTimeBuffer(final int value) {
        m_multistopArrivalTimeBuffer = value;
        if(m_multistopArrivalTimeBuffer < 0) {
            m_multistopArrivalTimeBuffer = 0;
        }
    }
    
    public int getMultistopArrivalTimeBuffer() {
        return m_multistopArrivalTimeBuffer;
    }    
    
    private void setTimeAfterPostInspection(final int value) {
        m_timeAfterPostInspection = value;
        if(m_timeAfterPostInspection < 0) {
            m_timeAfterPostInspection = 0;
        }
    }
    
    public int getTimeAfterPostInspection() {
        return m_timeAfterPostInspection;
    }    
    
    public boolean isInspRequiredForEditingDetails() {
        return m_inspRequiredForEditingDetails;
    }
    
    private void setInspRequiredForEditingDetails(final boolean value) {
        m_inspRequiredForEditingDetails = value;
    }
    
    public int getArrivalProtectionTimeMins() {
        return m_arrivalProtectionTimeMins;
    }
    
    /**
     * Same clamping as the other time setters: a negative protection time is stored as 0 minutes.
     */
    private void setArrivalProtectionTimeMins(final int value) {
        m_arrivalProtectionTimeMins = value;
        if(m_arrivalProtectionTimeMins < 0) {
            m_arrivalProtectionTimeMins = 0;
        }
    }
    
    /**
     * Private, so outside code reads the mask only through the three is...Editable methods.
     */
    private int getEditableStopParts() {
        return m_editableStopParts;
    }
    
    private void setEditableStopParts(final int value) {
        m_editableStopParts = value;
    }
    
    /**
     * Reads bit 0 of the mask. For example, a mask of 5 (binary 101) makes arrivals editable and
     * limits edits to the current stop, while departures stay locked.
     */
    public boolean isArrivalEditable() {
        return NumUtils.isBitSet(m_editableStopParts, EDITABLE_ARRIVAL_BIT);
    }
    
    public boolean isDepartureEditable() {
        return NumUtils.isBitSet(m_editableStopParts, EDITABLE_DEPARTURE_BIT);
    }
    
    public boolean isOnlyCurrentStopEditable() {
        return NumUtils.isBitSet(m_editableStopParts, EDITABLE_ONLY_CURRENT_STOP_BIT);
    }
    
    public int getFieldToPopulateWithTrailer() {
        return m_fieldToPopulateWithTrailer;
    }
    
    private void setFieldToPopulateWithTrailer(final int value) {
        m_fieldToPopulateWithTrailer = value;
    }
    
    public int getFieldToGenerateManifest() {
        return m_fieldToGenerateManifest;
    }
    
    private void setFieldToGenerateManifest(final int value) {
        m_fieldToGenerateManifest = value;
    }
}
