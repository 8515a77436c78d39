package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * The class defines an item on the option list UI. The item is created with an id, label and
 * associated data. The data is of type Object and can be any type of reference type for further
 * information associated with this item. Since the data objects need to be transferred to other
 * Android components, the owner objects need to implement Parcelable interface later.
 */
public class OptionListItem implements Parcelable {
    private String m_label;
    private String m_dataClass;
    private Object m_data;
    private long m_value;
    private int m_itemId;
    private int m_foreColor;
    private ColorSpan m_span;
    private boolean m_spannable;
    private boolean m_checked;
    private boolean m_enabled;
    private boolean m_separator;
    private boolean m_twoLineMode;
    private boolean m_singleLine;

    public OptionListItem(int itemId, String label) {
        this(itemId, label, null);
    }

    /**
     * Creates an item on the list
     * @param itemId The identifier key for the element in an array adapter.
     * @param label The caption of the item
     * @param checked The initial checked state of the item.
     */
    public OptionListItem(int itemId, String label, boolean checked) {
        // An empty string is the data, so toString falls back to it only when the label is empty.
        this(itemId, label, "", checked, String.class);
    }

    /**
     * Creates an item on the list
     * @param itemId The identifier key for the element in an array adapter.
     * @param label The caption of the item
     * @param data The associated data of the item or NULL. String Objects Only.
     */
    public OptionListItem(int itemId, String label, String data) {
        this(itemId, label, data, false, String.class);
    }

    /**
     * Creates an item on the list
     * @param itemId The identifier key for the element in an array adapter.
     * @param label The caption of the item
     * @param value The numerical data associated with the item.
     */
    public OptionListItem(int itemId, String label, long value) {
        // The long is passed as data (boxed) while m_value stays 0. setValue is the only way to
        // set m_value.
        this(itemId, label, value, false, Long.class);
    }

    /**
     * Creates an item on the list
     * @param itemId The identifier key for the element in an array adapter.
     * @param label The caption of the item
     * @param data The associated data of the item or NULL.
     * @param dataClass The class of the data object associated with the item. The classes which are implementing
     * Parcelable Interface are suggested.
     */
    public OptionListItem(int itemId, String label, Object data, Class<? extends Parcelable> dataClass) {
        this(itemId, label, data, false, dataClass);
    }

