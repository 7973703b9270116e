/*
 * Describes one row of a settings list: a ViewType picks the row layout, and flags choose whether
 * an arrow, check mark or toggle appears, along with main and sub text, a drawable resource id and
 * a hotspot password. Rows are built through static factories that start from the two-argument
 * constructor's defaults and then set only the fields their layout needs. Enabled and checked
 * state sit behind accessors, while the rest are public fields that callers may change after
 * creation.
 */
package com.pritabex.lima.data;

import com.pritabex.lima.R;

public class PrefListItem {
    /**
     * Row layouts; each constant is produced by at least one factory, for example newSubText gives
     * DUALSAVE_COUNT and newInnerButton gives HOTSPOT_LIST.
     */
    public enum ViewType {
        RIGHT_TEXT,
        LOWER_TEXT,
        MAIN_TEXT_ONLY,

        DUALSAVE_COUNT,
        USER_INFO,

        HOTSPOT_LIST,
        EMPTY_ITEM,
        PUSH_ALRAM_HEADER_ITEM,
    }

    private boolean enabled;
    /**
     * Caller-chosen identifier passed to every constructor and factory; nothing here checks that
     * ids are unique.
     */
    public int id;
    public ViewType mType;
    public String mMainText;
    public String mSubText;
    public boolean mbShowArrow;
    public boolean mbShowCheck;
    public boolean mbShowToggle;
    public String mHotspotPassword;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The only setter for a public text field; assigning mSubText directly has the same effect.
     */
    public void setSubText(String msg) {
        this.mSubText = msg;
    }

    /**
     * -1 means no drawable chosen. newArrow, newLowerTextArrow and newRightTextArrow use
     * selector_list_icon, newInnerButton uses selector_list_info, and newDefaultButton takes the
     * caller's resource id.
     */
    public int mButtonResId;

    /**
     * Sets the same defaults without an id or type, leaving id at 0 and mType null.
     */
    private PrefListItem() {
        this.enabled = true;
        this.checked = false;
        this.mbShowArrow = false;
        this.mbShowCheck = false;
        this.mbShowToggle = false;
        this.mButtonResId = -1;
    }

    /**
     * Every factory goes through this constructor, so each row starts enabled, unchecked, with no
     * arrow, check or toggle and mButtonResId -1.
     */
    public PrefListItem(int id, ViewType type) {
        this.enabled = true;
        this.checked = false;
        this.mbShowArrow = false;
        this.mbShowCheck = false;
        this.mbShowToggle = false;
        this.mButtonResId = -1;
        this.id = id;
        this.mType = type;
    }

    /**
     * mbShowArrow is first reset to false and then overwritten with bArrow, so the passed flag is
     * what remains.
     */
    public PrefListItem(int id, ViewType type, boolean bArrow) {
        this.enabled = true;
        this.checked = false;
        this.mbShowArrow = false;
        this.mbShowCheck = false;
        this.mbShowToggle = false;
        this.mButtonResId = -1;
        this.id = id;
        this.mType = type;
        this.mbShowArrow = bArrow;
    }

    /**
     * Adds the check flag; no constructor sets the toggle, which only newToggle and
     * newLowerTextToggle turn on.
     */
    public PrefListItem(int id, ViewType type, boolean bArrow, boolean bCheck) {
        this.enabled = true;
        this.checked = false;
        this.mbShowArrow = false;
        this.mbShowCheck = false;
        this.mbShowToggle = false;
        this.mButtonResId = -1;
        this.id = id;
        this.mType = type;
        this.mbShowArrow = bArrow;
        this.mbShowCheck = bCheck;
    }

    // mainText + arrow
    public static PrefListItem newArrow(int id, String mainText) {
        // Unlike newCheck and newToggle, this also sets the icon resource, so arrow rows carry
        // selector_list_icon.
        PrefListItem ret = new PrefListItem(id, ViewType.MAIN_TEXT_ONLY);
        ret.mMainText = mainText;
        ret.mButtonResId = R.drawable.selector_list_icon;
        ret.mbShowArrow = true;

        return ret;
    }

    // Main Text + check
    public static PrefListItem newCheck(int id, String mainText) {
        PrefListItem ret = new PrefListItem(id, ViewType.MAIN_TEXT_ONLY);
        ret.mMainText = mainText;
        ret.mbShowCheck = true;

        return ret;
    }

