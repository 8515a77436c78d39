/*
 * Keeps the signed-in driver's session as one process-wide instance and persists it, with the
 * Config module settings, to the DriverSessionState text store. save writes the Config init
 * strings followed by a single module=STATE line built by toString. restore resets Config to
 * defaults, reads the lines back, applies every non-STATE line as configuration and passes the
 * STATE line to fromString. The dirty flag is shared with the Vehicles singleton, so a change on
 * either side makes the next save write, and clear also empties Vehicles.
 */
package com.BRADALOR.tpMobile.Shell;

import com.BRADALOR.Common.CompanyDetails;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.HOS.Rules.HOSRulesResults;
import com.BRADALOR.tpMobile.HOS.Rules.HOSViolations;

import java.util.Enumeration;
import java.util.Vector;

public class DriverSessionState
{
	// Attributes
	//
	private boolean           m_loggedIn;
	private String            m_driverID;
	private String            m_driverName;
	private String            m_manifestNumber;
	/**
	 * Both reset times are null when unset; toString writes null as an empty value and fromString
	 * maps an empty value back to null.
	 */
	private DTDateTime        m_manualBigResetTime;
	private DTDateTime        m_startOfConsecutiveOffDuty;
	private CompanyDetails     m_companyDetails;
	private boolean           m_dirty;
	/**
	 * Never written by toString and not reset by clear, so it outlives clear() but is null again
	 * in a new process.
	 */
	private HOSRulesResults  m_lastHOSResults = null;    // Transient data
	/**
	 * Not part of the STATE line; only clear resets it.
	 */
	private boolean           m_unexpectedDrivingReported = false;
	/**
	 * Neither persisted nor touched by clear, so every new instance starts at 2.
	 */
	private int  m_jurisdictionCode = 2;
	/**
	 * Holds per-rule violation and reported times keyed by rule id; it is serialized inside the
	 * STATE line.
	 */
	private HOSViolations  m_violations; 
	// Singleton implementation
	//
	private static DriverSessionState m_instance = null;
    
    /**
     * clear() runs last and assigns every persisted field its empty value and empties Vehicles, so
     * a new instance starts logged out with nothing pending.
     */
    private DriverSessionState()
	{
		m_companyDetails = new CompanyDetails();
		m_violations = new HOSViolations();
        clear();
	}
	
    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized DriverSessionState getInstance()
    {
    	if (m_instance == null)
    		m_instance = new DriverSessionState();
    	return(m_instance);
    }
	
    /**
     * Clears the dirty flag first, so storage keeps the previous session until a later change is
     * saved; jurisdiction code and last HOS results are left as they are.
     */
    public synchronized void clear()
    {
    	setDirty(false);
		m_loggedIn = false;
		m_driverID = "";
		m_driverName = "";
		m_manifestNumber = "";
		m_manualBigResetTime = null;
		m_startOfConsecutiveOffDuty = null;
		m_unexpectedDrivingReported = false;
		m_companyDetails = new CompanyDetails();
		m_violations = new HOSViolations();
    	Vehicles.getInstance().clear();
    }
    
    /**
     * This writes only when this object or Vehicles is dirty, so calling it repeatedly is cheap.
     * The flag is cleared before the write and set again if the write fails, so it is retried.
     */
    public synchronized boolean save()
    {
    	boolean result = true;
    	
    	if (isDirty())
    	{
            setDirty(false);
            
	    	try
	    	{
		    	// Config lines go first and the state line last; doRestore separates them by their
		    	// module value, not by position.
		    	Vector<String> content = Config.getInstance().toInitStrings();
		    	content.addElement(this.toString());
		    	// A failed write returns false; the catch below also covers exceptions from Config
		    	// or toString.
		    	if (!RecStoreUtils.writeTextStorage(SFN_DRIVER_SESSION_STATE, content))
		    	{
		    		result = false;
		    	}		
	    	}
	    	catch(Exception ex)
	    	{
	    		result = false;
	    		SysLog.add(ex, "DriverSessionState.save");
	    	}
	    	if (!result)
	    		setDirty(true);
    	}

    	return(result);
    }

