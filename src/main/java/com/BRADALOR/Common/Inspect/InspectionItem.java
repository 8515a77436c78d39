/*
 * Describes one selectable inspection, a pre-trip or post-trip check of either a tractor or a
 * trailer, and carries it between Android components as a Parcelable. toString turns the two flags
 * into a localized menu label. It takes the tractor name from the Fleet singleton, or the trailer
 * type label from TrailerTypes.
 */
package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 *  Contains inspection item data it be Trailer or Tractor
 *
 */

public class InspectionItem implements Parcelable
{
	/**
	 * Parcelable needs this public static CREATOR; it rebuilds items through the private Parcel
	 * constructor.
	 */
	public static final Creator <InspectionItem> CREATOR =
			new Creator<InspectionItem>()
			{
				public InspectionItem createFromParcel(Parcel p)
				{
					return new InspectionItem(p);
				}

				public InspectionItem[] newArray(int size)
				{
					return new InspectionItem[size];
				}
			};

	/**
	 * toString calls m_bdAddr.length(), so m_bdAddr must be non-null whenever a label is built;
	 * the setters pass both strings through StrUtils.notNullStr.
	 */
	private String  m_name, m_bdAddr;
    private Trailer m_trailer;
	private boolean m_preInspection;
	private boolean m_tractor;

	public InspectionItem(boolean preInspection, boolean tractor,
						  String name, String bdAddr, Trailer trailer)
	{
		super();

		setPreInspection(preInspection);
		setTractor(tractor);
		setName(name);
		setBdAddr(bdAddr);
		setTrailer(trailer);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_name);
		dest.writeString(m_bdAddr);
		dest.writeParcelable(m_trailer, flags);
		// Both flags travel as one two-element boolean array; the Parcel constructor must read the
		// fields in exactly this order, with index 0 as pre-inspection and index 1 as tractor.
		boolean[] boolFlags = {m_preInspection, m_tractor};
		dest.writeBooleanArray(boolFlags);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		if (m_tractor)
		{
			if (m_preInspection)
			{
				// With no address the item is labelled as a new tractor; otherwise Fleet supplies
				// the name, which is an empty string when the address is not in the fleet.
				if (m_bdAddr.length() > 0)
					sb.append(TPMobileApp.getContext().getString(R.string.inspection_hos_menu_pre_tractor, Fleet.getInstance().getTractorName(m_bdAddr)));
				else
					sb.append(TPMobileApp.getContext().getString(R.string.inspection_hos_menu_pre_new_tractor));
			}
			else
			{
				sb.append(TPMobileApp.getContext().getString(R.string.inspection_hos_menu_post_tractor, Fleet.getInstance().getTractorName(m_bdAddr)));
			}
		}
		else
		{
			if (m_preInspection)
			{
				sb.append(TPMobileApp.getContext().getString(R.string.inspection_hos_menu_pre_trailer));
			}
			else
			{
				String sTrailerType;

				// Without a Trailer, the generic upper-case trailer string is used in place of a
				// type label.
				if (m_trailer != null)
				{
					sTrailerType = TrailerTypes.getTypeLabel(m_trailer.getType());
				}
				else
				{
					sTrailerType =
							TPMobileApp.getContext().getString(R.string.inspection_upper_case_trailer);
				}

				sb.append(TPMobileApp.getContext().getString(R.string.inspection_hos_menu_post_trailer, sTrailerType, m_name));
			}
		}

		return sb.toString();
	}

	private InspectionItem(Parcel p)
	{

		m_name = p.readString();
		m_bdAddr = p.readString();
		m_trailer = p.readParcelable(Trailer.class.getClassLoader());
		// Sized to match the two-element array written by writeToParcel; the length read must
		// equal the length written.
		boolean[] flags = new boolean[2];
		p.readBooleanArray(flags);
		m_preInspection = flags[0];
		m_tractor = flags[1];
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		this.m_name = StrUtils.notNullStr(name);
	}

	public String  getBdAddr()
	{
		return m_bdAddr;
	}

	private void setBdAddr(String bdAddr)
	{
		m_bdAddr = StrUtils.notNullStr(bdAddr);
	}

	public Trailer getTrailer()
    {
        return m_trailer;
    }

    public void setTrailer(Trailer trailer)
    {
        this.m_trailer = trailer;
    }

	public boolean isPreInspection()
	{
		return m_preInspection;
	}

	private void setPreInspection(boolean preInspection)
	{
		this.m_preInspection = preInspection;
	}

	public boolean isTractor()
	{
		return m_tractor;
	}

	private void setTractor(boolean tractor)
	{
		this.m_tractor = tractor;
	}
}
