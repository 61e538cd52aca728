/*
 * Hosts CheckRealTimeFragment in linearLayout_check_addcontent and sends the back key to the
 * linear_back view's click.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.jallalor.eic.fragment.CheckRealTimeFragment;

/**
 * 安全检测：放入当天检测页面；启动它的intent带着trouble（main 或 record），页面按它返回
 */
public class SafetyCheckActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safety_check);
		try {
			// 重建时（如旋转）FragmentManager 已放回原来的页面
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_check_addcontent, new CheckRealTimeFragment()).commit();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 与页面的返回按钮相同：从车况记录来的回车况记录，否则回主页
			findViewById(R.id.linear_back).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
