package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The list configuration used to show the option list items.
 */
public class OptionListConfig implements Parcelable {
    /**
     * These integer constants are values for setAppMode, setButtonMode, setChoiceMode and the
     * button direction. They are not checked when set, apart from the maximum item count.
     */
    public static final int APP_MODE_SHELL = 0;
    public static final int APP_MODE_REALTIME = 1;
    public static final int APP_MODE_HOS = 2;

    public static final int BUTTON_MODE_NONE = 0;
    public static final int BUTTON_MODE_SINGLE = 1;
    public static final int BUTTON_MODE_MULTIPLE = 2;

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    public static final int MAX_ITEM_COUNT = 1000;

    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;

    private String m_listTitle;
    private List<OptionListItem> m_listItems;
    private boolean m_showDivider;
    private boolean m_showDetail;
    private String m_buttonCaption;
    private String m_additionalButtonCaption;
    private int m_appMode;
    private int m_buttonMode;
    private boolean m_buttonHorizontal;
    private int m_choiceMode;
    private int m_maxItemCount;
    private boolean m_clickable;

    /**
     * Constructs the list configuration with the specified array of items
     * @param listTitle The title of list or NULL / empty string
     * @param items The list of the items to be displayed on this list
     */
    public OptionListConfig(String listTitle, List<OptionListItem> items) {
        m_listTitle = listTitle;
        m_listItems = items;
        // Default captions are loaded from the application context, so a config can only be built
        // after TPMobileApp has been created.
        m_buttonCaption = TPMobileApp.getContext().getString(R.string.btn_ok);
        m_additionalButtonCaption = TPMobileApp.getContext().getString(R.string.btn_cancel);
        m_appMode = APP_MODE_SHELL;
        m_buttonMode = BUTTON_MODE_NONE;
        m_choiceMode = CHOICE_MODE_NONE;
        m_maxItemCount = MAX_ITEM_COUNT;
        m_clickable = true;
        m_showDivider = true;
        m_showDetail = false;
        m_buttonHorizontal = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read in exactly the
        // same order. Any field added here must be added there too.
        out.writeString(m_listTitle);
        out.writeString(m_buttonCaption);
        out.writeString(m_additionalButtonCaption);
        out.writeInt(m_appMode);
        out.writeInt(m_buttonMode);
        out.writeInt(m_choiceMode);
        out.writeInt(m_maxItemCount);

        // The four flags travel as one array. Their index positions must match the reading
        // constructor, and the array size must stay 4 on both sides.
        boolean[] status = new boolean[4];
        status[0] = m_clickable;
        status[1] = m_showDivider;
        status[2] = m_showDetail;
        status[3] = m_buttonHorizontal;
        out.writeBooleanArray(status);

        // writeTypedList calls writeToParcel on each item. A null list is written as a null
        // marker.
        out.writeTypedList(m_listItems);
    }

    /**
     * @return The title of the list
     */
    public String getListTitle() {
        return m_listTitle;
    }

    /**
     * Sets the title of the list
     * @param listTitle
     */
    public void setListTitle(String listTitle) {
        m_listTitle = listTitle;
    }

    /**
     * @return Number of items in the list
     */
    public int getItemsCount() {
        return m_listItems != null ? m_listItems.size() : 0;
    }

    /**
     * @return Items of the list
     */
    public List<OptionListItem> getListItems() {
        // The list is created lazily, so callers always receive a non-null list they can modify.
        if (m_listItems == null) {
            m_listItems = new ArrayList<OptionListItem>();
        }
        return m_listItems;
    }

    public void setListItems(List<OptionListItem> listItems) {
        m_listItems = listItems == null ? new ArrayList<OptionListItem>() : listItems;
    }

    /**
     * @return True if the items list is empty
     */
    public boolean isItemsListEmpty() {
        return m_listItems == null || m_listItems.size() == 0;
    }

    /**
     * @return The application mode (see APP_MODE_XXX values)
     */
    public int getAppMode() {
        return m_appMode;
    }

    /**
     * Sets the application mode
     * @param appMode (see APP_MODE_XXX values)
     */
    public void setAppMode(int appMode) {
        m_appMode = appMode;
    }

    /**
     * Sets the application mode to APP_MODE_HOS
     */
    public void setHOS(boolean value) {
        if (value) {
            m_appMode = APP_MODE_HOS;
        }
    }

    /**
     * @return True if the application mode is APP_MODE_HOS
     */
    public boolean isHOSMode() {
        return getAppMode() == APP_MODE_HOS;
    }