    /**
     * Config is reset to defaults before reading, so settings missing from storage fall back to
     * them. Returns true whenever the store held any line, even if fromString logged a parse
     * error; false for an empty store or an exception while reading or applying configuration.
     */
    public synchronized boolean restore()
    {
    	boolean ret = false;
    	
    	try
    	{
    		Config.getInstance().setDefaults();
	    	// The inner catch logs failures of doRestore; the outer one catches failures in
	    	// setDefaults.
	    	try
	    	{
	    		ret = doRestore();
	    	}
	    	catch(Exception ex)
	    	{
	            SysLog.add(ex, "STT restore()");
	    	}
    	}
    	catch(Exception ex)
    	{
    		SysLog.add(ex, "DriverSessionState.restore");
    	}
    	
    	return(ret);
    }

    private boolean doRestore()
    {
    	boolean ret = false;
    	
    	Vector<String> allLines = RecStoreUtils.readTextStorage(SFN_DRIVER_SESSION_STATE);
    	// An empty store returns false and leaves the current state and the default Config
    	// untouched.
    	if (allLines.size() > 0)
    	{
    		String stateLine = "";
    		Vector<String> configLines = new Vector<String>();     
    		
    		// The STATE module line holds the session state; all other lines are configuration.
			for (Enumeration<String> e = allLines.elements(); e.hasMoreElements(); )
    		{
    			String line = e.nextElement();
    			// A line without a module= key yields an empty module and counts as configuration;
    			// if several STATE lines exist, the last one wins.
    			String module = StrUtils.getValueStartingWith(line, "module=", ";", "");
    			if (module.equalsIgnoreCase("STATE"))
    				stateLine = line;
    			else
    				configLines.addElement(line);    				
    		}
			// Configuration is applied before the session state is parsed.
			TPMGlobals.applyConfiguration(configLines);
			
			if (!StrUtils.isEmpty(stateLine))
				this.fromString(stateLine);
			ret = true;
			// The setters called by fromString flag changes; clearing the flag here records that
			// memory now matches storage.
			setDirty(false);
    	}
    	return(ret);
    }
    
	public synchronized String toString()
	{
		// The STATE line is keyword parameters followed by the violations, Vehicles and
		// company-details text, each after a ";".
		StringBuffer sb = new StringBuffer("module=STATE");
		StrUtils.appendParameter(sb, KWD_LOGGED_IN, isLoggedIn());
		StrUtils.appendParameter(sb, KWD_DRIVER_ID, getDriverID());
		StrUtils.appendParameter(sb, KWD_DRIVER_NAME, getDriverName());
		StrUtils.appendParameter(sb, KWD_MANIFEST_NUMBER, getManifestNumber());
		StrUtils.appendParameter(sb, KWD_MANUAL_BIG_RESET, m_manualBigResetTime == null ? "" : m_manualBigResetTime.toString());
		StrUtils.appendParameter(sb, KWD_START_OF_CONSECUTIVE_OFF_DUTY, m_startOfConsecutiveOffDuty == null ? "" : m_startOfConsecutiveOffDuty.toString());
		sb.append(";");
		sb.append(m_violations.toString());
		sb.append(";");
		sb.append(Vehicles.getInstance().toString());
		sb.append(";");
		sb.append(m_companyDetails.toString());
		// We never persist the m_lastHOSResults transient data.
		return(sb.toString());
	}
	
	/**
	 * Fields are set one after another, so an exception part way through is logged and leaves
	 * earlier fields updated and later ones unchanged.
	 */
	public synchronized void fromString(String sStr)
	{
		try
		{
			setDriverID(StrUtils.getParseValue(sStr, KWD_DRIVER_ID, ""));
			setDriverName(StrUtils.getParseValue(sStr, KWD_DRIVER_NAME, ""));
			setManifestNumber(StrUtils.getParseValue(sStr, KWD_MANIFEST_NUMBER, ""));
			
			String bigResetTimeString = StrUtils.getParseValue(sStr, KWD_MANUAL_BIG_RESET, "");
			if (StrUtils.isEmpty(bigResetTimeString))
				setManualBigResetTime(null);
			else
				setManualBigResetTime(new DTDateTime(bigResetTimeString));
			
			String startOfConsecutiveOffDutyString = StrUtils.getParseValue(sStr, KWD_START_OF_CONSECUTIVE_OFF_DUTY, "");
			if (StrUtils.isEmpty(startOfConsecutiveOffDutyString))
				setStartOfConsecutiveOffDuty(null);
			else
				setStartOfConsecutiveOffDuty(new DTDateTime(startOfConsecutiveOffDutyString));
			
			// Each of these reads its own keys from the same full string rather than from a
			// split-out section.
			m_violations.fromString(sStr);
			Vehicles.getInstance().fromString(sStr);
			m_companyDetails.fromString(sStr);
			
			// If there's no driver, then there's no sense in continuing the session.
			boolean loggedIn = StrUtils.getParseValue(sStr, KWD_LOGGED_IN, false);
			if ((getDriverID().length() == 0) || (getDriverName().length() == 0))
				loggedIn = false;
			// setLoggedIn marks dirty and calls save, so parsing ends by writing the state it just
			// read.
			setLoggedIn(loggedIn);
		}
		catch(Exception ex)
		{
			SysLog.add(ex, "DriverSessionState fromString()");
		}
	}
	
