package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Contains the inspection session data shared across
 *  the various routines in Inspection.
 *
 */
public class Inspector implements Parcelable
{
    public static final Parcelable.Creator <Inspector> CREATOR =
        new Parcelable.Creator <Inspector> ()
    {
        public Inspector createFromParcel(Parcel p)
        {
            return new Inspector(p);
        }

        public Inspector[] newArray(int size)
        {
            return new Inspector[size];
        }
    };

    /**
     * Session state kept across the inspection screens; every field must also be carried through
     * the Parcel.
     */
    private InspectionItem  m_selectedInspectItem = null;
    private Trailer         m_selectedTrailer = null;
    private Defects         m_defects;
    private String          m_selectedVehicleAddr = "";
    private String          m_inspectionNotes = "";
    private boolean         m_accepted = false;
    private boolean         m_isSwitchingTractorRequested = false;
    private boolean         m_isSwitchingTractorActive = false;
    /**
     * A boxed Long; it may still be null when the session is parceled.
     */
    private Long            m_inspectionStart;
    private int             m_lastInspAck;
    private int             m_jurisdictionCode;

    private boolean m_manualMode;
    private boolean m_tractorPreInspFailed;

    public Inspector()
    {
        super();
    }
    /**
     * @return True if user switched tractors and the switch is not processed yet.
     */
	public boolean isSwitchingTractorRequested()
	{
		return m_isSwitchingTractorRequested;
	}

    /**
     * Set the tractor switching state.
	 *
     * @param isSwitchingTractor true if this is the switching state.
     */
	public void setSwitchingTractorRequested(boolean isSwitchingTractor)
	{
		this.m_isSwitchingTractorRequested = isSwitchingTractor;
	}

    /**
     * @return True if the tractor switch is started.
     */
    public boolean isSwitchingTractorActive()
    {
        return m_isSwitchingTractorActive;
    }

    /**
     * Set the tractor switching active state.
     *
     * @param isTractorSwitchingActive true if the active tractor switching state is started.
     */
    public void setSwitchingTractorActive(boolean isTractorSwitchingActive)
    {
        this.m_isSwitchingTractorActive = isTractorSwitchingActive;
    }

    public void setSelectedInspectItem(InspectionItem selInspectItem)
	{
		this.m_selectedInspectItem = selInspectItem;
	}

	/**
     * Is this pre-inspection.
     * @return {@link boolean} - true if pre-inspection else post-inspection.
     */
	public boolean isPreInspection()
	{
        /** Return pre-inspection status only if m_selectedInspectItem is not null. */
		return m_selectedInspectItem != null ? m_selectedInspectItem.isPreInspection() : true;
	}

	/**
	 * Is this tractor or trailer inspection.
	 * @return {@link boolean} - true if tractor else trailer.
	 */
    public boolean isTractor()
    {
        /** Return tractor status only if m_selectedInspectItem is not null. */
        return m_selectedInspectItem != null ? m_selectedInspectItem.isTractor() : true;
    }

	public Trailer getTrailer()
	{
		return m_selectedTrailer;
	}

	public void setTrailer(Trailer selTrailer)
	{
		m_selectedTrailer = selTrailer;
	}

    public boolean isAccepted()
    {
        return m_accepted;
    }

    public void setAccepted(boolean accepted)
    {
        this.m_accepted = accepted;
    }

    public String getSelectedVehicleAddr()
    {
        return m_selectedVehicleAddr;
    }

    public void setSelectedVehicleAddr(String selectedVehicleAddr)
    {
        this.m_selectedVehicleAddr = selectedVehicleAddr;
    }

    public void setDefects(Defects defects)
    {
        m_defects = defects;
    }

    public Defects getDefects ()
    {
        return m_defects;
    }

    public boolean getTractorPreInspectionFailed()
    {
        return m_tractorPreInspFailed;
    }

    public void setTractorPreInspectionFailed(boolean isFailed)
    {
        this.m_tractorPreInspFailed = isFailed;
    }

    public boolean isManualMode()
    {
        return m_manualMode;
    }
    public void setManualMode(boolean tag)
    {
        m_manualMode = tag;
    }

    public void setInspectionNotes(String inspectionNotes)
    {
        m_inspectionNotes = inspectionNotes;
    }

    public String getInspectionNotes()
    {
        return m_inspectionNotes;
    }

    public void setPreviousInspAck(int previousInspAck)
    {
        m_lastInspAck = previousInspAck;
    }

    public int getLastInspAck()
    {
        return m_lastInspAck;
    }
    public Long getInspectionStart()
    {
        return m_inspectionStart;
    }

    public void setInspectionStart(Long inspectionStart)
    {
        this.m_inspectionStart = inspectionStart;
    }

    public int getJurisdictionCode()
    {
        return m_jurisdictionCode;
    }

    public void setJurisdictionCode(int jurisdictionCode)
    {
        this.m_jurisdictionCode = jurisdictionCode;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The writes must stay in the same order as the reads in the Parcel constructor, because
        // the Parcel holds values in sequence.
        out.writeParcelable(m_selectedInspectItem, flags);
        out.writeParcelable(m_selectedTrailer, flags);
        out.writeParcelable(m_defects, flags);
        out.writeString(m_selectedVehicleAddr);
        out.writeString(m_inspectionNotes);
        out.writeValue(m_inspectionStart);
        out.writeInt(m_lastInspAck);
        out.writeInt(m_jurisdictionCode);

        // Array positions 0 to 4 are fixed; the reader relies on these same positions.
        boolean[] bools = new boolean[]
            {
                m_accepted,
                m_isSwitchingTractorRequested,
                m_isSwitchingTractorActive,
                m_manualMode,
                m_tractorPreInspFailed
            };
        out.writeBooleanArray(bools);
    }

    private Inspector(Parcel in)
    {
        m_selectedInspectItem =
            in.readParcelable(InspectionItem.class.getClassLoader());
        m_selectedTrailer =
            in.readParcelable(Trailer.class.getClassLoader());
        m_defects =
            in.readParcelable(Defects.class.getClassLoader());
        m_selectedVehicleAddr = in.readString();
        m_inspectionNotes = in.readString();
        // This comes back null when the start had not been set yet.
        m_inspectionStart = (Long) in.readValue(Long.class.getClassLoader());
        m_lastInspAck = in.readInt();
        m_jurisdictionCode = in.readInt();

        // The size must equal the number of flags written, or readBooleanArray fails.
        boolean[] bools = new boolean[5];
        in.readBooleanArray(bools);
        m_accepted = bools[0];
        m_isSwitchingTractorRequested = bools[1];
        m_isSwitchingTractorActive = bools[2];
        m_manualMode = bools[3];
        m_tractorPreInspFailed = bools[4];
    }
}
