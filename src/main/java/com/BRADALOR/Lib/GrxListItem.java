package com.BRADALOR.Lib;

import java.io.Serializable;

/**
 * This is a List adapter item.
 */
public class GrxListItem implements Serializable
{
    private static final long serialVersionUID = 1L;
	private int m_itemId; // An Id that can be assigned to the item
    private String m_label; // A label for the UI
    private Object m_data; // Additional data for the item
    private boolean m_enabled = true; // Wheter the item is enabled for clicking etc.
    private boolean m_checked; // Simulation of selection state data
    private long m_value; // additional numeric value of the item
    private boolean m_separator; // A Bit hackish..., this is intended to be a special list separator item...
    private int m_foreColor = -1;
    /**
     * The ctor.
     *
     * @param itemId The item's assigned Id. You may use that to identify the item in a List.
     * @param label  The item's label displayed in the UI
     * @param data   Any additional data you want to associate with the list item
     */
    public GrxListItem(int itemId, String label, Object data)
    {
        super();
        m_itemId = itemId;
        // Label is never null after construction or setLabel, so callers may call label methods
        // without a null check.
        m_label = (label == null) ? "" : label;
        m_data = data;
        m_enabled = true;
        m_separator = false;
    }

    //   Constructor overloads without necessarily having to supply a Data object...
    public GrxListItem(int itemId, String label) {
        this(itemId, label, null);
    }

    /**
     * Delegates first so the label and enabled defaults are set before the checked state.
     */
    public GrxListItem(int itemId, String label, boolean checked) {
        this(itemId, label, null);
        this.setChecked(checked);
    }


    /**
     * Returns a displayable text for the item. It represents the Label property
     * of the item (in the same state).
     * The reason for this is - if you use GrxListItem you'ld better have
     * a list adapter that knows types ;-)
     *
     * @return Displayable String identical to the item's label property.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // An empty label falls back to the data's text; with neither, the result is an empty
        // string.
        if (m_label != null && m_label.length() != 0)
            sb.append(m_label);
        else if (m_data != null)
            sb.append(m_data.toString());

        return sb.toString();
    }

    public int getItemId()
    {
        return m_itemId;
    }

    public String getLabel()
    {
        return m_label;
    }

    public void setLabel(String value)
    {
        m_label = (value == null) ? "" : value;
    }

    public Object getData()
    {
        return m_data;
    }
    
    public long getValue()
    {
        return m_value;
    }

    public void setValue(long value)
    {
        m_value = value;
    }    

    public void setChecked(boolean value)
    {
        m_checked = value;
    }

    public boolean isChecked()
    {
        return m_checked;
    }

    public void setEnabled(boolean value)
    {
        m_enabled = value;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * Any negative value, not just the -1 default, counts as having no fore color.
     */
    public boolean hasForeColor() {
        return m_foreColor >= 0;
    }

    /**
     * @return -1 if invalid
     */
    public int getForeColor() {return m_foreColor; }

    /**
     * No range check; a negative value turns the fore color off through hasForeColor.
     */
    public void setForeColor(int value)
    {
        m_foreColor = value;
    }

    public void setSeparator(boolean value) {
        m_separator = value;
    }

    public boolean isSeparator() {
        return m_separator;
    }
}