	public synchronized Vector<String> getDiagStrings()
	{
		boolean isPersisted;
		Vector<String> ret = new Vector<String>();
		
		// Persisted means neither this object nor Vehicles has pending changes.
		isPersisted = !isDirty();
		
		ret.addElement("Logged in: " + StrUtils.bToYesNo(isLoggedIn()));
		ret.addElement("Driver: " + getDriverID() + ", " + getDriverName());
		if (m_lastHOSResults != null) {
			ret.addElement("HOS rules: " + m_lastHOSResults.getHOSRules().getRuleId()
					+ " (" + m_lastHOSResults.getHOSRules().getRuleAbbreviation() + ")");
			ret.addElement("HOS rules: " + m_lastHOSResults.getHOSRules().getRuleName());
		} else
			ret.addElement("HOS rules: N/A");
		ret.addElement("State persisted: " + StrUtils.bToYesNo(isPersisted));
		// Rule ids 0, 1 and 2 are reported in that order under the 11/14/7 labels.
		ret.addElement(String.format("Violation 11/14/7: %1$s/%2$s/%3$s", String.valueOf(isInViolation(0)),
																	 String.valueOf(isInViolation(1)),
																	 String.valueOf(isInViolation(2))));
		ret.addElement(String.format("Reported 11/14/7: %1$s/%2$s/%3$s", String.valueOf(isViolationReported(0)),
				 													 String.valueOf(isViolationReported(1)),
				 													 String.valueOf(isViolationReported(2))));
		ret.addElement("Reported driving w/o insp: " + StrUtils.bToYesNo(isUnexpectedDrivingReported()));
		
		return(ret);
	}

	/**
	 * Deletes only the store; the in-memory instance is untouched, and the next save recreates the
	 * store once something is dirty.
	 */
	public static synchronized void remove()
	{
		RecStoreUtils.deleteRecordstore(SFN_DRIVER_SESSION_STATE);
	}
	
    public synchronized boolean isDirty()
    {
    	return(m_dirty || Vehicles.getInstance().isDirty());
    }
    
    public synchronized void setDirty(boolean value)
    {
    	m_dirty = value;
    	// Sets the Vehicles flag too, so a successful save clears both.
    	Vehicles.getInstance().setDirty(value);
    }

	public synchronized boolean isLoggedIn()
	{
		return(m_loggedIn);
	}
	/**
	 * Persists immediately instead of waiting for the next save call.
	 */
	public synchronized void setLoggedIn(boolean value)
	{
		m_loggedIn = value;
		setDirty(true);
		save();
	}

	public synchronized String getDriverID()
	{
		return(m_driverID);
	}
	public synchronized void setDriverID(String value)
	{
		// Null becomes "" and whitespace is trimmed, so a blank ID counts as empty when fromString
		// decides the logged-in state.
		m_driverID = StrUtils.notNullStr(value).trim();
		setDirty(true);
	}

	public synchronized void setDriverName(String value)
	{
		m_driverName = StrUtils.notNullStr(value).trim();
		setDirty(true);
	}
	public synchronized String getDriverName()
	{
		return(m_driverName);
	}

	public synchronized HOSViolations getViolations()
	{
		return m_violations;
	}
	
