/*
 * Shared constants for screens that pass data through Intent extras: the String constants are
 * extra keys, and the int constants are values sent under them. Several ints reuse the same number
 * across groups, so each value only means something beside its own key.
 */
package com.jallalor.eic.intent;

public class IntentArgument {
    public static final String INTENT_GET_PHONE_CODE="judge";
    public static final String INTENT_CARMODE_BOUND="regeistintent";
    public static final int INTENT_ONACTIVITY_SN_RESULTOK=0;
    public static final String INTENT_REGEIST_PHONE_KEY="phone";
    public static final String INTENT_REGEIST_PHONECODE_KEY="phonecode";
    public static final String INTENT_ROADNAV_PIC_CHOOSE_KEY="icon";
    public static final String INTENT_ROADNAV_SET_KEY="setchoose";
    public static final String INTENT_ROADNAV_PLACE_KEY="commonedit";  //公司或家
    /**
     * Value 2 under the commonmap key, which the note below gives as the common-places case;
     * INTENT_ROADNAV_SEARCH_PLACE is the matching 1 case.
     */
    public static final int INTENT_ROADNAV_COMMON_MAP_PLACE=2;
    public static final String INTENT_ROADNAV_COMMON_MAP_KEY="commonmap";  //地图从哪里打开：1 路线搜索，2 常用地点
    public static final int INTENT_ROADNAV_ME_PLACE=1;
    public static final int INTENT_ROADNAV_COMPANY_PLACE=2;
    public static final int INTENT_ROADNAV_PIC_CHOOSE_PLACE=1;
    public static final int INTENT_ROADNAV_PIC_ROAD_PLACE=2;
    public static final int INTENT_ROADNAV_SEARCH_PLACE=1; 
    public static final int INTENT_FORGET_SN=0;
    public static final int INTENT_FORGET_PHONE=1;
    /**
     * INTENT_SN_DEVICEBOUND and INTENT_PHONE_RESET are both 3, so the two cannot be told apart by
     * value alone.
     */
    public static final int INTENT_SN_DEVICEBOUND=3;
    public static final int INTENT_PHONE_RESET=3;
    public static final String INTENT_FORGET_SNANDPHONE="snandphone";  //忘记设备编码或手机号
}
