/*
 * A static instance is set in onCreate and is null before that. The activity list holds strong
 * references until exit or exitOne removes them. Flows register pages with addActivity and close
 * them together at the end.
 */
package com.jallalor.eic.share;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * The application: keeps the pages that a flow opened (registration, password recovery, change of
 * phone) so that the flow can close them all, or the last one, when it ends.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private String userName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** 记录一个页面，同一页面只记一次 */
	public void addActivity(Activity activity) {
		// contains() uses equals, which for activities is identity, so the same page can't be
		// added twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭记录的所有页面（进程不退出，调用者随后打开下一页） */
	public void exit() {
		// finish() only schedules destruction and doesn't touch this list, so iterating and then
		// clearing is fine.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/** 关闭最后记录的页面 */
	public void exitOne() {
		if (!activities.isEmpty()) {
			// Removes the most recently added page, not the current foreground one, and does
			// nothing when the list is empty.
			activities.remove(activities.size() - 1).finish();
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
