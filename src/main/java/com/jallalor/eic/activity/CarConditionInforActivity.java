/*
 * Shows the detail page for one vehicle reading, picked by the int extra "temp" matching a
 * Config.RECORD_* constant, inside linearLayout_carconditioninfo_add. The back key returns to
 * CarConditionRecordActivity rather than just popping this screen.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.jallalor.eic.fragment.AllFuelFragment;
import com.jallalor.eic.fragment.AllMilesFragment;
import com.jallalor.eic.fragment.AverageSpeedFragment;
import com.jallalor.eic.fragment.BatteryFragment;
import com.jallalor.eic.fragment.HundredMilesFragment;
import com.jallalor.eic.fragment.RemainFuelFragment;
import com.jallalor.eic.utils.Config;

/**
 * 车况详情：按intent里的temp放入对应的页面，页面从intent里取username
 */
public class CarConditionInforActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_condition_infor);

		Fragment fragment;
		switch (getIntent().getExtras().getInt("temp")) {
		case Config.RECORD_BATTERY:// 蓄电池电压
			fragment = new BatteryFragment();
			break;
		case Config.RECORD_OILREMAIN:// 剩余油量
			fragment = new RemainFuelFragment();
			break;
		case Config.RECORD_ALLMILES:// 总里程
			fragment = new AllMilesFragment();
			break;
		case Config.RECORD_ALLFUEL:// 总油耗
			fragment = new AllFuelFragment();
			break;
		case Config.RECORD_HUNDREDMILES:// 百公里油耗
			fragment = new HundredMilesFragment();
			break;
		case Config.RECORD_AVERAGESPEED:// 平均车速
			fragment = new AverageSpeedFragment();
			break;
		// An unknown temp returns early and leaves the container empty.
		default:
			return;
		}
		try {
			// 重建时（如旋转）FragmentManager 已放回原来的页面
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_carconditioninfo_add, fragment).commit();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's ACTION_DOWN is taken here. Every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 与页面的返回按钮相同：回到车况记录
			startActivity(new Intent(this, CarConditionRecordActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
