/*
 * Hosts a sliding-menu screen with a left menu fragment behind and a content fragment in front.
 * The content fragment is restored from saved state, or else picked from a stored main/road-nav
 * preference. switchContent lets other screens swap the front fragment and keeps mContent current,
 * and onSaveInstanceState stores it so onCreate can restore it. When a stored flag is set, a
 * register dialog appears at startup. Pressing Back twice within two seconds clears the "fragment"
 * preferences and ends the process.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.jallalor.eic.dialog.AlertDialogRegister;
import com.jallalor.eic.fragment.LeftMenuFragment;
import com.jallalor.eic.fragment.MainFragment;
import com.jallalor.eic.fragment.RoadNavFragment;
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.JudgeTemp;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SlidingFragmentActivity {
	/**
	 * Fragment currently in content_frame; saved under key "mContent" and read back in onCreate,
	 * so every replacement must update it.
	 */
	private Fragment mContent;
	private FragmentManager manager;
	/**
	 * On recreation the menu fragment is looked up by id instead of rebuilt, so a second menu is
	 * not added.
	 */
	Fragment mFrag;
	private String username;
	private SharedPreferences registerPreferences;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		// A saved username from the bundle takes priority over the stored preference.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(MainActivity.this);
		}

		registerPreferences = getSharedPreferences("register", Activity.MODE_PRIVATE);
		// The dialog is shown only when the "register" preferences hold true for "registerid"; it
		// defaults to false when absent.
		showDialogWarn(registerPreferences);
		manager = getSupportFragmentManager();
		// The behind view must be set before menu_frame is used, because that container belongs to
		// this layout.
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			mFrag = manager.findFragmentById(R.id.menu_frame);
		}

		if (mFrag == null) {
			mFrag = new LeftMenuFragment();
			manager.beginTransaction().replace(R.id.menu_frame, mFrag).commit();
		}

		int intentToMainOrRoadNav = SharePreferenceUtils.getIntentToMainOrRoadnav(MainActivity.this);
		if (mContent != null) {
			// The content page restored on recreation stays.
		} else if (intentToMainOrRoadNav == JudgeTemp.INTENT_MAIN) {
			mContent = new MainFragment();
			manager.beginTransaction().replace(R.id.content_frame, mContent).commit();
		} else if (intentToMainOrRoadNav == JudgeTemp.INTENT_ROADNAV) {
			mContent = new RoadNavFragment();
			manager.beginTransaction().replace(R.id.content_frame, mContent).commit();
		} else {
			mContent = new MainFragment();
			manager.beginTransaction().replace(R.id.content_frame, mContent).commit();
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset); // 菜单预留宽度
		sm.setFadeEnabled(true);
		sm.setBehindScrollScale(0.8f);
		sm.setFadeDegree(0.8f);
		sm.setDrawingCacheEnabled(true); // 开启菜单绘制缓存机制
		sm.setAnimationCacheEnabled(true); // 开启动画缓存机制
		sm.setBackgroundImage(R.drawable.main_menu_background);
		// Swiping the content does not open the menu, so onMenuClick is the way to open it.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setBehindCanvasTransformer(new CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu scales from 0.75 when closed to 1.0 when open; at percentOpen 0.5 it is
				// 0.875. The pivot sits half a width left of the canvas.
				canvas.scale((float) (0.75 + percentOpen * 0.25), (float) (0.75 + percentOpen * 0.25), -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
		sm.setAboveCanvasTransformer(new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks from 1.0 to 0.75 as the menu opens, pivoting at its left
				// edge and vertical centre.
				canvas.scale((float) (1.0 - percentOpen * 0.25), (float) (1.0 - percentOpen * 0.25), 0, canvas.getHeight() / 2);
			}
		});
	}

	// 选择跳转界面
	@SuppressLint("Recycle")
	public void switchContent(Fragment fragment, int fragmentCode) {
		// Any exception from the transaction is swallowed. mContent is assigned only after commit
		// returns, so it is not changed when commit throws.
		try {
			if (manager == null) {
				manager = getSupportFragmentManager();
			}
			manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			mContent = fragment;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate get the same fragment back through getFragment with the same key.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showDialogWarn(SharedPreferences preferences) {
		if (preferences.getBoolean("registerid", false)) {
			AlertDialogRegister alertDialogRegister = new AlertDialogRegister(MainActivity.this,
					getResources().getString(R.string.register_0), getResources().getString(R.string.register_1),
					getResources().getString(R.string.register_2), getResources().getString(R.string.register_3),
					getResources().getString(R.string.register_4));
			alertDialogRegister.creatDialog();
		}
	}

	public void onMenuClick() {
		// Toggles the menu with animation and closes it if it is already showing.
		if (!getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showMenu(true);
		} else {
			getSlidingMenu().showContent();
		}
	}

	/**
	 * Static, so it is shared across instances and survives recreation within the process; it
	 * stays true for two seconds after a first Back press.
	 */
	private static Boolean isExit = false;

	@Override
	// 重写了onKeyDown()系统原有方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/*
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Each first press starts a new Timer, whose task clears the flag on the timer's
			// thread after 2000 ms.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则退出状态为FALSE
		} else {
			// A second press inside the window clears the "fragment" preferences, finishes, and
			// terminates the whole process.
			SharedPreferences preferences = getSharedPreferences("fragment",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear().commit();
			finish();
			System.exit(0);
		}
	}

}
