/*
 * Collects the Trailer objects from a lookup, along with a status of no matches, ok or too many.
 * addTrailer() skips nulls but does not check a trailer's contents. elementAt() returns null for
 * an index out of range.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Lib.GenUtils;

import java.util.Enumeration;
import java.util.Vector;

public class RetrievedTrailers {
    public static final int STT_NO_MATCHES = 0;
    public static final int STT_OK = 1;
    public static final int STT_TOO_MANY = 2;
    private static final int MAX_STATUS = 2;

    /**
     * These fields are package-private, so classes in the same package can change them without
     * going through setStatus().
     */
    Vector<Trailer> m_trailers;
    int m_status;

    public RetrievedTrailers() {
        m_trailers = new Vector<>();
        m_status = STT_NO_MATCHES;
    }

    public int size() {
        return m_trailers.size();
    }

    public Trailer elementAt(int index) {
        Trailer ret = null;
        if (0 <= index && index < m_trailers.size())
            ret = m_trailers.elementAt(index);
        return ret;
    }

    public Enumeration<Trailer> elements() {
        return m_trailers.elements();
    }

    public void addTrailer(Trailer trailer) {
        if (trailer != null)
            m_trailers.addElement(trailer);
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int value) {
        // Keeps the status within STT_NO_MATCHES..MAX_STATUS.
        m_status = GenUtils.boundInt(value, STT_NO_MATCHES, MAX_STATUS);
    }


}
