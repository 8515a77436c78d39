/*
 * A defect code with its severity, using the none, minor and major constants. As a Parcelable it
 * lets Defects write its list with writeTypedList and rebuild it through DefectId.CREATOR. The
 * code is fixed at construction; only the severity can be changed. Fields are written and read
 * back in the order code, then severity.
 */
package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

public class DefectId  implements Parcelable
{
    public static final int SEVERITY_NONE = 0;
    public static final int SEVERITY_MINOR = 1;
    public static final int SEVERITY_MAJOR = 2;

    private int m_code;
    private int m_severity;

    public DefectId(int code, int severity)
    {
        m_code =code;
        m_severity =severity;
    }

    public int getCode() {
        return m_code;
    }

    public int getSeverity() {
        return m_severity;
    }

    /**
     * The new value is not checked against the SEVERITY_ constants.
     */
    public void setSeverity(int value) {
        this.m_severity = value;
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
        dest.writeInt(m_code);
        dest.writeInt(m_severity);
    }

    public static final Parcelable.Creator<DefectId> CREATOR = new Parcelable.Creator<DefectId>() {
        @Override
        public DefectId createFromParcel(Parcel in) {return new DefectId(in);    }
        @Override
        public DefectId[] newArray(int size) {return new DefectId[size];}
    };

    /**
     * Reads in the same order as writeToParcel() writes; changing either order would swap code and
     * severity.
     */
    private DefectId(Parcel in) {
        m_code = in.readInt();
        m_severity = in.readInt();
        }
}
