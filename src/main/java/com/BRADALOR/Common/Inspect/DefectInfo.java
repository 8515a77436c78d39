/*
 * Describes one defect type: its display label, a jurisdiction code, and whether it is the "other"
 * entry. The two-argument constructor behaves like passing false for other.
 */
package com.BRADALOR.Common.Inspect;

public class DefectInfo
{
    private String  m_label;
    private int     m_jurisdictionCode;
    private boolean m_other;

    // - constructor with no "other" parameter, false by default
    public DefectInfo(String label, int jurisdictionCode)
    {
        this.m_label = label;
        this.m_jurisdictionCode = jurisdictionCode;
        this.m_other = false;
    }

    // constructor
    public DefectInfo(String label, int jurisdictionCode, boolean other)
    {
        this.m_label = label;
        this.m_jurisdictionCode = jurisdictionCode;
        this.m_other = other;
    }

    public String getLabel()
    {
        return m_label;
    }

    public int getJurisdictionCode()
    {
        return m_jurisdictionCode;
    }

    /**
     * True only when the three-argument constructor was given true.
     */
    public boolean isOther()
    {
        return m_other;
    }
}
