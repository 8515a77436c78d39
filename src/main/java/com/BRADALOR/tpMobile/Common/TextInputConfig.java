/*
 * Parcelable settings for a text input screen: title, prompt, hint, default text, button captions,
 * length limits, decimal places and three flags. writeToParcel and the private parcel constructor
 * must mirror each other exactly, because Parcel reads values by position, and the three booleans
 * travel packed in one array. CREATOR lets an Intent rebuild the object, and TimedTextInputConfig
 * appends its own fields after this block.
 */
package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;

public class TextInputConfig implements Parcelable {

    public static final Parcelable.Creator<TextInputConfig> CREATOR = new Parcelable.Creator<TextInputConfig>() {
                public TextInputConfig createFromParcel(Parcel parcel) {
                    return new TextInputConfig(parcel);
                }

                public TextInputConfig[] newArray(int size) {
                    return new TextInputConfig[size];
                }
            };
    /**
     * A new config allows 0 to 255 characters and no decimals, with letters allowed, cancel
     * allowed and caps only; the string fields start as null.
     */
    public TextInputConfig()
    {
        m_decimalPlaces = 0;
        m_minLength = 0;
        m_maxLength = 255;
        m_allowCharacters = true;
        m_cancelAllowed = true;
        m_onlyCaps = true;
    }

    private TextInputConfig(Parcel parcel)
    {
        // The read order must match writeToParcel field by field; moving one read shifts every
        // later value.
        m_title = parcel.readString();
        m_prompt = parcel.readString();
        m_hint = parcel.readString();
        m_default = parcel.readString();
        m_minLength = parcel.readInt();
        m_maxLength = parcel.readInt();
        m_selectCaption = parcel.readString();
        m_cancelCaption = parcel.readString();
        m_decimalPlaces = parcel.readInt();
        // readBooleanArray needs an array of the written length, 3, or Parcel throws.
        boolean ar[] = new boolean[3];
        parcel.readBooleanArray(ar);
        m_allowCharacters = ar[0];
        m_cancelAllowed = ar[1];
        m_onlyCaps = ar[2];
    }

    public int describeContents()
    {
        // The object holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(m_title);
        parcel.writeString(m_prompt);
        parcel.writeString(m_hint);
        parcel.writeString(m_default);
        parcel.writeInt(m_minLength);
        parcel.writeInt(m_maxLength);
        parcel.writeString(m_selectCaption);
        parcel.writeString(m_cancelCaption);
        parcel.writeInt(m_decimalPlaces);
        // The flags are packed in the order allowCharacters, cancelAllowed, onlyCaps, the same
        // order the constructor unpacks them.
        boolean ar[] = new boolean[3];
        ar[0] = m_allowCharacters;
        ar[1] = m_cancelAllowed;
        ar[2] = m_onlyCaps;
        parcel.writeBooleanArray(ar);
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String title)
    {
        m_title = title;
    }

    public String getPrompt()
    {
        return m_prompt;
    }

    public void setPrompt(String prompt)
    {
        m_prompt = prompt;
    }

    public String getHint()
    {
        return m_hint;
    }

    public void setHint(String hint)
    {
        m_hint = hint;
    }

    public String getDefault()
    {
        return m_default;
    }

    public void setDefault(String defa)
    {
        m_default = defa;
    }

    public int getMinLength()
    {
        return m_minLength;
    }

    /**
     * No check ties the minimum to the maximum; the two limits are set independently.
     */
    public void setMinLength(int minLength)
    {
        m_minLength = minLength;
    }

    public int getMaxLength()
    {
        return m_maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        m_maxLength = maxLength;
    }

    public String getSelectCaption()
    {
        return m_selectCaption;
    }

    public void setSelectCaption(String selectCaption)
    {
        m_selectCaption = selectCaption;
    }

    public String getCancelCaption()
    {
        return m_cancelCaption;
    }

    public void setCancelCaption(String cancelCaption)
    {
        m_cancelCaption = cancelCaption;
    }

    public boolean isAllowCharacters()
    {
        return m_allowCharacters;
    }

    public void setAllowCharacters(boolean allowCharacters)
    {
        m_allowCharacters = allowCharacters;
    }

    public boolean isCancelAllowed()
    {
        return m_cancelAllowed;
    }

    public void setCancelAllowed(boolean cancelAllowed)
    {
        m_cancelAllowed = cancelAllowed;
    }

    public boolean isOnlyCaps()
    {
        return m_onlyCaps;
    }

    public void setOnlyCaps(boolean onlyCaps)
    {
        m_onlyCaps = onlyCaps;
    }

    public int getDecimalPlaces()
    {
        return m_decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces)
    {
        m_decimalPlaces = decimalPlaces;
    }

    /**
     * The string fields may be null; Parcel's writeString and readString carry null through
     * unchanged.
     */
    private String m_title;
    private String m_prompt;
    private String m_hint;
    private String m_default;
    private int m_minLength;
    private int m_maxLength;
    private String m_selectCaption;
    private String m_cancelCaption;
    private int m_decimalPlaces;
    private boolean m_allowCharacters;
    private boolean m_cancelAllowed;
    private boolean m_onlyCaps;

}
