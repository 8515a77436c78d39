package com.BRADALOR.Common;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;

/**
 * Representation of one Authority.
 *
 */
public class Authority implements Parcelable
{
	private int m_authorityId;
	private String m_friendlyName;
	private String m_officialName;
	private boolean m_isValid;

	private String m_streetAddress;
	private String m_city;
	private String m_state;
	private String m_pCode;
	private String m_country;

	/**
	 * Create new Authority
	 */
	public Authority()
	{
		this(-1, "", "", false, "", "", "", "", "");
	}
	
	/**
	 * Create new Authority
	 * @param authorityId Authority ID
	 * @param friendlyName Friendly name 
	 * @param officialName Official name 
	 * @param valid Validity flag.
	 * @param streetAddress Street address
	 * @param city City
	 * @param state State
	 * @param pCode Postal code
	 * @param country Country
	 */
	public Authority(int authorityId, String friendlyName, String officialName, boolean valid,
	                 String streetAddress, String city, String state, String pCode, String country)
	{
		m_authorityId = authorityId;
		m_friendlyName = friendlyName;
		m_officialName = officialName;
		m_isValid = valid;

		m_streetAddress = streetAddress;
		m_city = city;
		m_state = state;
		m_pCode = pCode;
		m_country = country;
	}
	
	/**
	 * @return Authority ID
	 */
	public int getAuthorityId() { return m_authorityId; }
	/**
	 * @param value Set authority ID to this value.
	 */	
	public void setAuthorityId(int value) { m_authorityId = value; }

	/**
	 * @return Authority Friendly name 
	 */	
	public String getFriendlyName() { return m_friendlyName; }
	/**
	 * @param value Set authority Friendly name to this value.
	 */		
	public void setFriendlyName(String value) { m_friendlyName = StrUtils.notNullStr(value); }

	/**
	 * @return Authority Official name 
	 */		
	public String getOfficialName() { return m_officialName; }
	/**
	 * @param value Set authority Official name to this value.
	 */		
	public void setOfficialName(String value) { m_officialName = StrUtils.notNullStr(value); }

	/**
	 * @return True when the authority is valid.
	 */		
	public boolean isValid() { return m_isValid; }

	/**
	 * @return Street address
	 */
	public String getStreetAddress() { return m_streetAddress; }

	/**
	 * @return City
	 */
	public String getCity() { return m_city; }
		
	/**
	 * @return State
	 */
	public String getState() { return m_state; }
			
	/**
	 * @return Postal code
	 */
	public String getPCode() { return m_pCode; }

	/**
	 * @return Country
	 */
	public String getCountry() { return m_country; }

	/**
	 * Serialize the authority to string 
	 * @return Serialized string. 
	 */
	public String toString()
	{
		// Fields are ';'-separated in the order
		// id;friendly;official;valid;street;city;state;pcode;country, which fromString reads back
		// by position. Only the official name is escaped, so a ';' in any other field shifts the
		// tokens that follow it.
		StringBuffer buf = new StringBuffer(20);
		buf.append(m_authorityId);
		buf.append(";");
		buf.append(m_friendlyName);
		buf.append(";");
		buf.append(StrUtils.escapeField(m_officialName));

		buf.append(";");
		buf.append(m_isValid ? "1" : "0");

		buf.append(";");
		buf.append(m_streetAddress);
		buf.append(";");
		buf.append(m_city);
		buf.append(";");
		buf.append(m_state);
		buf.append(";");
		buf.append(m_pCode);
		buf.append(";");
		buf.append(m_country);

		return buf.toString();
	}

	/**
	 * Deserialize string back to the authority.
	 * @param line Serialized string
	 * @return true On success
	 */
	public boolean fromString(String line)
	{
		// Address fields and the valid flag are reset before parsing, so a short line leaves them
		// empty or false instead of stale. Id and names are only applied on success.
		boolean ret = false;
		
		int authorityId = -1;
		String friendlyName = "";
		String officialName = "";
		
		m_isValid = false;
		
		m_streetAddress = "";
		m_city = "";
		m_state = "";
		m_pCode = "";
		m_country = "";
		
		String[] tokens = StrUtils.split(line, ';');
		if (tokens.length >= 3)
		{
			authorityId = StrUtils.toInt(tokens[0], -1);
			friendlyName = tokens[1];
			officialName = StrUtils.unescapeField(tokens[2]);
			
			// Lines with 3 to 8 tokens still load id and names, but they keep the reset address
			// and valid values.
			if (tokens.length >= 9)
			{
				m_isValid = StrUtils.toBoolean(tokens[3], false);
				
				m_streetAddress = tokens[4];
				m_city = tokens[5];
				m_state = tokens[6];
				m_pCode = tokens[7];
				m_country = tokens[8];
			}
		}
		// The line is rejected unless the id is 0 or more and both names are non-empty. On
		// rejection the id and names of this object keep their earlier values.
		if (authorityId > -1 && StrUtils.hasContent(friendlyName) && StrUtils.hasContent(officialName))
		{
			setAuthorityId(authorityId);
			setFriendlyName(friendlyName);
			setOfficialName(officialName);
			ret = true;
		}
		return ret;
	}

	public int describeContents() { return 0; }
	
	/**
	 * The id, the two names, the valid flag and the address fields are written to the parcel.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_authorityId);
		dest.writeString(m_friendlyName);
		dest.writeString(m_officialName);
		dest.writeInt(m_isValid ? 1 : 0);
		dest.writeString(m_streetAddress);
		dest.writeString(m_city);
		dest.writeString(m_state);
		dest.writeString(m_pCode);
		dest.writeString(m_country);
	}

	public static final Parcelable.Creator<Authority> CREATOR = new Parcelable.Creator<Authority>()
	{
		public Authority createFromParcel(Parcel in)
		{
			return new Authority(in.readInt(), in.readString(), in.readString(), in.readInt() != 0,
			                     in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		public Authority[] newArray(int size)
		{
			return new Authority[size];
		}
	};
}
