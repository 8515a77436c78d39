/*
 * Holds two hour limits for SMS messages, one for read and one for unread, loaded from defaults or
 * from an init string and written back under the same keywords.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class ModSMS implements iModuleConfig {
    private int m_hoursRead;
    private int m_hoursUnread;
    
    private static final int DFT_HOURS_READ = 24;
    private static final int DFT_HOURS_UNREAD = 168;
    
    //Keywords
    private static final String KWD_HRED = "hred";
    private static final String KWD_HUNR = "hunr";
 
    /**
     * Neither setDefaults nor initialize touches this flag, so only setActive changes it.
     */
    private boolean m_active = true;
    
    public ModSMS() {        
        setDefaults();
    }
     
    public void setDefaults() {
        m_hoursRead   = DFT_HOURS_READ;
        m_hoursUnread = DFT_HOURS_UNREAD;
    }
    
    /**
     * Resets to 24 and 168 hours first, so an empty string keeps both defaults. The public setters
     * then store the parsed values without any range check.
     */
    public void initialize(final String initStr) {
        setDefaults();
        if(!StrUtils.isEmpty(initStr)) {
            setHoursRead(StrUtils.getParseValue(initStr, KWD_HRED, DFT_HOURS_READ));
            setHoursUnread(StrUtils.getParseValue(initStr, KWD_HUNR, DFT_HOURS_UNREAD));
        }
    }    
     
    public String toInitString() {
        final StringBuffer ret = new StringBuffer();
        ret.append("module=SMS");
        StrUtils.appendParameter(ret, KWD_HRED, getHoursRead());
        StrUtils.appendParameter(ret, KWD_HUNR, getHoursUnread());
        return ret.toString();
    }
    
    /**
     * If building the list throws, the exception is logged through SysLog and the entries already
     * added are still returned.
     */
    public Vector<String> getDiagStrings() {
        final Vector<String> ret = new Vector<String>();
        try {        
            ConfigUtils.AddDiagString(ret, null  , "Active", isActive());
            ConfigUtils.AddDiagString(ret, KWD_HRED, "Hours 4 read messages", getHoursRead());
            ConfigUtils.AddDiagString(ret, KWD_HUNR, "Hours 4 unread messages", getHoursUnread());
        } 
        catch(final Exception ex) {
            SysLog.add(ex, "SMS." + "getDiagStrings");
        }       
        return ret;
    }
    
    public boolean isActive() {
          return m_active;
    }

    public void setActive(final boolean value) {
        m_active = value;
    }
     
    public int getHoursRead() { 
        return m_hoursRead; 
    } 
    
    public void setHoursRead(final int value) {
        m_hoursRead = value; 
    }
    
    public int getHoursUnread() { 
        return m_hoursUnread; 
    } 
    
    public void setHoursUnread(final int value) {
        m_hoursUnread = value; 
    }
}
