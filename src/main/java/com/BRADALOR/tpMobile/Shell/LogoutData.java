/*
 * Records one logout (date, driver ID and driver name) and saves it to or loads it from the
 * tpMobile.logout text store, one keyword-prefixed line per value. load starts from clear(), so
 * values missing from storage stay empty or null.
 */
package com.BRADALOR.tpMobile.Shell;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

public class LogoutData
{
    public          final static String   LOGOUT_FILE  = "tpMobile.logout";
    
	private static final String   KWD_DATE      = "date=";
    private static final String   KWD_DID       = "did=";
    private static final String   KWD_DNAME     = "dname=";
    
    private DTDateTime            m_logoutDate;
    private String                m_driverID;
    private String                m_driverName;
    
    public LogoutData()
    {
        clear();
    }
    
    /**
     * ID and name are stored as given, without the trim load applies.
     */
    public LogoutData(DTDateTime logoutDate, String driverID, String driverName)
    {
        clear();
        
        m_logoutDate = logoutDate;
        
        m_driverID = driverID;
        m_driverName     = driverName;
    }
    
    /**
     * Copies only ID and name from loginData; its date and module list are not carried over, and a
     * null loginData throws.
     */
    public LogoutData(DTDateTime logoutDate, LoginData loginData)
    {
        clear();
        
        m_logoutDate = logoutDate;
        
        m_driverID = loginData.getDriverID();
        m_driverName     = loginData.getDriverName();
    }
    
    public void clear()
    {
        m_logoutDate    = null;
        m_driverID     = "";
        m_driverName   = "";
    }
    
    public DTDateTime getLogoutDate()
    {
        return m_logoutDate;
    }
    private void setLogoutDate(DTDateTime logoutDate)
    {
        m_logoutDate = logoutDate;
    }

    public String getDriverID()
    {
        return m_driverID;
    }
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

    public void load()
    {
        clear();
        
        Vector<String> lines = RecStoreUtils.readTextStorage(LOGOUT_FILE);
        
        for (Enumeration<String> e = lines.elements(); e.hasMoreElements(); )
        {
            String text = e.nextElement();
            // The text after the prefix is the value; a repeated key overwrites the earlier one
            // and other lines are ignored. The date is parsed from the toUniversalString text save
            // wrote.
            if (text.startsWith(KWD_DATE))
                setLogoutDate( new DTDateTime(StrUtils.right(text, text.length()-KWD_DATE.length())) );
            else if (text.startsWith(KWD_DID))
                setDriverID( StrUtils.right(text, text.length()-KWD_DID.length()) );
            else if (text.startsWith(KWD_DNAME))
                setDriverName( StrUtils.right(text, text.length()-KWD_DNAME.length()) );
        }
    }
    
    public void save()
    {
        Vector<String> lines = new Vector<String>();
        
        try
        {
            // A null date writes no date= line; ID and name lines are written even when empty.
            if (getLogoutDate() != null)
                lines.addElement( KWD_DATE + getLogoutDate().toUniversalString() );
            lines.addElement( KWD_DID + getDriverID() );
            lines.addElement( KWD_DNAME + getDriverName() );
            
        }
        catch (Exception ex)
        {
        	SysLog.add(ex, "LogoutData.save");
        }
        // Runs even after a logged exception, replacing the stored file with whatever lines were
        // built.
        RecStoreUtils.writeTextStorage(LOGOUT_FILE, lines);
    }

    public static void remove()
    {
        RecStoreUtils.deleteRecordstore(LOGOUT_FILE);
    }

}