    /**
     * @return The button mode (see BUTTON_MODE_XXX values)
     */
    public int getButtonMode() {
        return m_buttonMode;
    }

    /**
     * Sets the button mode
     * @param buttonMode (see BUTTON_MODE_XXX values)
     */
    public void setButtonMode(int buttonMode) {
        m_buttonMode = buttonMode;
    }

    /**
     * @return True if the buttons should be horizontally placed in a line
     */
    public boolean isButtonHorizontal() {
        return m_buttonHorizontal;
    }

    /**
     * @param value True to place the buttons horizontally in a line
     */
    public void setButtonHorizontal(boolean value) {
        m_buttonHorizontal = value;
    }

    /**
     * @return The choice mode (see CHOICE_MODE_XXX values)
     */
    public int getChoiceMode() {
        return m_choiceMode;
    }

    /**
     * Sets the choice mode (see CHOICE_MODE_XXX values)
     * @param choiceMode
     */
    public void setChoiceMode(int choiceMode) {
        m_choiceMode = choiceMode;
    }

    /**
     * @return The maximum number of items
     */
    public int getMaxItemCount() {
        return m_maxItemCount;
    }

    /**
     * @param value The maximum number of items
     */
    public void setMaxItemCount(int value) {
        m_maxItemCount = value;
        // Negative values are clamped to 0, so the stored maximum is never below zero.
        if (m_maxItemCount < 0) m_maxItemCount = 0;
    }

    /**
     * @return True if the list is clickable.
     */
    public boolean isClickable() {
        return m_clickable;
    }

    /**
     * Sets whether the items on this list are clickable or not
     * @param value
     */
    public void setClickable(boolean value) {
        m_clickable = value;
    }

    /**
     * @return True if to show the line between the items on the list.
     */
    public boolean isShowDivider() {
        return m_showDivider;
    }

    /**
     * @param value True to show the divider between the items.
     */
    public void setShowDivider(boolean value) {
        m_showDivider = value;
    }

    /**
     * @return True if to show the item detail.
     */
    public boolean isShowDetail() {
        return m_showDetail;
    }

    /**
     * @param value True to show the item detail.
     */
    public void setShowDetail(boolean value) {
        m_showDetail = value;
    }

    /**
     * @return The caption of the button.
     */
    public String getButtonCaption() {
        return m_buttonCaption;
    }

    /**
     * Sets the caption of the button.
     * @param value The caption of the button.
     */
    public void setButtonCaption(String value) {
        // Null becomes an empty string here. The additional caption has no such guard and may be
        // null.
        m_buttonCaption = value == null ? "" : value;
    }

    /**
     * @return The additional button's caption
     */
    public String getAdditionalButtonCaption() {
        return m_additionalButtonCaption;
    }

    /**
     * Sets the additional button's caption
     * @param additionalButtonCaption
     */
    public void setAdditionalButtonCaption(String additionalButtonCaption) {
        m_additionalButtonCaption = additionalButtonCaption;
    }

    /**
     * Sets whether the text of the items to be drawn in a single line
     * @param singleLine True for single line.
     */
    public void setItemsSingleLine(boolean singleLine) {
        // This fails if the list is null. The constructor and setListItems permit a null list
        // until getListItems or setListItems replaces it.
        for (OptionListItem item : m_listItems) {
            if (item != null) {
                item.setSingleLine(singleLine);
            }
        }
    }

    /**
     * Private constructor
     * @param in
     */
    private OptionListConfig(Parcel in) {
        // The list must exist before readTypedList, which fills the given list rather than
        // creating one.
        m_listItems = new ArrayList<OptionListItem>();

        m_listTitle = in.readString();
        m_buttonCaption = in.readString();
        m_additionalButtonCaption = in.readString();
        m_appMode = in.readInt();
        m_buttonMode = in.readInt();
        m_choiceMode = in.readInt();
        m_maxItemCount = in.readInt();

        boolean[] status = new boolean[4];
        // The array passed in must have the length that was written, or reading the booleans
        // fails.
        in.readBooleanArray(status);
        m_clickable = status[0];
        m_showDivider = status[1];
        m_showDetail = status[2];
        m_buttonHorizontal = status[3];

        in.readTypedList(m_listItems, OptionListItem.CREATOR);
    }

    public static final Parcelable.Creator<OptionListConfig> CREATOR = new Parcelable.Creator<OptionListConfig>() {

        @Override
        public OptionListConfig createFromParcel(Parcel in) {
            return new OptionListConfig(in);
        }

        @Override
        public OptionListConfig[] newArray(int size) {
            return new OptionListConfig[size];
        }
    };

}
