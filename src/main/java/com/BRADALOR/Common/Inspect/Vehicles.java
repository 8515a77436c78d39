package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Describes all the vehicles this driver is assigned today.
 */
public class Vehicles {

    // Singleton related private variables and functions.
    private static Vehicles m_instance = null;

    private Vector<Trailer> m_trailers;            // Trailers assigned to us.
    private boolean m_preInspectionDone;        // Is the pre-inspection done?
    private boolean m_postInspectionDone;       // Is the post-inspection done?
    private DTDateTime m_lastOdometerEventDate = null;     // Date/time of the last odometer event created by us.
    private boolean m_manualMode;                   // Is the mobile running in manual mode or automated mode?
    private Vector<String> m_prevInspectionsViewed;// In manual mode, list of prev. inspections viewed.
    private boolean m_dirty;                        // True if we need to save this to the file system.
    private DTDateTime m_lastInspectionStart = null;  // When did we start the last inspection?

    private Vehicles() {
        m_manualMode = false;
        m_lastInspectionStart = null;
        clear();
    }

    /**
     * @return Singleton instance of this store.
     */
    public synchronized static Vehicles getInstance() {
        if (m_instance == null) {
            m_instance = new Vehicles();
        }
        return m_instance;
    }
    //----------------------------------------------end of singleton code-----------------------------

    //==============================================================================================

    /**
     * Clears anything that was set before;
     */
    public void clear() {
        m_trailers = new Vector<>();
        m_preInspectionDone = false;
        // Post starts as done, so with no trailers hasPendingInspections() is false until
        // something sets post to not done.
        m_postInspectionDone = true;
        m_lastOdometerEventDate = null;
        // Resets manual mode and the viewed list, but not the dirty flag or the last inspection
        // start.
        m_manualMode = false;

        // Start a new list of prev. inspections viewed.
        m_prevInspectionsViewed = new Vector<>();
    }

    /**
     * @return True if an insp. still needs to be done. False if not and we can move on.
     */
    public boolean hasPendingInspections() {
        // Any assigned trailer counts as pending, whatever the state of the pre and post flags.
        return !m_postInspectionDone || m_trailers.size() > 0;
    }

    //==============================================================================================

    /**
     * @return Converts this object and all its children in a string.
     * @see #fromString(String)
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Starts with ';' so every key, pre included, is preceded by the separator that
        // fromString() looks for.
        sb.append(";pre="); sb.append(isPreInspectionDone() ? 1 : 0);
        sb.append(";post="); sb.append(isPostInspectionDone() ? 1 : 0);
        // Trailers hold ',' and '#' but no ';', so the whole list stays one value for "trl=".
        sb.append(";trl="); sb.append(getTrailersAsString());
        // The dirty flag, odometer date, viewed list and inspection start are not saved.
        sb.append(";man="); sb.append(!isManualMode() ? 0 : 1);
        return sb.toString();
    }

    //==============================================================================================

    /**
     * Loads the contents of this object from a string.
     * @param sStr String with previous values of this object.
     * @see #toString()
     */
    public void fromString(String sStr) {
        try {
            // A missing or non-"1" value reads as false, including for post, which clear() sets to
            // true.
            setPreInspectionDone(StrUtils.getValueStartingWith(sStr, "pre=", ";", "0").equals("1"));
            setPostInspectionDone(StrUtils.getValueStartingWith(sStr, "post=", ";", "0").equals("1"));
            // Trailers are replaced by this call and the object is marked dirty even if nothing
            // changed.
            setTrailersFromString(StrUtils.getValueStartingWith(sStr, "trl=", ";", ""));
            setManualMode(StrUtils.getValueStartingWith(sStr, "man=", ";", "0").equals("1"));
        }
        catch(Exception e) {
            SysLog.add(e, "V.fromString()");
        }
    }

    //==============================================================================================

