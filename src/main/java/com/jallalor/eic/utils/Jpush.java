/*
 * Static helpers that pass a Context straight to JPushInterface to start the SDK, report pause and
 * resume, stop or restart pushes, limit the hours when pushes arrive, and register an alias with
 * tags. None of them keeps state between calls, so callers must make the calls in whatever order
 * the SDK expects, for example initJpush before the others.
 */
package com.jallalor.eic.utils;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * 类Jpush.java的实现描述：极光推送
 */
public class Jpush {
    public static final int JUPH_SET_OPEN = 1;

    public static final int JUPH_SET_CLOSE = 0;


    public static void initJpush(Context mContext) {
        JPushInterface.init(mContext);
    }

    public static void onPauseJpush(Context mContext) {
        JPushInterface.onPause(mContext);
    }

    public static void onResumeJpush(Context mContext) {
        JPushInterface.onResume(mContext);
    }

    public static void onStopJpush(Context mContext) {
        // stopPush stops pushes altogether, unlike onPause, which only reports the screen's pause;
        // resumeJpush is the matching call that restarts them.
        JPushInterface.stopPush(mContext);
    }

    public static void resumeJpush(Context mContext) {
        JPushInterface.resumePush(mContext);
    }

    public static void onsetTimeJpush(Context mContext, int start, int end) {
        // All seven weekdays (0 is Sunday) are added, so only the start to end hour window limits
        // when pushes arrive.
        Set<Integer> days = new HashSet<>();
        // 0 周日
        days.add(0);
        // 1 周一
        days.add(1);
        // 2 周二
        days.add(2);
        // 3 周三
        days.add(3);
        // 4 周四
        days.add(4);
        // 5 周五
        days.add(5);
        // 6 周六
        days.add(6);


        // start and end are hours of the day, as JPush setPushTime takes them.
        JPushInterface.setPushTime(mContext, days, start, end);
    }

    /**
     * username becomes the alias and tags the tag set; the callback only logs the alias and tags it
     * gets back.
     */
    public static void setMessageTagAndAlias(Context mContext, String username, Set<String> tags) {
        JPushInterface.setAliasAndTags(mContext,
                        username,
                        tags,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.i("====", "==" + s + "==" + set);
                    }
                });
    }
}
