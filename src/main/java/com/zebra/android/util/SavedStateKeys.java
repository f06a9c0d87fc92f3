/*
 * Shared string keys for saving and restoring instance state. Every value begins with "state_" and
 * no two values are equal, so different kinds of value can sit in the same saved state without
 * overwriting one another. The numbered variants give up to five keys per kind, the unnumbered one
 * plus 1 to 4, for screens that keep several values of one kind.
 */
package com.zebra.android.util;

/**
 * saveInstanceState and restore
 *
 */
public class SavedStateKeys {

    public static final String KEY_PAGE_INDEX = "state_pageIndex";

    public static final String KEY_STATE = "state_state";

    public static final String KEY_STATE1 = "state_state1";

    public static final String KEY_STATE2 = "state_state2";

    public static final String KEY_STATE3 = "state_state3";

    public static final String KEY_STATE4 = "state_state4";

    /**
     * Keys are compared as whole strings, so sharing the "state_state" start does not clash with
     * KEY_STATE.
     */
    public static final String KEY_STATE_TIME = "state_state_time";

    public static final String KEY_DATA = "state_data";

    public static final String KEY_DATA1 = "state_data1";

    public static final String KEY_DATA2 = "state_data2";

    public static final String KEY_DATA3 = "state_data3";

    public static final String KEY_DATA4 = "state_data4";

    /**
     * Distinct from the KEY_DATA keys, so a list and a single item can be saved side by side.
     */
    public static final String KEY_LIST_DATA = "state_listdata";

    public static final String KEY_LIST_DATA1 = "state_listdata1";

    public static final String KEY_LIST_DATA2 = "state_listdata2";

    public static final String KEY_LIST_DATA3 = "state_listdata3";

    public static final String KEY_LIST_DATA4 = "state_listdata4";

    public static final String KEY_NAME = "state_name";

    public static final String KEY_ID = "state_id";

    public static final String KEY_URI = "state_uri";

    public static final String KEY_TYPE = "state_type";

    public static final String KEY_LOCATION = "state_location";
}
