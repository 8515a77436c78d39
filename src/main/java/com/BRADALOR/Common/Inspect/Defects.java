/*
 * An ordered list of DefectId entries with no repeated codes, plus free-text other defects and a
 * safe-to-drive flag. Codes and severities travel as two parallel comma lists: getDefectsString()
 * and getSeveritiesString() produce them, and fromString() rebuilds the list from them. As a
 * Parcelable it writes the list, the other text and the flag in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class Defects implements Parcelable {
    private List<DefectId> m_defects = null;
    private String m_otherDefects = "";
    private boolean m_safeToDrive = true;

    public Defects() {
        m_defects = new ArrayList<>();
    }

    public void removeAllDefects() {
        m_defects.clear();
    }

    public int getCount() {
        return m_defects.size();
    }

    /**
     * Linear search that returns the first entry with a matching code, or -1 if none matches.
     */
    private int indexOf(int code) {
        int idx = -1;
        for (int i = 0; i < m_defects.size(); i++) {
            if (m_defects.get(i).getCode() == code) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public boolean hasDefect(int code) {
        int index = indexOf(code);
        return (index >= 0);
    }

    public int getDefectSeverity(int code) {
        int index = indexOf(code);
        // An unknown code gives 0, the same value as SEVERITY_NONE.
        return (index >= 0) ? m_defects.get(index).getSeverity() : 0;
    }

    public void add(int code) {
        // A code already in the list is ignored, and its existing severity is kept rather than
        // updated.
        if (!hasDefect(code))
            m_defects.add(new DefectId(code, DefectId.SEVERITY_NONE));
    }

    public void add(int code, int severity) {
        if (!hasDefect(code))
            m_defects.add(new DefectId(code, severity));
    }

    // - override to String
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();

        for (DefectId df : m_defects) {
            // The comma is added before the null check, so a null entry would leave an empty item
            // between commas.
            if (str.length() > 0)
                str.append(",");
            if (df != null)
                str.append(df.getCode());
        }
        return str.toString();
    }

    public String getDefectsString() {
        StringBuilder str = new StringBuilder();
        char COMMA = ',';
        int defectId;
        int i;

        for (i = 0; i < m_defects.size(); i++) {
            if (str.length() > 0) {
                str.append(COMMA);
            }
            defectId = m_defects.get(i).getCode();
            str.append(defectId);
        }

        return str.toString();
    }

    // - returns null as soon as any defect has no severity
    public String getSeveritiesString() {
        StringBuilder str = new StringBuilder();

        char COMMA = ',';
        int i;

        for (i = 0; i < m_defects.size(); i++) {
            if (str.length() > 0) {
                str.append(COMMA);
            }

            // Example: severities 1 and 2 give "1,2", but if any entry is 0 the whole result is
            // null. An empty list gives "".
            if (m_defects.get(i).getSeverity() == DefectId.SEVERITY_NONE) {
                return null;
            }

            str.append(m_defects.get(i).getSeverity());
        }

        return str.toString();
    }

    public void fromString(String defectsIds, String severitiesIds) {
        int i;
        int dId;
        int dSeverity;
        String[] tokDefects = StrUtils.split(defectsIds, ',');
        String[] tokSeverities = null;
        // - get severities
        if (StrUtils.hasContent(severitiesIds))
            tokSeverities = StrUtils.split(severitiesIds, ',');

        removeAllDefects();

        int tot = tokDefects.length;
        if (tokSeverities != null)
            tot = Math.min(tokDefects.length, tokSeverities.length);
        for (i = 0; i < tot; i++) {
            // Codes that are not numeric become -1 and are skipped, but their severity position is
            // still used, so the two lists stay aligned.
            dId = StrUtils.toInt(tokDefects[i], -1);
            dSeverity = 0;
            if (tokSeverities != null)
                dSeverity = StrUtils.toInt(tokSeverities[i], 0);

            if (dId >= 0)
                add(dId, dSeverity);
        }
    }

    public int[] getDefects() {
        // getDefects() and getDefectSeverities() return arrays in list order, so the same index
        // refers to the same defect in both.
        int[] ret = new int[this.getCount()];
        int code;
        for (int i = 0; i < m_defects.size(); i++) {
            code = m_defects.get(i).getCode();
            ret[i] = code;
        }
        return ret;
    }

    public int[] getDefectSeverities() {
        int[] ret = new int[this.getCount()];
        int severity;
        for (int i = 0; i < m_defects.size(); i++) {
            severity = m_defects.get(i).getSeverity();
            ret[i] = severity;
        }
        return ret;
    }

    public String getOtherDefects() {
        return m_otherDefects;
    }

    public void setOtherDefects(String value) {
        m_otherDefects = StrUtils.notNullStr(value);
    }

    public boolean isSafeToDrive() {
        return m_safeToDrive;
    }

    public void setSafeToDrive(boolean value) {
        m_safeToDrive = value;
    }

    // --------------------------------------------------------------------------------------
    // - Parcelable
    // --------------------------------------------------------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(m_defects);
        dest.writeString(m_otherDefects);
        // The flag is written as a one-element boolean array, and the Parcel constructor reads it
        // back the same way.
        boolean[] array = new boolean[1];
        array[0] = m_safeToDrive;
        dest.writeBooleanArray(array);
    }

    public static final Parcelable.Creator<Defects> CREATOR = new Parcelable.Creator<Defects>() {
        @Override
        public Defects createFromParcel(Parcel in) {
            return new Defects(in);
        }

        @Override
        public Defects[] newArray(int size) {
            return new Defects[size];
        }
    };

    private Defects(Parcel in) {
        m_defects = new ArrayList<>();
        // A fresh list is filled using DefectId.CREATOR, which reads each entry as code then
        // severity.
        in.readTypedList(m_defects, DefectId.CREATOR);    //Should auto create the defect objects
        m_otherDefects = in.readString();
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        m_safeToDrive = array[0];
    }
}
