package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (the push service can't be had here). It keeps what the app
 * sets in the shared preferences "jpush": "init" (boolean), "resumed" (boolean, between onResume
 * and onPause), "stopped" (boolean), "alias" (string), "tags" (string set), "days" (string set of
 * day numbers), "startHour" and "endHour" (int). setAliasAndTags answers its callback with
 * success (code 0) on the main thread after the call returns.
 */
public class JPushInterface {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Only records the flag; unlike the real JPush library, no push service is started, so no
		// message ever arrives.
		prefs(context).edit().putBoolean("init", true).commit();
	}

	public static void onResume(Context context) {
		prefs(context).edit().putBoolean("resumed", true).commit();
	}

	public static void onPause(Context context) {
		prefs(context).edit().putBoolean("resumed", false).commit();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		Set<String> dayNumbers = new HashSet<String>();
		if (days != null) for (Integer day : days) dayNumbers.add(String.valueOf(day));
		prefs(context).edit().putStringSet("days", dayNumbers).putInt("startHour", startHour).putInt("endHour", endHour).commit();
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// A null alias or null tags leave the kept value as it was; an empty one clears it.
		if (alias != null) editor.putString("alias", alias);
		if (tags != null) editor.putStringSet("tags", new HashSet<String>(tags));
		editor.commit();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always code 0; the real library reports failures, such as timeouts, with
					// other codes.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