    // Main Text Only Type
    public static PrefListItem newDefault(int id, String mainText) {
        // MAIN_TEXT_ONLY is shared by newArrow, newCheck, newDefault, newDefaultButton and
        // newToggle, which differ only in their flags and resource id; this one leaves every flag
        // off.
        PrefListItem ret = new PrefListItem(id, ViewType.MAIN_TEXT_ONLY);
        ret.mMainText = mainText;
        return ret;
    }

    public static PrefListItem newDefaultButton(int id, String mainText, int resId) {
        PrefListItem ret = new PrefListItem(id, ViewType.MAIN_TEXT_ONLY);
        ret.mMainText = mainText;
        ret.mButtonResId = resId;
        ret.mbShowArrow = true;
        return ret;
    }

    // Empty Item
    public static PrefListItem newEmpty(int id) {
        // The constructor has already stored id, so this assignment writes the same value again.
        PrefListItem ret = new PrefListItem(id, ViewType.EMPTY_ITEM);
        ret.id = id;

        return ret;
    }

    // hotspot 설정할때 전용 listItem
    public static PrefListItem newInnerButton(int id, String mainText, String hotspotpassword) {
        // Stores the given password as a plain String on the row, next to the info icon resource
        // and the arrow flag.
        PrefListItem ret = new PrefListItem(id, ViewType.HOTSPOT_LIST);
        ret.id = id;
        ret.mMainText = mainText;
        ret.mButtonResId = R.drawable.selector_list_info;
        ret.mbShowArrow = true;
        ret.mHotspotPassword = hotspotpassword;
        return ret;
    }

    // mainText + subText
    public static PrefListItem newLowerText(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.LOWER_TEXT);
        ret.mMainText = mainText;
        ret.mSubText = subText;

        return ret;
    }

    // mainText + subText + arrow
    public static PrefListItem newLowerTextArrow(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.LOWER_TEXT);
        ret.mMainText = mainText;
        ret.mSubText = subText;
        ret.mButtonResId = R.drawable.selector_list_icon;
        ret.mbShowArrow = true;

        return ret;
    }

    // mainText + subText + check
    public static PrefListItem newLowerTextCheck(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.LOWER_TEXT);
        ret.mMainText = mainText;
        ret.mSubText = subText;
        ret.mbShowCheck = true;
        return ret;
    }

    // mainText + subText + Toggle
    public static PrefListItem newLowerTextToggle(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.LOWER_TEXT);
        ret.mMainText = mainText;
        ret.mSubText = subText;
        ret.mbShowToggle = true;
        return ret;
    }

    // Header Item
    public static PrefListItem newPushHeaderItem(int id, String mainText) {
        // Header row with only main text; all flags keep their constructor defaults.
        PrefListItem ret = new PrefListItem(id, ViewType.PUSH_ALRAM_HEADER_ITEM);
        ret.id = id;
        ret.mMainText = mainText;

        return ret;
    }

    // Main Text + subText(우측정렬)
    public static PrefListItem newRightText(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.RIGHT_TEXT);
        ret.mMainText = mainText;
        ret.mSubText = subText;
        return ret;
    }

    // Main Text + subText(우측정렬) + arrow
    public static PrefListItem newRightTextArrow(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.RIGHT_TEXT);
        ret.mMainText = mainText;
        ret.mSubText = subText;
        ret.mButtonResId = R.drawable.selector_list_icon;
        ret.mbShowArrow = true;
        return ret;
    }

    /**
     * Builds a DUALSAVE_COUNT row with main and sub text; the ordinary main-plus-subtext layout
     * comes from newLowerText instead.
     */
    public static PrefListItem newSubText(int id, String mainText, String subText) {
        PrefListItem ret = new PrefListItem(id, ViewType.DUALSAVE_COUNT);
        ret.mMainText = mainText;
        ret.mSubText = subText;
        return ret;
    }

    // Main Text + Toggle Button
    public static PrefListItem newToggle(int id, String mainText) {
        PrefListItem ret = new PrefListItem(id, ViewType.MAIN_TEXT_ONLY);
        ret.mMainText = mainText;
        ret.mbShowToggle = true;

        return ret;
    }

    // For User Info
    public static PrefListItem newUserInfo(int id, String userName, String userId) {
        // Reuses mMainText for the user name and mSubText for the user id, so a USER_INFO row
        // exposes them through those fields.
        PrefListItem ret = new PrefListItem(id, ViewType.USER_INFO);
        ret.mMainText = userName;
        ret.mSubText = userId;

        return ret;
    }

}
