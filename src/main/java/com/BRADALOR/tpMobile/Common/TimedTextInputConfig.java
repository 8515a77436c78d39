/*
 * Extends TextInputConfig with a timeout and a default answer, which are written to the parcel
 * after the base fields. Its parcel constructor reads the base block through
 * TextInputConfig.CREATOR into a temporary object and copies each value across. It then reads its
 * own two fields in the same order writeToParcel writes them.
 */
package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedTextInputConfig extends TextInputConfig implements Parcelable {

    public static final Parcelable.Creator<TimedTextInputConfig> CREATOR = new Parcelable.Creator<TimedTextInputConfig>() {
                public TimedTextInputConfig createFromParcel(Parcel parcel) {
                    return new TimedTextInputConfig(parcel);
                }

                public TimedTextInputConfig[] newArray(int size) {
                    return new TimedTextInputConfig[size];
                }
            };
    public TimedTextInputConfig()
    {
        // The timeout starts at 0 and the default answer starts as null.
        m_timeOut = 0;
    }

    private TimedTextInputConfig(Parcel parcel)
    {
		super();
		// The base parcel constructor is private, so CREATOR is used instead; it consumes the base
		// fields and moves the parcel position past them.
		TextInputConfig base = TextInputConfig.CREATOR.createFromParcel(parcel);
		// copy the base part read from the parcel into this instance
		setTitle(base.getTitle());
		setPrompt(base.getPrompt());
		setHint(base.getHint());
		setDefault(base.getDefault());
		setMinLength(base.getMinLength());
		setMaxLength(base.getMaxLength());
		setSelectCaption(base.getSelectCaption());
		setCancelCaption(base.getCancelCaption());
		setDecimalPlaces(base.getDecimalPlaces());
		setAllowCharacters(base.isAllowCharacters());
		setCancelAllowed(base.isCancelAllowed());
		setOnlyCaps(base.isOnlyCaps());
        // These two reads come after the base block, matching the write order.
        m_timeOut = parcel.readInt();
        m_defaultAnswer = parcel.readString();
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // Base fields must be written first and these two after them, or the constructor would
        // read them in the wrong order.
        super.writeToParcel(parcel, i);
        parcel.writeInt(m_timeOut);
        parcel.writeString(m_defaultAnswer);
    }

    public int getTimeout()
    {
        return m_timeOut;
    }

    public void setTimeout(int value)
    {
        m_timeOut = value;
    }

    public String getDefaultAnswer()
    {
        return m_defaultAnswer;
    }

    public void setDefaultAnswer(String value)
    {
        m_defaultAnswer = value;
    }

    private int m_timeOut;
    private String m_defaultAnswer;

}