    /**
     * Returns diagnostic information about this object.
     */
    public Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();
        try {
            ret.addElement("Trailers: " + getTrailersAsString());
            ret.addElement("Insp. PRE: "    + String.valueOf(isPreInspectionDone()) + ", POST: " + String.valueOf(isPostInspectionDone()));
            ret.addElement("Manual mode: " + StrUtils.bToYesNo(isManualMode()));
            ret.addElement("Odom. evt created: " + StrUtils.bToYesNo(isOdometerEventCreated()));
            if (m_lastOdometerEventDate != null) {
                ret.addElement("Last odom. evt: " + m_lastOdometerEventDate.toUniversalString());
            }
            ret.addElement("Prev. insp: " + getPrevInspectionsViewed());
        }
        catch(Exception e) {
            SysLog.add(e, "V.getDiagStrings");
        }
        return ret;
    }

    //==============================================================================================

    /**
     * Adds a previous inspection viewed to the list of many.
     * @param vehicleId ID associated with the previous inspection.
     */
    public void addPrevInspectionViewed(String vehicleId) {
        String v = StrUtils.notNullStr(vehicleId).trim();
        if (StrUtils.hasContent(v)) {
            // isPrevInspectionViewed() always returns false, so this check lets duplicates in.
            if (!isPrevInspectionViewed(v)) {
                m_prevInspectionsViewed.addElement(v);
            }
        }
    }

    /**
     * Removes the given previous inspection vehicle ID from the list, if found.
     * @param vehicleId Vehicle ID of a vehicle to look for.
     */
    public void removePrevInspectionViewed(String vehicleId) {
        String v = StrUtils.notNullStr(vehicleId).trim();
        if (StrUtils.hasContent(v)) {
            Enumeration<String> e = m_prevInspectionsViewed.elements();
            while (e.hasMoreElements()) {
                String vName = e.nextElement();
                // Matching ignores case and only the first match is removed.
                if (v.equalsIgnoreCase(vName)) {
                    // Safe to change the Vector here only because the loop breaks right after the
                    // removal.
                    m_prevInspectionsViewed.removeElement(vName);
                    break;
                }
            }
        }
    }

    /**
     * @return Always false.
     * @param vehicleId Vehicle ID of a vehicle to look for.
     */
    public boolean isPrevInspectionViewed(String vehicleId) {
        return false;
    }

    //==============================================================================================

    /**
     * @return List of prev. insp. viewed in manual mode. Returns a ,-separated list.
     */
    public String getPrevInspectionsViewed() {
        return StrUtils.merge(m_prevInspectionsViewed, ",");
    }

    //==============================================================================================

    /**
     * Adds the given trailer to the list of assigned trailers.
     * @param trailer Trailer to add.
     */
    public void addTrailer(Trailer trailer) {
        if (trailer != null) {
            if (StrUtils.hasContent(trailer.getName())) {
                // Trailer names are unique, ignoring case; a duplicate name is dropped without a
                // message.
                if (!hasTrailer(trailer.getName())) {
                    m_trailers.addElement(trailer);
                    setDirty(true);
                }
            }
        }
    }
    /**
     * Removes the given trailer name from the list of assigned trailers.
     * @param name Name of the trailer to remove. Not case-sensitive.
     */
    public void removeTrailer(String name) {
        Enumeration<Trailer> e = m_trailers.elements();
        while(e.hasMoreElements()) {
            Trailer trailer = e.nextElement();
            // A null name matches nothing, so nothing is removed.
            if (trailer.getName().equalsIgnoreCase(name)) {
                m_trailers.removeElement(trailer);
                setDirty(true);
                break;
            }
        }
    }

    /**
     * Starts the inspections over, as MobileAPI's insprestart asks: mode 1 (all) or 2 (tractor)
     * makes the tractor's pre-trip due again, mode 1 or 3 (trailers) removes the trailers
     * (MobileAPIConstant.INSP_RESTART_MODE_*).
     */
    public void restartInspections(int mode) {
        if (mode == 1 || mode == 2) {
            setPreInspectionDone(false);
            setPostInspectionDone(true);
        }
        if (mode == 1 || mode == 3)
            removeAllTrailers();
    }

    /**
     * Removes all trailers from the list.
     */
    public void removeAllTrailers() {
        m_trailers.removeAllElements();
        setDirty(true);
    }

    /**
     * Checks if the name of the trailer passed in is found in the list of assigned trailers.
     * @param name Name of the trailer to look for. Not case-sensitive.
     * @return True if the given trailer name is in the list and false if not.
     */
    public boolean hasTrailer(String name) {
        boolean has = false;
        Enumeration<Trailer> e = m_trailers.elements();
        while(e.hasMoreElements()) {
            Trailer trailer = e.nextElement();
            if (trailer.getName().equalsIgnoreCase(name)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * @return Number of assigned trailers.
     */
    public int getTrailersCount() {
        return m_trailers.size();
    }

    /**
     * @return List of assigned trailers.
     */
    public Enumeration<Trailer> getTrailers() { return m_trailers.elements(); }

    /**
     * @return List of assigned trailers as a string.
     */
    public String getTrailersAsString() {
        StringBuffer sb = new StringBuffer();
        Enumeration<Trailer> e = m_trailers.elements();
        while(e.hasMoreElements()) {
            Trailer trailer = e.nextElement();
            if (sb.length() > 0){
                sb.append(",");
            }
            sb.append(trailer.toString());
        }
        return sb.toString();
    }

    /**
     * Saves the list of trailers from a string, in which trailers are separated
     * with a , (comma).
     */
    private void setTrailersFromString(String trailers) {
        m_trailers.removeAllElements();
        String[] tokens = StrUtils.split(trailers, ',');
        for(int i = 0; i < tokens.length; i++) {
            Trailer trailer = new Trailer();
            // Entries that fail to parse, or repeat a name, are skipped.
            if (trailer.fromString(tokens[i])) {
                addTrailer(trailer);
            }
        }
        setDirty(true);
    }

    /**
     * @return Name of the last trailer assigned.
     */
    public String getLastTrailerName() {
        String ret = "";
        if (m_trailers.size() > 0) {
            ret = m_trailers.lastElement().getName();
        }
        return ret;
    }

    /**
     * @return Last trailer assigned.
     */
    public Trailer getLastTrailer() {
        // Throws NoSuchElementException when there are no trailers; getLastTrailerName() returns
        // "" in that case.
        return m_trailers.lastElement();
    }

    //==============================================================================================

    /**
     * @return True if this set of values needs to be saved to the file system.
     */
    public boolean isDirty() { return m_dirty; }

    /**
     * Saves if this set of values needs to be saved to the file system.
     */
    public void setDirty(boolean value) { m_dirty = value; }

    /**
     * Saves whether the pre-inspection has been done.
     */
    public void setPreInspectionDone(boolean value) {
        m_preInspectionDone = value;
        setDirty(true);
    }

    /**
     * @return True if the pre-inspection is done and false if not.
     */
    public boolean isPreInspectionDone() {
        return m_preInspectionDone;
    }

    /**
     * @return True if the post-inspection is done and false if not.
     */
    public boolean isPostInspectionDone() {
        return m_postInspectionDone;
    }
    /**
     * Saves whether the post-inspection has been done.
     */
    public void setPostInspectionDone(boolean value) {
        m_postInspectionDone = value;
        setDirty(true);
    }

    /**
     * @return True if an odometer event date has been recorded and false if not.
     */
    public boolean isOdometerEventCreated() {
        return m_lastOdometerEventDate != null;
    }

    /**
     * @return Date/time of the last odometer event created by the mobile for this driver.
     */
    public DTDateTime getLastOdometerEventDate() {
        return m_lastOdometerEventDate;
    }

    /**
     * Saves the date/time of the last odometer event.
     */
    synchronized public void setLastOdometerEventDate(DTDateTime dt) {
        // Null clears the record, so isOdometerEventCreated() then returns false.
        m_lastOdometerEventDate = dt;
        setDirty(true);
    }

    /**
     * Sets whether we've been put into manual mode.
     */
    public void setManualMode(boolean value) { m_manualMode = value; }

    /**
     * @return True if we're in Manual Mode.
     */
    public boolean isManualMode() { return m_manualMode; }

    /**
     * Sets the date/time of the last inspection.
     */
    public void setLastInspectionStart(DTDateTime timestamp) {
        m_lastInspectionStart = timestamp;
    }

    /**
     * @return  Date/time of the last inspection.
     */
    public DTDateTime getLastInspectionStart() {
        return m_lastInspectionStart;
    }
}
