/*
 * Int codes for register and road-navigation states. The groups reuse the same small numbers,
 * starting at 0 or 1, so a code only has meaning beside its own group.
 */
package com.jallalor.eic.judgement;

public class JudgeTemp {
	public static final int REGEIST_PHONE=0;
	public static final int REGEIST_PHONE_CODE=1;
	public static final int REGEIST_RESETPHONE=2;
	public static final int ROADNAV_HISTORY_ADAPTER_INCONSHOW=0;
	public static final int ROADNAV_HISTORY_ADAPTER_INCONHIDE=1;
	public static final int ROADNAV_ICON_CHOOSE_COMMON=1;
	public static final int ROADNAV_ICON_CHOOSE_DAOHANG=2;
	public static final int ROADNAV_START_NAV_SAVE=0;
	public static final int ROADNAV_START_NAV_HISTORY=1;
	
}
