/*
 * Collects the RouteNumber entries from a lookup, along with a status of no matches, ok or too
 * many. addRouteNumber() drops nulls and entries whose route number text is empty. elementAt()
 * returns null for an index out of range instead of throwing.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;

import java.util.Enumeration;
import java.util.Vector;

public class RetrievedRouteNumbers {
    public static final int STT_NO_MATCHES = 0;
    public static final int STT_OK = 1;
    public static final int STT_TOO_MANY = 2;
    private static final int MAX_STATUS = 2;

    private Vector<RouteNumber> m_routeNumbers;
    private int m_status;

    public RetrievedRouteNumbers() {
        m_routeNumbers = new Vector<RouteNumber>();
        // A new instance reports no matches until setStatus() is called.
        m_status = STT_NO_MATCHES;
    }

    public int size() {
        return m_routeNumbers.size();
    }

    public RouteNumber elementAt(int index) {
        RouteNumber ret = null;
        if (0 <= index && index < m_routeNumbers.size())
            ret = m_routeNumbers.elementAt(index);
        return ret;
    }

    public Enumeration<RouteNumber> elements() {
        return m_routeNumbers.elements();
    }

    public void addRouteNumber(RouteNumber routeNumber) {
        if (routeNumber != null && StrUtils.hasContent(routeNumber.getRouteNumber()))
            m_routeNumbers.addElement(routeNumber);
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int value) {
        // Values outside 0..MAX_STATUS are bounded into that range, so an unknown code such as 5
        // cannot be stored.
        m_status = GenUtils.boundInt(value, STT_NO_MATCHES, MAX_STATUS);
    }

}
