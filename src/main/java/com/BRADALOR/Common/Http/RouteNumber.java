/*
 * Route number text paired with a numeric id. fromString() parses it from "route,id" text,
 * toString() writes it back in the same comma form, and it can be passed between Android
 * components as a Parcelable. writeToParcel() writes the route and then the id, and the private
 * Parcel constructor reads them back in that same order.
 */
package com.BRADALOR.Common.Http;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;

public class RouteNumber implements Parcelable {
    private String m_routeNumber;
    private long m_id;

    /**
     * Leaves the route null and the id 0 until fromString() or the setters fill them.
     */
    public RouteNumber() {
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
        // Must match the read order in RouteNumber(Parcel): the string first, then the long.
        dest.writeString(m_routeNumber);
        dest.writeLong(m_id);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(20);
        sb.append(m_routeNumber);
        sb.append(",");
        sb.append(m_id);
        return sb.toString();
    }

    public static final Parcelable.Creator<RouteNumber> CREATOR = new Parcelable.Creator<RouteNumber>() {
        @Override
        public RouteNumber createFromParcel(Parcel in) {
            return new RouteNumber(in);
        }

        @Override
        public RouteNumber[] newArray(int size) {
            return new RouteNumber[size];
        }
    };

    private RouteNumber(Parcel in) {
        m_routeNumber = in.readString();
        m_id = in.readLong();
    }

    // --------------------------------------------------------------------------------------
    // - misc public methods
    // --------------------------------------------------------------------------------------
    public boolean fromString(String line) {
        boolean ret = false;

        String sId = "";
        String sRouteNumber = "";
        String defaultValue = "0";
        String[] tok;

        tok = StrUtils.split(line, ',');
        // Examples: "A12,55" gives route "A12", id 55 and true; "A12" gives id 0 and true; ",55"
        // gives route "", id 0 and false, because the id is ignored when the route is empty.
        if (tok.length >= 1) {
            sRouteNumber = tok[0];
            if (StrUtils.hasContent(sRouteNumber)) {
                if (tok.length >= 2) {
                    sId = tok[1];
                } else {
                    sId = defaultValue;
                }
                ret = true;
            } else {
                sId = defaultValue;
                ret = false;
            }
        } else {
            sRouteNumber = "";
            sId = defaultValue;
            ret = false;
        }

        // Both fields are overwritten even when parsing fails, so earlier values never survive a
        // failed call.
        setRouteNumber(sRouteNumber);
        // An id that is not numeric becomes 0.
        setId(StrUtils.toLong(sId, 0l));
        return ret;
    }

    // ---------------------------------------------------------------------------------
    // property read/write
    // ---------------------------------------------------------------------------------
    public String getRouteNumber() {
        return m_routeNumber;
    }

    public void setRouteNumber(String value) {
        m_routeNumber = value;
    }

    public long getId() {
        return m_id;
    }

    public void setId(long value) {
        m_id = value;
    }

}
