/*
 * Shared int flags for intent targets, dialog modes, history icon visibility, navigation icon
 * choice and clear-or-keep choices. Values repeat across groups (many are 0 or 1), so a constant
 * only means something next to the other constants of its own group.
 */
package com.jallalor.eic.utils;

public class JudgeTemp {
    public static final int NORMAL = 0;
    public static final int VIETOR = 1;
    public static final int CLEAR = 1;
    public static final int NO_CLEAR = 0;
    public static final int INTENT_ROADNAV = 1;
    public static final int INTENT_MAIN = 0;
    public static final int INTENT_CARFINISH = 1;
    public static final int INTENT_CARMODE = 0;
    public static final int FORGET_RESET = 1;
    public static final int FORGET_LOGIN = 0;
    public static final int DIALOG_REGEIST_CANCLE_ROADNAV = 0;
    public static final int DIALOG_SN_BOUND = 0;
    public static final int ROADNAV_HISTORY_ADAPTER_INCONHIDE = 1;
    public static final int ROADNAV_HISTORY_ADAPTER_INCONSHOW = 0;
    public static final int ROADNAV_ICON_CHOOSE_COMMON = 1;
    public static final int ROADNAV_ICON_CHOOSE_DAOHANG = 2;
    public static final int DIALOG_CANCLE = 1;
    public static final int ROADNAV_START_NAV_SAVE = 0;
    public static final int ROADNAV_START_NAV_HISTORY = 1;

    /**
     * These two use 3 and 4, so they stay apart from the 0 and 1 intent values above.
     */
    public static final int INTENT_CARBOUND = 3;
    public static final int INTENT_CARMAIN = 4;
    public static final int DIALOG_MODE_CHOOSE = 1;
}
