package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A simple class that represents a previous inspection.
 */
public class PreviousInspection {
    private DTDateTime m_inspDate;
    private boolean m_isPretrip;
    private String m_driverName;
    private Vector<DefectRepair> m_defectRepairs;
    private String m_notes;

    /**
     * C'tor.
     */
    public PreviousInspection() {
        clear();
    }

    //==============================================================================================

    /**
     * Cleans up this object.
     */
    private void clear() {
        m_defectRepairs = new Vector<DefectRepair>();
    }

    //==============================================================================================

    /**
     * Loads the object from a string.
     *
     * @param line String to load from.
     */
    public void fromString(String line) {
        // Reset first so a second load does not append defects to those of the previous line.
        clear();

        // A missing or unparseable date leaves the inspection date null, so callers of
        // getInspDate() must allow for null.
        setInspDate(DTUtils.getParseValue(line, "date", (DTDateTime)null));
        setDriverName(StrUtils.getParseValue(line, "driver", ""));
        // A missing type defaults to 1, so an inspection counts as pretrip unless the line carries
        // a type other than 1.
        setIsPretrip(StrUtils.getParseValue(line, "type", 1) == 1);
        setNotes(StrUtils.getParseValue(line, "notes", ""));

        // Defects are read per semicolon token, so every token holding a def value becomes its own
        // DefectRepair, in line order.
        String[] tokens = StrUtils.split(line, ';');
        for(int i = 0; i < tokens.length; i++) {
            String def = StrUtils.getParseValue(tokens[i], "def", "");
            // Tokens without a def value, or with an empty one, add nothing; a line with no
            // defects leaves an empty list, never null.
            if (StrUtils.hasContent(def)) {
                DefectRepair defect = new DefectRepair();
                defect.setFromString(def);
                m_defectRepairs.addElement(defect);
            }
        }
    }

    //==============================================================================================

    /**
     * Returns number of outstanding defects found in this inspection.
     */
    public int numberOfOutstandingDefects() {
        int ret = 0;
        // The list is created in the constructor and in every load, so an empty list gives 0 here.
        if (m_defectRepairs != null) {
            Enumeration<DefectRepair> e = m_defectRepairs.elements();
            while(e.hasMoreElements()) {
                DefectRepair defectRepair = e.nextElement();
                if (!defectRepair.isRepaired()) {
                    ret++;
                }
            }
        }
        return ret;
    }

    //==============================================================================================

    /**
     * @return Name of the driver who conducted this inspection.
     */
    public String getDriverName() { return m_driverName; }

    /**
     * Saves name of the driver.
     */
    private void setDriverName(String value) {
        m_driverName = StrUtils.notNullStr(value);
    }

    /**
     * @return True if this is pretrip inspection, false if it's a post-trip.
     */
    public boolean isPretrip() { return m_isPretrip; }

    /**
     * Saves if this inspection is pretrip or not (in which case, post-trip).
     */
    private void setIsPretrip(boolean value) { m_isPretrip = value; }

    /**
     * @return Date when this inspection was conducted.
     */
    public DTDateTime getInspDate() { return m_inspDate; }

    /**
     * Saves the inspection date.
     */
    private void setInspDate(DTDateTime value) { m_inspDate = value; }

    /**
     * @return A collection of defects found during this inspection.
     */
    public Vector<DefectRepair> getDefectRepairs() { return m_defectRepairs; }

    /**
     * @return Notes entered by the driver during this inspection.
     */
    public String getNotes() { return m_notes; }

    /**
     * Saves notes entered during this inspection.
     */
    private void setNotes(String value) {
        m_notes = StrUtils.notNullStr(value);
    }
}
