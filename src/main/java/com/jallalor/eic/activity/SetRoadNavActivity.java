/*
 * Navigation settings screen with three radio groups: day/night display, route plan and voice play
 * mode. Each group is backed by its own SharedPreferences file holding one int. onStart checks the
 * button that matches the stored value, then attaches a listener that commits the new value on
 * every change. The stored values are 1, 2 and 3 for day/night, 1, 2 and 8 for route plan, and 0,
 * 1 and 2 for play mode. The only click handled is the back image, which closes the screen.
 */
package com.jallalor.eic.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jallalor.eic.activity.R;

public class SetRoadNavActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup radioGroup_set_roadnav_dayandnight;
	private RadioGroup radioGroup_set_roadnav_routeplan_choose;
	private RadioGroup radioGroup_set_roadnav_play_mode;
	
	private RadioButton radio_day_or_night;
	private RadioButton radio_day;
	private RadioButton radio_night;
	private RadioButton radio_recommend;
	private RadioButton radio_maxspeed;
	private RadioButton radio_minmoney;
	private RadioButton radio_new;
	private RadioButton radio_exper;
	private RadioButton radio_silence;

	private SharedPreferences day_night_preference;
	private SharedPreferences.Editor day_night_editor;
	
	private SharedPreferences routeplan_choose_preference;
	private SharedPreferences.Editor routeplan_choose_editor;
	
	private SharedPreferences play_mode_preference;
	private SharedPreferences.Editor play_mode_editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_road_nav);

		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reloads the stored values. On the first
		// start no listener is attached yet when the saved button is checked, so loading writes
		// nothing. On later starts the earlier listener writes back the same value.
		setDayAndNight();
		setRoutePlanChoose();
		setPlayMode();
	}
	
	/**
	 * 初始化Activity布局
	 */
	public void initView() {
		
		findViewById(R.id.imageView_set_roadnav_back).setOnClickListener(this);
		
		radioGroup_set_roadnav_dayandnight = (RadioGroup) findViewById(R.id.radioGroup_set_roadnav_dayandnight);
		radioGroup_set_roadnav_routeplan_choose = (RadioGroup) findViewById(R.id.radioGroup_set_roadnav_routeplan_choose);
		radioGroup_set_roadnav_play_mode = (RadioGroup) findViewById(R.id.radioGroup_set_roadnav_play_mode);
		
		radio_day_or_night = (RadioButton) findViewById(R.id.radio_day_or_night);
		radio_day = (RadioButton) findViewById(R.id.radio_day);
		radio_night = (RadioButton) findViewById(R.id.radio_night);
		radio_recommend = (RadioButton) findViewById(R.id.radio_recommend);
		radio_maxspeed = (RadioButton) findViewById(R.id.radio_maxspeed);
		radio_minmoney = (RadioButton) findViewById(R.id.radio_minmoney);
		radio_new = (RadioButton) findViewById(R.id.radio_new);
		radio_exper = (RadioButton) findViewById(R.id.radio_exper);
		radio_silence = (RadioButton) findViewById(R.id.radio_silence);
		
	}
	
	/**
	 * 设置播报方式
	 */
	public void setPlayMode() {
		// The editor is kept in a field so the listener below can reuse it for every change.
		play_mode_preference = getSharedPreferences("pmp", MODE_PRIVATE);
		play_mode_editor = play_mode_preference.edit();
		
		// A missing key reads 0, so a fresh install checks radio_new. Any stored value other than
		// 0 or 1 checks radio_silence.
		if (play_mode_preference.getInt("pmpm", 0) == 0) {
			radio_new.setChecked(true);
		}else if (play_mode_preference.getInt("pmpm", 0) == 1) {
			radio_exper.setChecked(true);
		}else {
			radio_silence.setChecked(true);
		}
		
		radioGroup_set_roadnav_play_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switches on the group's current checked id rather than checkedId. Each branch
				// commits at once, so the choice is saved before the screen closes.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radio_new://精简
					play_mode_editor.putInt("pmpm", 0);
					play_mode_editor.commit();
					break;
					
				case R.id.radio_exper://专家
					play_mode_editor.putInt("pmpm", 1);
					play_mode_editor.commit();
					break;
					
				case R.id.radio_silence://静音
					play_mode_editor.putInt("pmpm", 2);
					play_mode_editor.commit();
					break;

				default:
					break;
				}
			}
		});
		
	}

	/**
	 * 设置日夜模式
	 */
	public void setDayAndNight() {

		day_night_preference = getSharedPreferences("dan", MODE_PRIVATE);
		day_night_editor = day_night_preference.edit();

		// A missing key reads 1 and checks radio_day_or_night. Any value other than 1 or 2 checks
		// radio_night.
		if (day_night_preference.getInt("danm", 1) == 1) {
			radio_day_or_night.setChecked(true);
		} else if (day_night_preference.getInt("danm", 1) == 2) {
			radio_day.setChecked(true);
		} else {
			radio_night.setChecked(true);
		}

		radioGroup_set_roadnav_dayandnight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (group.getCheckedRadioButtonId()) {
				case R.id.radio_day_or_night://自动
					day_night_editor.putInt("danm", 1);
					day_night_editor.commit();
					break;

				case R.id.radio_day://白天
					day_night_editor.putInt("danm", 2);
					day_night_editor.commit();
					break;
					
				case R.id.radio_night://黑夜
					day_night_editor.putInt("danm", 3);
					day_night_editor.commit();
					break;

				default:
					break;
				}
				Log.i("=====设置页面的日夜模式====", "======" + day_night_preference.getInt("danm", 3));
			}

		});

	}

	/**
	 * 设置路线规划
	 */
	public void setRoutePlanChoose() {

		routeplan_choose_preference = getSharedPreferences("rcp", MODE_PRIVATE);
		routeplan_choose_editor = routeplan_choose_preference.edit();

		// A missing key reads 1 and checks radio_recommend. The radio_minmoney button stores 8,
		// which falls to the else branch and checks radio_minmoney again on reload.
		if (routeplan_choose_preference.getInt("rcpm", 1) == 1) {
			radio_recommend.setChecked(true);
		} else if (routeplan_choose_preference.getInt("rcpm", 1) == 2) {
			radio_maxspeed.setChecked(true);
		} else {
			radio_minmoney.setChecked(true);
		}

		radioGroup_set_roadnav_routeplan_choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (group.getCheckedRadioButtonId()) {
				case R.id.radio_recommend://推荐路线
					routeplan_choose_editor.putInt("rcpm", 1);
					routeplan_choose_editor.commit();
					break;

				case R.id.radio_maxspeed://高速优先路线
					routeplan_choose_editor.putInt("rcpm", 2);
					routeplan_choose_editor.commit();
					break;
					
				case R.id.radio_minmoney://无高速路线
					// Stores 8, not 3. The loader treats any value other than 1 or 2 as this
					// button.
					routeplan_choose_editor.putInt("rcpm", 8);
					routeplan_choose_editor.commit();
					break;

				default:
					break;
				}

			}
		});

	}

	/**
	 * 返回按钮点击，关闭页面
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_set_roadnav_back:
			// Needs no save step, because each listener has already committed its change.
			finish();
			break;

		default:
			break;
		}
		
	}

}
