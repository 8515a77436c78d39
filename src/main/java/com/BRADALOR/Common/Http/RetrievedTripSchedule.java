/*
 * Pairs the text lines of a trip schedule with an HttpTPMResults. Both start as new empty objects;
 * setLines() replaces the list reference instead of copying it.
 */
package com.BRADALOR.Common.Http;

import java.util.Vector;

public class RetrievedTripSchedule {
    private Vector<String> m_lines = null;
    private HttpTPMResults m_results;

    public RetrievedTripSchedule() {
        m_lines = new Vector<>();
        m_results = new HttpTPMResults();
    }

    public Vector<String> getLines() {
        return m_lines;
    }

    public void setLines(Vector<String> value) {
        m_lines = value;
    }

    public HttpTPMResults getResults() {
        return m_results;
    }
}
