/*
 * Builds a route summary screen in code from the Baidu navigation extras (start, end, plan type
 * and distance in meters) and may read it aloud. Colors follow "danm" in the "dan" preferences,
 * and speech follows "pmpm" in "pmp". The text is kept in speech so that onInit, which
 * TextToSpeech calls later, can speak it, and onDestroy shuts the engine down.
 */
package com.jallalor.eic.activity;

import java.util.Calendar;
import java.util.Locale;

import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;

/**
 * 导航页面：显示导航管理交过来的路线（起点、终点、路线偏好、距离），
 * 按导航设置的日夜模式（dan/danm：1自动 2白天 3黑夜）和播报方式（pmp/pmpm：0精简 1专家 2静音）显示和播报
 */
public class BNavigatorActivity extends BaseActivity implements TextToSpeech.OnInitListener {

	private TextToSpeech textToSpeech;
	/**
	 * Stays null in silent mode or any unknown mode, which also skips creating the engine.
	 */
	private String speech;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle route = getIntent().getExtras();
		String start = route.getString(BaiduNaviManager.KEY_START_NAME);
		String end = route.getString(BaiduNaviManager.KEY_END_NAME);
		String plan;
		// Values 2 and 8 get their own labels. Every other value, including a missing key read as
		// 0, falls back to the recommended-route label.
		switch (route.getInt(BaiduNaviManager.KEY_ROUTE_PLAN)) {
		case 2:
			plan = "高速优先路线";
			break;
		case 8:
			plan = "无高速路线";
			break;
		default:
			plan = "推荐路线";
			break;
		}
		// Distance arrives in meters and is shown in kilometres to one decimal: 12345 becomes
		// 12.3. Locale.CHINA keeps the decimal separator a dot.
		String distance = String.format(Locale.CHINA, "全程约%.1f公里", route.getInt(BaiduNaviManager.KEY_DISTANCE) / 1000.0);

		// 日夜模式：自动时6点到18点为白天
		int dayNight = getSharedPreferences("dan", MODE_PRIVATE).getInt("danm", 1);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Mode 3 or any other value gives night. In auto mode, hours 6 through 17 are day, so
		// 18:00 already counts as night.
		boolean day = dayNight == 2 || (dayNight == 1 && hour >= 6 && hour < 18);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16dp converted to pixels: at density 2.0 this is 32px, and each row gets half that above
		// and below.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(day ? Color.WHITE : Color.rgb(0x20, 0x28, 0x30));
		for (String text : new String[] { "起点：" + start, "终点：" + end, plan, distance }) {
			TextView textView = new TextView(this);
			textView.setText(text);
			textView.setTextSize(18);
			textView.setTextColor(day ? Color.BLACK : Color.rgb(0xe0, 0xe0, 0xe0));
			textView.setPadding(0, padding / 2, 0, padding / 2);
			layout.addView(textView);
		}
		Button button = new Button(this);
		button.setText("结束导航");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(button);
		setContentView(layout);

		// 播报：精简只报终点，专家再报起点、距离和路线，静音不播报
		int playMode = getSharedPreferences("pmp", MODE_PRIVATE).getInt("pmpm", 0);
		if (playMode == 0) {
			speech = "开始导航，前往" + end;
		} else if (playMode == 1) {
			speech = "开始导航，从" + start + "前往" + end + "，" + distance + "，" + plan;
		}
		if (speech != null) {
			textToSpeech = new TextToSpeech(this, this);
		}
	}

	@Override
	public void onInit(int status) {
		// Speaks only after a successful init. QUEUE_FLUSH drops anything already queued.
		if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
			textToSpeech.setLanguage(Locale.CHINA);
			textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null, "navigator");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) {
			// Releases the engine. The field is null when no speech text was set, because no
			// engine was created then.
			textToSpeech.shutdown();
		}
	}
}
