/*
 * Splash screen that, when a network is available, fetches version information on a worker thread
 * and then either starts the update flow or, after a delay, moves on. Moving on sends a first run,
 * or an install whose versionCode differs from the stored one, to LeadMainActivity, and everything
 * else to LoginActivity. The worker posts its outcome to handler, which schedules message 1000 on
 * delayHandler to call setIntent. Without a network, setIntent runs at once.
 */
package com.jallalor.eic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.VersionUpdate;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class StartActivity extends BaseActivity {
	
	/**
	 * Filled in by setIntent and read there for the versionCode.
	 */
	PackageInfo packageInfo;
	private static final String TAG = "StartActivity";
	private String versionName;
	/**
	 * versionCheckUrl is versionUrl with "?version=" and the package versionName appended; it
	 * stays null if the package lookup fails.
	 */
	private String versionCheckUrl, versionUrl = "https://api.example:8080/4s_web/GetVersionServlet";
	private VersionUpdate update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		// 获取版本号
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			versionCheckUrl = versionUrl + "?version=" + versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Without a connection the version check is skipped and routing happens immediately.
		if (!NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
			setIntent();
		} else {

			// The request runs off the main thread, and its result returns through handler.
			new VersionThread(versionCheckUrl).start();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Takes no arguments, so it overloads rather than replaces Activity.setIntent(Intent).
	 */
	public void setIntent() {
		try {
			SharedPreferences setting = getSharedPreferences("startapp", Context.MODE_PRIVATE);
			// A missing key defaults to true, so the very first launch counts as a first run.
			Boolean user_first = setting.getBoolean("first", true);
			Log.i("===" + TAG, "==user_first===" + user_first);
			SharedPreferences versioncode = getSharedPreferences("versioncode", Context.MODE_PRIVATE);
			packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			if (user_first) {// 第一次登陆启动引导页面
				// Both flags are committed synchronously before navigating, so the next launch
				// sees them.
				setting.edit().putBoolean("first", false).commit();
				versioncode.edit().putInt("versioncd", packageInfo.versionCode).commit();
				Log.i("===" + TAG, "==获取code=" + packageInfo.versionCode);
				Intent intent = new Intent();
				intent.setClass(StartActivity.this, LeadMainActivity.class);
				startActivity(intent);

				finish();
			} else {
				int currentVersionCode = packageInfo.versionCode; // 版本号
				// A stored code that was never written defaults to 1. For example, stored 3 with
				// current 4 saves 4 and shows the guide screen, while equal codes go to login.
				if (currentVersionCode == versioncode.getInt("versioncd", 1)) {
					Log.i("====一====" + TAG, "========" + versioncode.getInt("versioncd", 1));
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Log.i("====二====" + TAG, "========" + versioncode.getInt("versioncd", 1));
					// 保存当前版本号
					versioncode.edit().putInt("versioncd", packageInfo.versionCode).commit();

					// 版本号和之前不同就跳转到引导画面
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, LeadMainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	class VersionThread extends Thread implements Runnable {
		private String place;
		byte[] data;

		public VersionThread(String place) {
			this.place = place;
		}

		@Override
		public void run() {
			// what codes: HandlerInteger.SUCCESS with the body string in obj, 1 when no body was
			// read, 3 on any I/O or protocol exception.
			Message message = new Message();
			try {
				@SuppressWarnings("deprecation")
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet requestGet = new HttpGet(place);
				HttpParams params = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(params, 4000);
				HttpConnectionParams.setSoTimeout(params, 4000);
				requestGet.setParams(params);
				httpClient.execute(requestGet,
				// 创建一个简单的 string 参数的 response handler
						new BasicResponseHandler());

				// Status and body come from this response; only status 200 fills data.
				HttpResponse httpResponse = httpClient.execute(requestGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					data = EntityUtils.toByteArray(httpEntity);
				}
				if (data != null) {
					message.obj = new String(data);

					message.what = HandlerInteger.SUCCESS;
				} else {
					message.what = 1;
				}
			} catch (SocketException e) {
				message.what = 3;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				message.what = 3;
				e.printStackTrace();
			} catch (IOException e) {
				message.what = 3;
				e.printStackTrace();
			}
			// handler was created on the main thread as a field, so handleMessage runs there and
			// may touch UI.
			handler.sendMessage(message);
		}
	}

	/**
	 * A body of "no" goes on after 1 s, any other body goes to VersionUpdate with no routing
	 * scheduled here, code 1 waits 3 s and code 3 waits 2 s.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				String versionString = (String) msg.obj;
				Log.i("======="+TAG, "===versionString=" + versionString);
				if (versionString.equals("no")) {
					// 1000 is the what value delayHandler acts on; the second argument is the
					// delay in milliseconds.
					delayHandler.sendEmptyMessageDelayed(1000, 1000);
				} else {
					update = new VersionUpdate(StartActivity.this, versionString, 0);
					update.checkUpdateInfo();
				}
				break;
			case 1:
				delayHandler.sendEmptyMessageDelayed(1000, 3000);
				break;
			case 3:
				delayHandler.sendEmptyMessageDelayed(1000, 2000);
				break;
			}
		}
	};
	
	/**
	 * Reacts only to what 1000 and ignores every other message.
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				setIntent();// 跳转到引导页或登录页
				break;
			}
		}
	};
}
