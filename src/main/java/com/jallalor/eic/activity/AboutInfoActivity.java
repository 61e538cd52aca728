/*
 * Shows one of two info pages inside linearLayout_setinfo, chosen by the int extra "about". A
 * value of 0 inflates the about-app layout and wires its rows. A value of 2 puts an
 * AgreeMentFragment in the same container, and any other value leaves it empty. The click handler
 * reads the website and service number back from the two text fields that initAboutApp stores, so
 * those fields are set only when about is 0.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.eic.fragment.AgreeMentFragment;
import com.jallalor.eic.share.DateNow;

/**
 * 关于：about=0 显示关于app页面，about=2 显示用户协议
 */
public class AboutInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView textView_about_officalwebreal;
	private TextView textView_about_service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_info);

		// The launching intent has to carry extras. A missing "about" key reads as 0, so the
		// about-app page is the default.
		switch (getIntent().getExtras().getInt("about")) {
		case 0:// 关于app
			LinearLayout linearLayout_setinfo = (LinearLayout) findViewById(R.id.linearLayout_setinfo);
			// Inflating against the container with attachToRoot false gives the view the
			// container's layout params, and addView then attaches it exactly once.
			View view = LayoutInflater.from(this).inflate(R.layout.fragment_aboutapp, linearLayout_setinfo, false);
			linearLayout_setinfo.addView(view);
			initAboutApp(view);
			break;
		case 2:// 用户协议
			try {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_setinfo, new AgreeMentFragment()).commit();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关于app页面：版本号、官网、购买热线、客服电话
	 */
	private void initAboutApp(View view) {
		view.findViewById(R.id.imageView_set_app_back).setOnClickListener(this);
		view.findViewById(R.id.linear_about_officalurl).setOnClickListener(this);
		view.findViewById(R.id.linear_about_buydevice).setOnClickListener(this);
		view.findViewById(R.id.linear_about_servicephone).setOnClickListener(this);
		textView_about_officalwebreal = (TextView) view.findViewById(R.id.textView_about_officalwebreal);
		textView_about_service = (TextView) view.findViewById(R.id.textView_about_service);

		TextView textView_about_version = (TextView) view.findViewById(R.id.textView_about_version);
		try {
			// The label is the about_nowversion string followed by the installed versionName, for
			// example the prefix plus "1.2". NameNotFoundException only leaves the label
			// unchanged.
			textView_about_version.setText(getResources().getString(R.string.about_nowversion)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_app_back:
			finish();
			break;
		case R.id.linear_about_officalurl:// 打开官网
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(textView_about_officalwebreal.getText().toString())));
			break;
		case R.id.linear_about_buydevice:// 拨打购买热线
			DateNow.buyDeviceToPhone(this);
			break;
		case R.id.linear_about_servicephone:// 拨打客服电话
			startActivity(new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + textView_about_service.getText().toString())));
			break;
		default:
			break;
		}
	}
}
