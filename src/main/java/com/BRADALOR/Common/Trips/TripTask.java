/*
 * Holds one trip task: ids, route, sequence number, label, planned and actual start and end times,
 * form id, two completion codes, an optional geo location and a list of numbered detail values. It
 * converts the task to and from one semicolon-separated key=value line, where fromString clears
 * all state before parsing the keys that toString writes. Detail values are id/text pairs kept in
 * insertion order, and addValue is the single path that stores them, replacing the text of an
 * existing id or appending a new pair. A detail text may hold several entries joined by '!', which
 * the multi-value methods split, edit and rejoin before storing them back through addValue.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class TripTask implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Codes kept in m_howCompleted; setHowCompleted accepts only 0 through CMPL_LASTINDEX and
     * turns anything else into 0.
     */
    public static final int CMPL_NOT_COMPLETED = 0;
    public static final int CMPL_MANUALLY = 1;
    public static final int CMPL_AUTOMATICALLY = 2;
    public static final int CMPL_MANUAL_OVERRIDE = 3;
    private static final int CMPL_LASTINDEX = 3;

    /**
     * Codes kept in m_complMethod; setComplMethod accepts only 0 through CMET_LAST and turns
     * anything else into CMET_NONE.
     */
    public static final int CMET_NONE = 0;
    public static final int CMET_INSPECT_VEHICLE = 1;
    public static final int CMET_INSPECT_TRAILER = 2;
    public static final int CMET_GEO_LOCATION = 3;
    public static final int CMET_AUTO_TIMESTAMP = 4;
    public static final int CMET_MANUAL_TIMESTAMP = 5;
    private static final int CMET_LAST = 5;

    private int m_ID; // -1 for invalid
    private int m_routeID;
    private long m_sequenceNumber;

    private String m_label;
    private DTDateTime m_plannedStart;
    private DTDateTime m_actualStart;
    private DTDateTime m_plannedEnd;
    private DTDateTime m_actualEnd;
    private int m_formID;
    private int m_complMethod;
    private int m_howCompleted;
    private GeoLocation m_geoLocation = null; // LatLon,radius | (LatLon,LatLon)

    /**
     * One detail entry. Being a non-static inner class, each instance is bound to its enclosing
     * TripTask.
     */
    private class OneValue implements Serializable {
        private static final long serialVersionUID = 1L;

        private int m_id;
        private String m_value;

        public OneValue(int id, String value) {
            m_id = id;
            m_value = value;
        }

        public int getID() {
            return m_id;
        }

        public void setId(int value) {
            m_id = value;
        }

        public String getValue() {
            return m_value;
        }

        public void setValue(String value) {
            m_value = value;
        }
    }

    private Vector<OneValue> m_values; // id, value ( multi-values are "value1!value2!value3" )

    /**
     * Constructor
     *
     */
    public TripTask() {
        clear();
    }

    /**
     * Clears all data members.
     *
     */
    public void clear() {
        // Resets every field except m_sequenceNumber, which keeps its last value until it is set
        // again.
        m_ID = -1;
        m_routeID = -1;
        m_label = "";
        m_plannedStart = null;
        m_actualStart = null;
        m_plannedEnd = null;
        m_actualEnd = null;
        m_formID = -1;
        m_complMethod = CMPL_NOT_COMPLETED;
        m_howCompleted = CMET_NONE;
        // The old location is cleared before the reference is dropped, so any other holder of that
        // object sees it emptied too.
        if (m_geoLocation != null) {
            m_geoLocation.clear();
        }
        m_geoLocation = null;
        // The existing vector is emptied and reused; it is created here only on the first call,
        // from the constructor.
        if (m_values != null) {
            m_values.removeAllElements();
        }
        else {
            m_values = new Vector<OneValue>(10);
        }
    }

    /**
     * Populates the task from string line.
     * Returns TRUE if success.
     */
    public boolean fromString(String line) {
        boolean success = false;
        clear();
        // The id is parsed first and gates the rest: a missing or negative id leaves the task
        // cleared and returns false.
        this.setID(StrUtils.getParseValue(line, "id", -1));
        if (getID() >= 0) {
            this.setRouteID(StrUtils.getParseValue(line, "rid", -1));
            this.setSequenceNumber(StrUtils.getParseValue(line, "seq", 0));
            this.setLabel(StrUtils.getParseValue(line, "text", ""));

            this.setPlannedStart(DTUtils.getParseValue(line, "pst", null));
            this.setActualStart(DTUtils.getParseValue(line, "ast", null));

            this.setPlannedEnd(DTUtils.getParseValue(line, "pet", null));
            this.setActualEnd(DTUtils.getParseValue(line, "aet", null));

            this.setFormID(StrUtils.getParseValue(line, "form", -1));
            this.setComplMethod(StrUtils.getParseValue(line, "cmet", 0));
            this.setHowCompleted(StrUtils.getParseValue(line, "cmpl", 0));
            this.setGeoLocation(StrUtils.getParseValue(line, "geo", ""));

            // detail values are stored as "dv=id,value"
            String[] tokens = StrUtils.split(line, ';');
            // Each ';' token is tested for the dv key, so one line can carry any number of detail
            // values. Pairs whose id is not positive, or that lack a comma, are dropped.
            for (int i = 0; i < tokens.length; i++) {
                String value = StrUtils.getParseValue(tokens[i], "dv", "");
                if (StrUtils.hasContent(value)) {
                    String[] pair = StrUtils.split(value, ',');
                    if (pair.length >= 2) {
                        int id = StrUtils.toInt(pair[0], 0);
                        if (id > 0) {
                            addValue(id, pair[1]);
                        }
                    }
                }
            }

            success = true;
        }
        return success;
    }

    /**
     * Returns a string representation of the task.
     *
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(80);
        sb.append("id=");
        // Keys are written in the order fromString reads them back. A missing date still writes
        // its key with an empty value, and the label is written as it is.
        sb.append(this.getID()); // int
        sb.append(";rid=");
        sb.append(this.getRouteID()); // int
        sb.append(";seq=");
        sb.append(this.getSequenceNumber()); // long

        sb.append(";pst=");
        if (this.getPlannedStart() != null) {
            sb.append(this.getPlannedStart().toUniversalString()); // DTDateTime
        }
        sb.append(";ast=");
        if (this.getActualStart() != null) {
            sb.append(this.getActualStart().toUniversalString()); // DTDateTime
        }

        sb.append(";pet=");
        if (this.getPlannedEnd() != null) {
            sb.append(this.getPlannedEnd().toUniversalString()); // DTDateTime
        }
        sb.append(";aet=");
        if (this.getActualEnd() != null) {
            sb.append(this.getActualEnd().toUniversalString()); // DTDateTime
        }

        sb.append(";text=");
        sb.append(this.getLabel()); // String
        sb.append(";form=");
        sb.append(this.getFormID());
        sb.append(";cmet=");
        sb.append(this.getComplMethod()); // int
        sb.append(";cmpl=");
        sb.append(this.getHowCompleted()); // int

        // Each detail value becomes its own ";dv=id,value" entry, in insertion order, which the
        // token loop in fromString parses again.
        if (m_values != null) {
            Enumeration<OneValue> e = m_values.elements();
            while (e.hasMoreElements()) {
                OneValue pair = e.nextElement();
                sb.append(";dv=" + pair.getID() + "," + pair.getValue());
            }
        }

        // The location's own string form is appended last; setGeoLocation strips a leading "key="
        // part when it parses it back.
        if (m_geoLocation != null) {
            sb.append(";");
            sb.append(m_geoLocation.toString());
        }
        return sb.toString();
    }

    /**
     * Copies data from 'task'.
     */
    public void copyFrom(TripTask task) {
        // Nothing is cleared first, so detail values already present keep their place and are
        // overwritten only where the source has the same id. Any exception is logged with the
        // source's text form, leaving the copy partly done.
        try {
            this.setID(task.getID());
            this.setRouteID(task.getRouteID());
            this.setSequenceNumber(task.getSequenceNumber());
            this.setLabel(task.getLabel());

            // The setters store references, so both tasks share the same DTDateTime objects after
            // the copy.
            this.setPlannedStart(task.getPlannedStart());
            this.setActualStart(task.getActualStart());

            this.setPlannedEnd(task.getPlannedEnd());
            this.setActualEnd(task.getActualEnd());

            this.setFormID(task.getFormID());
            this.setComplMethod(task.getComplMethod());
            this.setHowCompleted(task.getHowCompleted());

            // The location is rebuilt from its string form rather than shared, and a null source
            // location leaves this task's location unchanged.
            if (task.getGeoLocation() != null) {
                this.setGeoLocation(task.getGeoLocation().toString());
            }

            int[] IDs = task.getDetailIDs();
            for (int i = 0; i < IDs.length; i++) {
                int id = IDs[i];
                this.addValue(id, task.getValue(id));
            }

        } catch (Exception ex) {
            SysLog.add(ex, "TripTask.copyFrom: " + task.toString());
        }
    }

    /**
     * Adds a value to m_values
     */
    public void addValue(int id, String value) {
        OneValue pair;
        // Ids of zero or below are ignored. A repeated id replaces the text of the first matching
        // pair and does not add a duplicate.
        if (m_values != null && id > 0) {
            int index = indexOfValue(id);
            if (index >= 0) {
                pair = m_values.elementAt(index);
                pair.setValue(value);
            }
            else {
                m_values.addElement(new OneValue(id, value));
            }
        }
    }

    /**
     * Returns the empty string for an unknown id, so callers cannot tell a missing value from an
     * empty one.
     */
    public String getValue(int id) {
        String ret = "";
        int index = indexOfValue(id);
        if (index >= 0) {
            OneValue pair = m_values.elementAt(index);
            ret = pair.getValue();
        }
        return ret;
    }

    /**
     * Returns the printable value for report printer. If 'td' is null, returns the raw value stored.
     * Returns "--" if the value is empty. Returns "yes" and "no" for boolean type.
     * 
     * @param tdId - use it if 'td' is null
     */
    public String getPrintableValue(TripDetail td, int tdId) {
        // With td null, editorId falls back to 2, so getPrintableYesNo never maps 0 or 1 to no or
        // yes in that case.
        String ret = "";
        // 'id' and 'editorId' fall back to 'tdId' and a default editor if td is null
        int id;
        if (td != null) {
            id = td.getID();
        }
        else {
            id = tdId;
        }
        int editorId;
        if (td != null) {
            editorId = td.getEditorID();
        }
        else {
            editorId = 2;
        }

        int index = indexOfValue(id);
        if (index >= 0) {
            OneValue pair = m_values.elementAt(index);
            ret = pair.getValue();
        }
        // Multi-values are rejoined with ',' instead of '!'. For example "0!1" with editor 5
        // prints "no,yes", and an empty entry prints "--".
        if (ret.indexOf('!') >= 0) {
            String[] tokens = StrUtils.split(ret, '!'); // in case of a multi-line value
            for (int j = 0; j < tokens.length; j++) {
                if (StrUtils.isEmpty(tokens[j])) {
                    tokens[j] = "--";
                }
                else {
                    tokens[j] = getPrintableYesNo(tokens[j], editorId);
                }
            }
            ret = StrUtils.merge(tokens, ",");
        }
        else {
            ret = getPrintableYesNo(ret, editorId);
        }
        // An empty single value, or an unknown id, prints as "--".
        if (StrUtils.isEmpty(ret)) {
            ret = "--";
        }
        return ret;
    }

    public static String getPrintableYesNo(String value, int editorId) {
        String ret = value;
        // Only editor 5 is mapped: "0" becomes "no" and "1" becomes "yes". Every other value and
        // editor passes through unchanged.
        if (editorId == 5) {
            if (value.equals("0")) {
                ret = "no";
            }
            else if (ret.equals("1")) {
                ret = "yes";
            }
        }
        return ret;
    }

    private String doSetMultiValueAt(String all, String value, int index) {
        String ret = "";
        try {
            String[] tokens = StrUtils.split(all, '!');
            // The array grows to fit the index. For example, all="a!b" with index 3 and value "x"
            // gives ["a","b","","x"], merged as "a!b!!x".
            int size = Math.max(tokens.length, index + 1); // in case the count is less than index
            String[] elements = new String[size];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = (i < tokens.length) ? tokens[i] : "";
            }
            elements[index] = value;
            ret = StrUtils.merge(elements, "!");
        } catch (Exception e) {
            // On failure the empty string is returned, and setMultiValueAt then stores it as the
            // whole value.
            SysLog.add(e, "setMultiDetailValueAt");
        }
        return ret;
    }

    /**
     * Sets a multi-line value in m_values.
     */
    public void setMultiValueAt(int id, String value, int index) {
        // A negative index is ignored here, so doSetMultiValueAt never receives one. The rebuilt
        // string replaces the whole value through addValue.
        if (index >= 0) {
            String all = getValue(id);
            String ret = doSetMultiValueAt(all, value, index);
            addValue(id, ret);
        }
    }

    public String getMultiValueAt(int id, int index) {
        String ret = "";
        if (index >= 0) {
            String[] tokens = StrUtils.split(this.getValue(id), '!');
            // An index past the last entry returns "" rather than failing.
            if (index < tokens.length) {
                ret = tokens[index];
            }
        }
        return ret;
    }

    /**
     * Returns the number of values (count). Any value that has '!' is multi-valued.
     */
    public int getMultiCount() {
        // Starts at 1, so an empty value list still reports one row. The result is the largest
        // entry count found in any single value.
        int ret = 1;
        for (int i = 0; i < m_values.size(); i++) {
            OneValue pair = m_values.elementAt(i);
            String[] tokens = StrUtils.split(pair.getValue(), '!');
            if (ret < tokens.length) {
                ret = tokens.length;
            }
        }
        return ret;
    }

    private String doDeleteMultiValueAt(String all, int index) {
        String[] tokens = StrUtils.split(all, '!');
        Vector<String> v = new Vector<String>(tokens.length);
        // Only the entry at index is skipped, so an index past the end gives back the same entries
        // rejoined.
        for (int i = 0; i < tokens.length; i++) {
            if (i != index) {
                v.addElement(tokens[i]);
            }
        }
        return StrUtils.merge(v, "!");
    }

    /**
     * Deletes a multi-line value at 'index'.
     */
    public void deleteMultiValueAt(TripSchedule tripSchedule, int id, int index) {
        if (index >= 0) {
            String all = this.getValue(id);
            String ret = doDeleteMultiValueAt(all, index);
            this.addValue(id, ret);
        }
    }

    /**
     * Appends a multi-line value.
     */
    public void appendMultiValue(int id) {
        String all = this.getValue(id);
        // Adds one trailing '!' to open a new entry slot. An unknown id starts from "" and so
        // stores just "!".
        this.addValue(id, all + "!");
    }

    public boolean isSameLocation(TripTask tt) {
        boolean ret = false;
        // A match needs both locations, the same location type and reference points whose latitude
        // and longitude are similar according to GenUtils.isSimilar.
        if (m_geoLocation != null && tt != null && tt.m_geoLocation != null) {
            if (m_geoLocation.getType() == tt.m_geoLocation.getType()) {
                LatLon p1 = m_geoLocation.getReferencePoint();
                // A reference point with latitude close to 0.0 is never considered the same as any
                // other location, even an identical one.
                if (!GenUtils.isSimilar(p1.getLatitude(), 0.0)) {
                    LatLon p2 = tt.m_geoLocation.getReferencePoint();
                    if (GenUtils.isSimilar(p1.getLatitude(), p2.getLatitude())
                            && GenUtils.isSimilar(p1.getLongitude(), p2.getLongitude())) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    private int indexOfValue(int id) {
        int ret = -1;
        // Linear search that returns the first pair with the id, or -1. Because addValue prevents
        // duplicates, that pair is the only one.
        for (int i = 0; i < m_values.size(); i++) {
            OneValue pair = m_values.elementAt(i);
            if (pair.getID() == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public boolean valueExists(int id) {
        return (indexOfValue(id) >= 0);
    }

    public int getID() {
        return m_ID;
    }

    public void setID(int value) {
        m_ID = value;
        // Any value below -1 is clamped to -1, the invalid marker that fromString checks.
        if (m_ID < -1) {
            m_ID = -1;
        }
    }

    /**
     * Returns the route id for this task.
     *
     */
    public int getRouteID() {
        return m_routeID;
    }

    public void setRouteID(int value) {
        m_routeID = value;
    }

    public long getSequenceNumber() {
        return m_sequenceNumber;
    }

    public void setSequenceNumber(long value) {
        m_sequenceNumber = value;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String value) {
        // A null label is stored as the result of StrUtils.notNullStr, which is also what toString
        // writes after "text=".
        m_label = StrUtils.notNullStr(value);
    }

    public DTDateTime getPlannedStart() {
        return m_plannedStart;
    }

    public void setPlannedStart(DTDateTime value) {
        m_plannedStart = value;
    }

    public DTDateTime getActualStart() {
        return m_actualStart;
    }

    public void setActualStart(DTDateTime value) {
        m_actualStart = value;
    }

    public boolean isArrived() {
        // A task counts as arrived once it has an actual start time, whatever its completion codes
        // say.
        return (m_actualStart != null);
    }

    public DTDateTime getPlannedEnd() {
        return m_plannedEnd;
    }

    public void setPlannedEnd(DTDateTime value) {
        m_plannedEnd = value;
    }

    public DTDateTime getActualEnd() {
        return m_actualEnd;
    }

    public void setActualEnd(DTDateTime value) {
        m_actualEnd = value;
    }

    public boolean isDeparted() {
        // A task counts as departed once it has an actual end time, independent of isArrived.
        return (m_actualEnd != null);
    }

    public int getFormID() {
        return m_formID;
    }

    public void setFormID(int value) {
        m_formID = value;
    }

    public int getComplMethod() {
        return m_complMethod;
    }

    public void setComplMethod(int value) {
        m_complMethod = value;
        if (m_complMethod < 0 || m_complMethod > CMET_LAST) {
            m_complMethod = CMET_NONE;
        }
    }

    public int getHowCompleted() {
        return m_howCompleted;
    }

    public void setHowCompleted(int value) {
        m_howCompleted = value;
        if (m_howCompleted < 0 || m_howCompleted > CMPL_LASTINDEX) {
            m_howCompleted = 0;
        }
    }

    private void setGeoLocation(String value) {
        // Input of exactly the form "key=rest" is reduced to rest. Other input is used as it is.
        String[] tokens = StrUtils.split(value, '=');
        if (tokens.length == 2) {
            value = tokens[1].trim();
        }
        // Any earlier location is dropped before parsing, so bad or empty input leaves no
        // location.
        m_geoLocation = null;
        tokens = StrUtils.split(value, ',');
        if (tokens.length > 1) {
            int type = StrUtils.toInt(tokens[0], -1);
            // The first comma field picks the kind: 1 builds a GeoPoint and 2 builds a GeoPolygon,
            // each parsing the full string. Any other type, or fewer than two fields, leaves the
            // location null.
            switch (type) {
                case 1:
                    m_geoLocation = new GeoPoint();
                    m_geoLocation.fromString(value);
                    break;
                case 2:
                    m_geoLocation = new GeoPolygon();
                    m_geoLocation.fromString(value);
                    break;
            }
        }
    }

    public GeoLocation getGeoLocation() {
        return m_geoLocation;
    }

    public int[] getDetailIDs() {
        // Ids come back in insertion order, matching the order toString writes them.
        int[] ret = new int[m_values.size()];
        for (int i = 0; i < m_values.size(); i++) {
            ret[i] = m_values.elementAt(i).getID();
        }
        return ret;
    }

}
