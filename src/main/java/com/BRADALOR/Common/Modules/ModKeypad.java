/*
 * Holds the keypad module's settings: lock, manifest input and type, initial and trailer
 * inspection, inspection type and route inventory. initialize first restores the defaults, then
 * parses each keyword with StrUtils.getParseValue. toInitString writes the settings back under the
 * same keywords after a "module=KEYPAD" prefix. The active flag is set in the constructor and is
 * changed only through setActive.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class ModKeypad implements iModuleConfig
{
	/**
	 * Values for m_inspectionType; the default is INSPTYPE_MINI.
	 */
	public static final int INSPTYPE_FULL = 1;
	public static final int INSPTYPE_MINI = 2;

	// Defaults
	private static final boolean DFT_ROUTE_INVENTORY = false;
	/**
	 * The same constants serve as the parse defaults in initialize, so an absent keyword and a
	 * fresh object give the same value.
	 */
	private static final int DFT_INSPECTION_TYPE = INSPTYPE_MINI;
	private static final boolean DFT_ALLOW_TRAILER_INSPECTION = true;
	private static final boolean DFT_INITIAL_INSPECTION = true;
	private static final int DFT_MANIFEST_TYPE = 1;
	private static final boolean DFT_MANIFEST_INPUT = true;
	private static final boolean DFT_LOCK_REQUIRED = true;

	// Keywords
	private static final String KWD_RINV = "rinv";
	private static final String KWD_INSP = "insp";
	private static final String KWD_TRAI = "trai";
	private static final String KWD_PREI = "prei";
	private static final String KWD_MNFT = "mnft";
	private static final String KWD_MNFI = "mnfi";
	private static final String KWD_LCKR = "lckr";

	// Settings
	private boolean m_lockRequired;
	private boolean m_manifestInputRequired;
	private int m_manifestType;
	private boolean m_initialInspectionRequired;
	private boolean m_allowTrailerInspection;
	private int m_inspectionType;
	private boolean m_routeInventory;
	
	/**
	 * Not touched by setDefaults or initialize.
	 */
	private boolean m_active;
	
	public ModKeypad() {
		m_active = true;
		setDefaults();
	}
	
	public void setDefaults() {
		m_lockRequired = DFT_LOCK_REQUIRED;
		m_manifestInputRequired = DFT_MANIFEST_INPUT;
		m_manifestType = DFT_MANIFEST_TYPE;
		m_initialInspectionRequired = DFT_INITIAL_INSPECTION;
		m_allowTrailerInspection = DFT_ALLOW_TRAILER_INSPECTION;
		m_inspectionType = DFT_INSPECTION_TYPE;
		m_routeInventory = DFT_ROUTE_INVENTORY;
	}
	
	/**
	 * Resetting first means a keyword left out of the string restores its default instead of
	 * keeping an earlier value.
	 */
	public void initialize(String value) {
		setDefaults();
		
		if (!StrUtils.isEmpty(value)) {
			setLockRequired(StrUtils.getParseValue(value, KWD_LCKR, DFT_LOCK_REQUIRED));
			setInitialManifestRequired(StrUtils.getParseValue(value, KWD_MNFI, DFT_MANIFEST_INPUT));
			// setManifestType drops negative values, so for example mnft=-1 leaves the default 1.
			setManifestType(StrUtils.getParseValue(value, KWD_MNFT, DFT_MANIFEST_TYPE));
			setInitialInspectionRequired(StrUtils.getParseValue(value, KWD_PREI, DFT_INITIAL_INSPECTION));
			setAllowTrailerInspection(StrUtils.getParseValue(value, KWD_TRAI, DFT_ALLOW_TRAILER_INSPECTION));
			// setInspectionType stores any integer, not just INSPTYPE_FULL or INSPTYPE_MINI.
			setInspectionType(StrUtils.getParseValue(value, KWD_INSP, DFT_INSPECTION_TYPE));
			setRouteInventory(StrUtils.getParseValue(value, KWD_RINV, DFT_ROUTE_INVENTORY));
		}
	}
	
	/**
	 * Parameters are written in the same keyword order that initialize reads them.
	 */
	public String toInitString() {
		StringBuffer sb = new StringBuffer();
		sb.append("module=KEYPAD");
		
		StrUtils.appendParameter(sb, KWD_LCKR, isLockRequired());
		StrUtils.appendParameter(sb, KWD_MNFI, isInitialManifestRequired());
		StrUtils.appendParameter(sb, KWD_MNFT, getManifestType());
		StrUtils.appendParameter(sb, KWD_PREI, isInitialInspectionRequired());
		StrUtils.appendParameter(sb, KWD_TRAI, isAllowTrailerInspection());
		StrUtils.appendParameter(sb, KWD_INSP, getInspectionType());
		StrUtils.appendParameter(sb, KWD_RINV, isRouteInventory());
		
		return sb.toString();
	}

	/**
	 * Builds one line per setting with its keyword. Unlike ModAccessPoint, it has no try/catch, so
	 * an exception from ConfigUtils reaches the caller.
	 */
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		
		ConfigUtils.AddDiagString(ret, null, "Active", isActive()); 
		ConfigUtils.AddDiagString(ret, KWD_LCKR, "Lock required", isLockRequired());
		ConfigUtils.AddDiagString(ret, KWD_MNFI, "Manifest input", isInitialManifestRequired());
		ConfigUtils.AddDiagString(ret, KWD_MNFT, "Manifest type", getManifestType());
		ConfigUtils.AddDiagString(ret, KWD_PREI, "Initial inspection", isInitialInspectionRequired());
		ConfigUtils.AddDiagString(ret, KWD_TRAI, "Allow trailer", isAllowTrailerInspection());
		ConfigUtils.AddDiagString(ret, KWD_INSP, "Inspection type", getInspectionType());
		ConfigUtils.AddDiagString(ret, KWD_RINV, "Route inv. exists", isRouteInventory());
		
		return ret;
	}
	
	// iModuleConfig interface
	public boolean isActive() {
		return m_active;
	}
	
	public void setActive(boolean value) {
		m_active = value;
	}

	public boolean isLockRequired() {
		return m_lockRequired;
	}
	
	public void setLockRequired(boolean value) {
		m_lockRequired = value;
	}
	
	public boolean isInitialManifestRequired() {
		return m_manifestInputRequired;
	}
	
	public void setInitialManifestRequired(boolean value) {
		m_manifestInputRequired = value;
	}
	
	public int getManifestType() {
		return m_manifestType;
	}
	
	/**
	 * Negative values are ignored and the previous type stays; 0 is accepted.
	 */
	public void setManifestType(int value) {
		if (value >= 0)
			m_manifestType = value;
	}
	
	public boolean isInitialInspectionRequired() {
		return m_initialInspectionRequired;
	}
	
	public void setInitialInspectionRequired(boolean value) {
		m_initialInspectionRequired = value;
	}
	
	public boolean isAllowTrailerInspection() {
		return m_allowTrailerInspection;
	}
	
	public void setAllowTrailerInspection(boolean value) {
		m_allowTrailerInspection = value;
	}
	
	public int getInspectionType() {
		return m_inspectionType;
	}
	
	public void setInspectionType(int value) {
		m_inspectionType = value;
	}
	
	public boolean isRouteInventory() {
		return m_routeInventory;
	}
	
	/**
	 * Private, so route inventory can only be set through initialize.
	 */
	private void setRouteInventory(boolean value) {
		m_routeInventory = value;
	}

}