	public synchronized boolean isInViolation()
	{
			return(m_violations.hasViolations());
	}
	public synchronized boolean isInViolation(int ruleId)
	{
		return(m_violations.getViolationTime(ruleId) != null);
	}

	public synchronized DTDateTime getInViolationTime(int ruleId)
	{
		return(m_violations.getViolationTime(ruleId));
	}
	/**
	 * Compares references, so a distinct DTDateTime with the same value still counts as a change
	 * and marks the state dirty.
	 */
	public synchronized void setInViolationTime(int ruleId, DTDateTime inViolationTime)
	{
		if (m_violations.getViolationTime(ruleId) != inViolationTime)
		{
			m_violations.setViolationTime(ruleId,  inViolationTime);
			setDirty(true);
		}
	}

	public synchronized boolean isViolationReported(int ruleId)
	{
		return(m_violations.getReportedTime(ruleId) != null);
	}
	
	public synchronized DTDateTime getViolationReportedTime(int ruleId)
	{
		return(m_violations.getReportedTime(ruleId));
	}
	
	/**
	 * Same reference check as setInViolationTime.
	 */
	public synchronized void setViolationReportedTime(int ruleId, DTDateTime inViolationTime)
	{
		if (m_violations.getReportedTime(ruleId) != inViolationTime)
		{
			m_violations.setReportedTime(ruleId, inViolationTime);
			setDirty(true);
		}
	}

	public synchronized CompanyDetails getCompanyDetails()
	{
		return(m_companyDetails);
	}
	/**
	 * Stores the given object itself and marks the state dirty.
	 */
	public synchronized void setCompanyDetails(CompanyDetails value)
	{
		m_companyDetails = value;
		setDirty(true);
	}

	public boolean isUnexpectedDrivingReported() {
		return(m_unexpectedDrivingReported);
	}

	/**
	 * Not part of toString, so the flag lasts only until clear or a restart.
	 */
	public synchronized void setUnexpectedDrivingReported(boolean value) {
		m_unexpectedDrivingReported = value;
	}
	
	public synchronized HOSRulesResults getLastHOSResults()
	{
		return(m_lastHOSResults);
	}
	/**
	 * Transient: never marks dirty and never persisted.
	 */
	public synchronized void setLastHOSResults(HOSRulesResults value)
	{
		m_lastHOSResults = value;
	}

	public synchronized String getManifestNumber()
	{
		return(m_manifestNumber);
	}
	/**
	 * Null becomes "", but the value is not trimmed and the dirty flag is left as is, so it
	 * reaches storage only with a save triggered by another change.
	 */
	public synchronized void setManifestNumber(String value)
	{
		m_manifestNumber = value;
		if (m_manifestNumber == null) 
			m_manifestNumber = "";
	}

	public synchronized int getJurisdictionCode() {
		return m_jurisdictionCode;
	}

	public synchronized void setJurisdictionCode(int value) {
		m_jurisdictionCode = value;
	}

	public synchronized DTDateTime getManualBigResetTime() {
		return m_manualBigResetTime;
	}

	/**
	 * Plain assignment without marking dirty, like setStartOfConsecutiveOffDuty; the value is
	 * written only when another change triggers a save.
	 */
	public synchronized void setManualBigResetTime(DTDateTime value) {
		m_manualBigResetTime = value;
	}
	public synchronized DTDateTime getStartOfConsecutiveOffDuty() {
		return m_startOfConsecutiveOffDuty;
	}

	public synchronized void setStartOfConsecutiveOffDuty(DTDateTime value) {
		m_startOfConsecutiveOffDuty = value;
	}
	// Constants
	//
	public  static final String SFN_DRIVER_SESSION_STATE        = "DriverSessionState";

	/**
	 * Keywords shared by toString and fromString; renaming one makes that field unreadable in
	 * previously saved sessions.
	 */
	public  static final String KWD_LOGGED_IN       = "loggedin";
	public  static final String KWD_DRIVER_ID       = "drID";
	public  static final String KWD_DRIVER_NAME     = "drName";
	public  static final String KWD_MANIFEST_NUMBER = "manNo";
	public  static final String KWD_MANUAL_BIG_RESET = "manBigRstTime";
	public  static final String KWD_START_OF_CONSECUTIVE_OFF_DUTY = "startOffDuty";


}
