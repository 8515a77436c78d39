/*
 * Records one login (date, driver ID, driver name and a list of module configuration strings) and
 * saves it to or loads it from the tpMobile.login text store. Each value is stored on its own line
 * beginning with a keyword, and each module string gets its own modcfg= line, so the list keeps
 * its order. load always starts from clear(), so any value missing from storage stays empty or
 * null.
 */
package com.BRADALOR.tpMobile.Shell;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

public class LoginData
{
    public          final static String   LOGIN_FILE  = "tpMobile.login";
    
	/**
	 * load matches these prefixes with startsWith; none is a prefix of another, so each line
	 * matches at most one.
	 */
	private static final String   KWD_DATE      = "date=";
    private static final String   KWD_DID       = "did=";
    private static final String   KWD_DNAME     = "dname=";
    private static final String   KWD_MODCFG    = "modcfg=";
    
    private DTDateTime            m_loginDate;
    private String                m_driverID;
    private String                m_driverName;
    /**
     * Created once by clear() and reused afterwards, so a reference from getModulesConfig stays
     * live and is emptied by clear.
     */
    private Vector<String>           m_modulesConfig;
    
    public LoginData()
    {
        clear();
    }

    /**
     * Copies the modules element by element, so later changes to the caller's vector don't reach
     * this object; a null list leaves it empty. ID and name are stored untrimmed.
     */
    public LoginData(DTDateTime loginDate, String driverID, String driverName, Vector<String> modules)
    {
        clear();
        
        m_loginDate = loginDate;
        
        m_driverID = driverID;
        m_driverName     = driverName;
        
        if (modules != null)
        {
            for (Enumeration<String> e = modules.elements(); e.hasMoreElements(); )
            {
                String text = e.nextElement();
                m_modulesConfig.addElement(text);
            }
        }
    }
    
    public void clear()
    {
        m_loginDate    = null;
        m_driverID     = "";
        m_driverName   = "";
        if (m_modulesConfig != null)
            m_modulesConfig.removeAllElements();
        else
            m_modulesConfig = new Vector<String>();
    }
    
    public DTDateTime getLoginDate()
    {
        return m_loginDate;
    }
    private void setLoginDate(DTDateTime loginDate)
    {
        m_loginDate = loginDate;
    }

    public String getDriverID()
    {
        return m_driverID;
    }
    /**
     * Only load calls these private setters, so values read from storage are trimmed.
     */
    private void setDriverID(String driverID)
    {
        m_driverID = driverID.trim();
    }

    public String getDriverName()
    {
        return m_driverName;
    }
    private void setDriverName(String driverName)
    {
        m_driverName = driverName.trim();
    }

    public Vector<String> getModulesConfig()
    {
        return m_modulesConfig;
    }
    
    public void load()
    {
        clear();
        
        Vector<String> lines = RecStoreUtils.readTextStorage(LOGIN_FILE);
        
        for (Enumeration<String> e = lines.elements(); e.hasMoreElements(); )
        {
            String text = e.nextElement();
            // The text after the prefix is the value; a repeated did= or dname= line overwrites
            // the earlier one, modcfg= lines accumulate, and other lines are ignored. The date is
            // parsed back from the toUniversalString text save wrote.
            if (text.startsWith(KWD_DATE))
                setLoginDate( new DTDateTime(StrUtils.right(text, text.length()-KWD_DATE.length())) );
            else if (text.startsWith(KWD_DID))
                setDriverID( StrUtils.right(text, text.length()-KWD_DID.length()) );
            else if (text.startsWith(KWD_DNAME))
                setDriverName( StrUtils.right(text, text.length()-KWD_DNAME.length()) );
            else if (text.startsWith(KWD_MODCFG))
                m_modulesConfig.addElement( StrUtils.right(text, text.length()-KWD_MODCFG.length()) );
        }
    }
    
    public void save()
    {
        Vector<String> lines = new Vector<String>();
        
        try
        {
            // A null date writes no date= line, so load leaves it null; ID and name lines are
            // written even when empty.
            if (getLoginDate() != null)
                lines.addElement( KWD_DATE + getLoginDate().toUniversalString() );
            lines.addElement( KWD_DID + getDriverID() );
            lines.addElement( KWD_DNAME + getDriverName() );
            
            for (Enumeration<String> e = m_modulesConfig.elements(); e.hasMoreElements(); )
            {
                String text = e.nextElement();
                lines.addElement(KWD_MODCFG + text);
            }
            
        }
        catch (Exception ex)
        {
        	SysLog.add(ex, "LoginData.save");
        }
        
        // Runs even after a logged exception, replacing the stored file with whatever lines were
        // built.
        RecStoreUtils.writeTextStorage(LOGIN_FILE, lines);
    }
    
    /**
     * Deletes only the store; existing objects keep their values.
     */
    public static void remove()
    {
        RecStoreUtils.deleteRecordstore(LOGIN_FILE);
    }

}
