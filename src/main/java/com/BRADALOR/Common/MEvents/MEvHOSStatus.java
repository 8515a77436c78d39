/*
 * Carries a status event (type 37, symbol "HST") for a driver. It holds a duty status, a rule ID
 * and name, and a set of integer counters plus one date-time, all kept as plain fields. Values
 * come either from the full constructor or from fromString, which parses a key=value body.
 * toString writes the same keys back through Params after the base event text, so the two methods
 * must list matching keys. Every constructor first runs the two-argument one, which sets the event
 * type and resets all fields before any value is assigned.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

public class MEvHOSStatus extends MobileEvent
{
	private int m_dutyStatus;
	private int m_ruleID;
	private String m_ruleName;
        
	private int m_tof;
	private int m_tsl;
	private int m_tdr;
        
	private int m_ton;
	private DTDateTime m_rst34;
	private int m_dutyt;
	private int m_dutyw;
	private int m_rdrv;

	/**
	 * Sets the event type and the defaults. The rule ID starts at -1 and m_rst34 at null, so
	 * callers of getReset34 must allow for null.
	 */
	public MEvHOSStatus(DTDateTime dt, String driverID)
	{
		super(dt, driverID);
		setEventType(37);
		m_dutyStatus = 0;
		m_ruleID = -1;
		m_ruleName = "";
                
		m_tof  = 0;
		m_tsl = 0;
		m_tdr = 0;
                
		m_ton  = 0;
		m_rst34 = null;
		m_dutyt = 0;
		m_dutyw = 0;
		m_rdrv = 0;
	}

	public MEvHOSStatus(DTDateTime dt, String driverID, 
		int ds,
		int ruid,
		String rnam,
                
	    int tof,
	    int tsl,
            int drv,
            
		int ton,
		DTDateTime rst34,
		int dutyt,
		int dutyw,
		int rdrv)
	{
		// Stores ds directly, whereas fromString routes the duty status through
		// DutyStatus.validDutyStatus, so only parsed values are normalized.
		this(dt, driverID);
		m_dutyStatus = ds;
		m_ruleID = ruid;
		m_ruleName = rnam;
		m_tof = tof;
                m_tsl = tsl;
		m_tdr = drv;
		m_ton = ton;
		m_rst34 = rst34;
		m_dutyt = dutyt;
		m_dutyw = dutyw;
		m_rdrv = rdrv;
		
	}

	public MEvHOSStatus(DTDateTime dt, String body, byte syntaxVsn)
	{
		// The driver ID starts empty, and the body then overwrites every field, since fromString
		// calls a setter for each one.
		this(dt, "");
		fromString(body);
	}

	public String getEventSymbol()
	{
		return "HST";
	}
	
	public String toString()
	{
		Params par = new Params();
		par.add("ds", getDutyStatus());
		par.add("ruid", getRuleID());
                
		par.add("rnam", getRuleName());
                
                par.add("tof", getTotOff());
                par.add("tsl", getTotSl());
		par.add("tdr", getTotDrv());
		
                par.add("ton", getTotOn());
		par.add("rst34", getReset34());
		
		par.add("dutyt", getShortOnDutyLeft());
		par.add("dutyw", getLongOnDutyLeft());
		
                par.add("rdrv", getDriveLeft());
		
                // The base text comes first, joined by ';' to the Params text. fromString reads
                // keys from the whole string, so these keys must match the names it looks for.
                return super.toString() + ";" + par.toString();
	}
	
	public void fromString(String sStr)
	{
		super.fromString(sStr);
		
		// Each fallback here equals the constructor default: 0 for counters, -1 for the rule ID,
		// "" for the name and null for rst34.
		setDutyStatus(StrUtils.getParseValue(sStr, "ds", 0));
		setRuleID(StrUtils.getParseValue(sStr, "ruid", -1));
		
		setRuleName(StrUtils.getParseValue(sStr, "rnam", ""));
                
                setTotOff(StrUtils.getParseValue(sStr, "tof", 0));
                setTotSl(StrUtils.getParseValue(sStr, "tsl", 0));
		setTotDrv(StrUtils.getParseValue(sStr, "tdr", 0));
		
                setTotOn(StrUtils.getParseValue(sStr, "ton", 0));
		setReset34(DTUtils.getParseValue(sStr, "rst34", null));
		
		setShortOnDutyLeft(StrUtils.getParseValue(sStr, "dutyt", 0));
		setLongOnDutyLeft(StrUtils.getParseValue(sStr, "dutyw", 0));
		
                setDriveLeft(StrUtils.getParseValue(sStr, "rdrv", 0));
	}
	
	public String toFullString()
	{
		StringBuffer sb = new StringBuffer(super.toFullString());
                
		sb.append(";");
		sb.append(toString());
                
		return sb.toString();
	}

	public int getDutyStatus()
        { 
            return m_dutyStatus; 
        }
        
	/**
	 * Private, so only fromString passes through this validation.
	 */
	private void setDutyStatus(int value) 
	{ 
		m_dutyStatus = DutyStatus.validDutyStatus(value); 
	}
	
	public int getRuleID()
	{ 
		return m_ruleID; 
	}
	public void setRuleID(int value) 
	{ 
		m_ruleID = value; 
	}
	
	public String getRuleName()
	{ 
		return m_ruleName; 
	}
	public void setRuleName(String value) 
	{ 
		m_ruleName = value; 
	}

	public int getTotOff()
	{	
            return m_tof; 
        }
	public void setTotOff(int value) 
	{ 
		m_tof = value; 
	}

	public int getTotSl()
	{ 
            return m_tsl; 
        }	
	public void setTotSl(int value) 
	{ 
            m_tsl = value; 
        }

	public int getTotDrv()
	{ 
            return m_tdr; 
        }	
	public void setTotDrv(int value) 
	{ 
            m_tdr = value; 
        }

	
	public int getTotOn()
	{ 
		return m_ton; 
	}
	public void setTotOn(int value) 
	{ 
		m_ton = value; 
	}

	public DTDateTime getReset34()
	{
            return m_rst34; 
        }
	public void setReset34(DTDateTime value) 
	{ 
            m_rst34 = value; 
        }
	
	public int getShortOnDutyLeft()
	{ 
            return m_dutyt; 
        }
	public void setShortOnDutyLeft(int value) 
	{ 
            m_dutyt = value; 
        }

	public int getLongOnDutyLeft()
	{ 
            return m_dutyw; 
        }
	public void setLongOnDutyLeft(int value) 
	{ 
            m_dutyw = value; 
        }
	
	public int getDriveLeft()
	{ 
            return m_rdrv; 
        }
	public void setDriveLeft(int value) 
	{ 
            m_rdrv = value; 
        }
}
