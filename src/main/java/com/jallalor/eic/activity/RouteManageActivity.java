/*
 * Hosts two tabs in one container: a recorded-route fragment shown at start and a real-time
 * monitor fragment. Each tab click swaps in a new fragment instance. It also disables the tapped
 * image and enables the other one, so the tab already showing cannot be chosen again. Back
 * explicitly reopens MainActivity; Home resets a flag in the "thread" preferences.
 */
package com.jallalor.eic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.fragment.RealTimeMonitorFragment;
import com.jallalor.eic.fragment.RecordRouteFragment;

/**
 * 行车记录
 */
public class RouteManageActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "RouteManageActivity";
	
	private ImageView imageView_manager_monitor;//实时监控
	private ImageView imageView_manager_record;//行车记录
	/**
	 * Kept only for the first transaction in onCreate; the tab clicks start their own
	 * transactions.
	 */
	FragmentManager manager;
    FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the window pixel format before content is attached.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		//移除标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_manage);
		//初始化布局
		initView();
		//初始化Fragment
		try {
			manager = getSupportFragmentManager();
			transaction = manager.beginTransaction();
			RecordRouteFragment recordRouteFragment = new RecordRouteFragment();
			// The "record" tag applies only to this first fragment; the replacements made by the
			// tab clicks have no tag.
			transaction.replace(R.id.linearLayout_monitor, recordRouteFragment, "record").commit();
		} catch (Exception e) {
		}
		// Matches the startup fragment: the record tab is disabled because it is already showing.
		imageView_manager_monitor.setEnabled(true);
		imageView_manager_record.setEnabled(false);
	}
	/**
	 * 初始化布局
	 */
	public void initView(){
		imageView_manager_monitor = (ImageView) findViewById(R.id.imageView_manager_monitor);
		imageView_manager_record = (ImageView) findViewById(R.id.imageView_manager_record);
		
		imageView_manager_monitor.setOnClickListener(this);
		imageView_manager_record.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_manager_record:
			imageView_manager_monitor.setEnabled(true);
			imageView_manager_record.setEnabled(false);
			try {
				// Any exception from the transaction is swallowed, but the enabled states above
				// have already changed.
				getSupportFragmentManager().beginTransaction().replace(R.id.linearLayout_monitor, new RecordRouteFragment()).commit();
			} catch (Exception e) {
			}
			break;
		case R.id.imageView_manager_monitor:
			imageView_manager_monitor.setEnabled(false);
			imageView_manager_record.setEnabled(true);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.linearLayout_monitor, new RealTimeMonitorFragment()).commit();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity explicitly and finishes this screen, so returning does not
		// depend on what is under it on the stack.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK 
                && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(RouteManageActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
        } else if (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
        	// Home writes 0 to "threadtemp" in the private "thread" preferences and reports the
        	// key as handled.
        	SharedPreferences preferences = getSharedPreferences("thread", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putInt("threadtemp", 0);
    		editor.commit();
    		flag = true;
        }else{
        	flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