    private OptionListItem(int itemId, String label, Object data, boolean checked, Class<?> dataClass) {
        this.m_itemId = itemId;
        this.m_label = label == null ? "" : label;
        this.m_data = data;
        // A null class is stored as an empty string. The data is then skipped when unparcelling,
        // even though writeToParcel still writes it.
        this.m_dataClass = dataClass == null ? "" : dataClass.getName();
        this.m_value = 0;
        this.m_foreColor = 0;
        // The default span has colour -1 and covers the whole displayed text at construction time.
        // It does not follow later setLabel calls.
        this.m_span = new ColorSpan(-1, 0, toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.m_spannable = false;
        this.m_checked = checked;
        this.m_enabled = true;
        this.m_separator = false;
        this.m_twoLineMode = false;
        this.m_singleLine = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(m_itemId);
        out.writeString(m_label);
        out.writeString(m_dataClass);
        out.writeLong(m_value);
        out.writeInt(m_foreColor);

        // ColorSpan is a helper internal Parcelable class used to pickle/unpickle the spannable info
        out.writeParcelable(m_span, flags);

        // Six flags are packed in a fixed order. The Parcel constructor must use the same indices
        // and the same length of 6.
        boolean[] status = new boolean[6];
        status[0] = m_spannable;
        status[1] = m_checked;
        status[2] = m_enabled;
        status[3] = m_separator;
        status[4] = m_twoLineMode;
        status[5] = m_singleLine;
        out.writeBooleanArray(status);

        // The associated data object is optional and the owner type must be Parcelable Interface in
        // order to be correctly pickled.
        out.writeValue(m_data);
    }

    @Override
    public String toString() {
        // The label takes priority. When it is empty the data's text is shown, and when both are
        // missing the result is an empty string.
        String ret = "";
        if (! TextUtils.isEmpty(m_label)) {
            ret = m_label;
        } else {
            if (m_data != null) {
                ret = m_data.toString();
            }
        }
        return ret;
    }

    /**
     * @return The identifier value of the item
     */
    public int getItemId() {
        return m_itemId;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String value) {
        m_label = value == null ? "" : value;
    }

    public Object getData() {
        return m_data;
    }

    public long getValue() {
        return m_value;
    }

    public void setValue(long value) {
        this.m_value = value;
    }

    public boolean hasForeColor() {
        // A colour of 0 means no foreground colour is set, so a fully transparent black cannot be
        // chosen.
        return m_foreColor != 0;
    }

    public int getForeColor() {
        return m_foreColor;
    }

    public void setForeColor(int foreColor) {
        this.m_foreColor = foreColor;
    }

    public void setSpannable(boolean value) {
        this.m_spannable = value;
    }

    public boolean isSpannable() {
        return m_spannable;
    }

    public void setSpanColor(int value) {
        m_span.setColor(value);
    }

    public int getSpanColor() {
        return m_span.getColor();
    }

    public void setSpanStart(int value) {
        m_span.setStart(value);
    }

    public int getSpanStart() {
        return m_span.getStart();
    }

    public void setSpanEnd(int value) {
        m_span.setEnd(value);
    }

    public int getSpanEnd() {
        return m_span.getEnd();
    }

    public void setSpanFlags(int value) {
        m_span.setFlags(value);
    }

    public int getSpanFlags() {
        return m_span.getFlags();
    }

    public void setChecked(boolean value) {
        m_checked = value;
    }

    public boolean isTwoLineMode() {
        return m_twoLineMode;
    }

    public void setTwoLineMode(boolean twoLineMode) {
        m_twoLineMode = twoLineMode;
    }

    public boolean isSingleLine() {
        return m_singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        m_singleLine = singleLine;
    }

    public boolean isChecked() {
        return m_checked;
    }

    public void setEnabled(boolean value) {
        m_enabled = value;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setSeparator(boolean value) {
        m_separator = value;
    }

    public boolean isSeparator() {
        return m_separator;
    }

    /**
     * Private constructor
     * @param in
     */
    private OptionListItem(Parcel in) {
        m_itemId = in.readInt();
        m_label = in.readString();
        m_dataClass = in.readString();
        m_value = in.readLong();
        m_foreColor = in.readInt();
        // This can be null if the writer wrote a null span. The span setters and getters would
        // then fail.
        m_span = in.readParcelable(ColorSpan.class.getClassLoader());

        boolean[] status = new boolean[6];
        in.readBooleanArray(status);
        m_spannable = status[0];
        m_checked = status[1];
        m_enabled = status[2];
        m_separator = status[3];
        m_twoLineMode = status[4];
        m_singleLine = status[5];

        try {
            // The data is read last, to match the order in writeToParcel. It is skipped when no
            // class name was written.
            if (! TextUtils.isEmpty(m_dataClass)) {
                m_data = in.readValue(Class.forName(m_dataClass).getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            // If the class cannot be resolved, m_data stays null and the item is still created.
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<OptionListItem> CREATOR = new Parcelable.Creator<OptionListItem>() {

        @Override
        public OptionListItem createFromParcel(Parcel in) {
            return new OptionListItem(in);
        }

        @Override
        public OptionListItem[] newArray(int size) {
            return new OptionListItem[size];
        }
    };

    /**
     * Helper internal class defined to handle the color span specifications of label.
     */
    private static class ColorSpan implements Parcelable {
        private int m_color;
        private int m_start, m_end, m_flags;

        public ColorSpan(int color, int start, int end, int flags) {
            this.m_color = color;
            this.m_start = start;
            this.m_end = end;
            this.m_flags = flags;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(m_color);
            dest.writeInt(m_start);
            dest.writeInt(m_end);
            dest.writeInt(m_flags);
        }

        public int getColor() {
            return m_color;
        }

        public void setColor(int color) {
            this.m_color = color;
        }

        public int getStart() {
            return m_start;
        }

        public void setStart(int start) {
            this.m_start = start;
        }

        public int getEnd() {
            return m_end;
        }

        public void setEnd(int end) {
            this.m_end = end;
        }

        public int getFlags() {
            return m_flags;
        }

        public void setFlags(int flags) {
            this.m_flags = flags;
        }

        private ColorSpan(Parcel in) {
            m_color = in.readInt();
            m_start = in.readInt();
            m_end = in.readInt();
            m_flags = in.readInt();
        }

        public static final Parcelable.Creator<ColorSpan> CREATOR = new Parcelable.Creator<ColorSpan>() {

            @Override
            public ColorSpan createFromParcel(Parcel in) {
                return new ColorSpan(in);
            }

            @Override
            public ColorSpan[] newArray(int size) {
                return new ColorSpan[size];
            }
        };
    }

}
