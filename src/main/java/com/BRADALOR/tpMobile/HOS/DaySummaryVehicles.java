/*
 * Keeps an ordered list of distinct vehicle identifiers for a day summary and formats them as a
 * comma-separated string. Entries are trimmed, and blank or case-insensitive duplicates are not
 * added. Tractor entries are device addresses, turned into names through Fleet only when the list
 * is formatted. Trailer entries are printed as stored.
 */
package com.BRADALOR.tpMobile.HOS;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class DaySummaryVehicles
{
    private Vector<String> m_names;
    private boolean m_tractors;

    public DaySummaryVehicles( boolean tractors )
    {
        m_names = new Vector<String>();
        m_tractors = tractors;
    }

    public boolean exists( String name )
    {
        boolean ret = false;
        try
        {
            Enumeration<String> e = m_names.elements();
            // A null name throws on trim; the exception is logged and the result stays false.
            String s = name.trim();
            while( e.hasMoreElements() )
            {
                String el = e.nextElement();
                if ( el.equalsIgnoreCase(s) )
                {
                    ret = true;
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            SysLog.add(ex, "SummaryVehicles exists");
        }
        return ret;
    }

    public void add( String name )
    {
        try
        {
            String s = name.trim();
            // Checking exists first keeps the list free of case-insensitive duplicates.
            if ( s.length() > 0 && !exists(s) )
            {
                m_names.addElement(s);
            }
        }
        catch(Exception e)
        {
            SysLog.add(e, "SummaryVehicles add");
        }
    }

    public void remove( String name )
    {
        try
        {
            String s = name.trim();
            // removeElement matches exactly, case included, and removes only the first match; an
            // absent name changes nothing.
            m_names.removeElement(s);
        }
        catch(Exception e)
        {
            SysLog.add(e, "SummaryVehicles remove");
        }
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration<String> e = m_names.elements();
        while( e.hasMoreElements() )
        {
            String el = e.nextElement();
            if ( sb.length() != 0 )
                sb.append( ", " );
            if ( m_tractors )
            {
                String tractorName = Fleet.getInstance().getTractorName( el );
                sb.append(tractorName);
            }
            else
            {
                sb.append(el);
            }
        }
        return sb.toString();
    }
}
