/*
 * Shows the about screen: on creation it reads the installed version name, builds a version-check
 * URL from it and, if the network is up, starts a MyThread that fetches the server's reply off the
 * UI thread. MyThread posts the reply text to handler, which toggles the new-version badge, the
 * version icon and the up-to-date text. versionClicks is shared between onClick and handler and
 * separates the automatic check from checks the user asked for; only the latter get a toast or the
 * VersionUpdate dialog. The other rows open AboutInfoActivity with an "about" extra or finish the
 * activity.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.AboutInfoActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.VersionUpdate;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class AboutFragment extends Fragment implements View.OnClickListener {
	private ImageView imageView_about_version;
	private TextView textView_about_newversion;
	/**
	 * Base endpoint; onCreateView appends the version query parameter to it.
	 */
	private String versionUrl = "https://server.example:8080/4s_web/GetVersionServlet";// 获取最新版本
	private String versionName;// 客户端版本号
	private VersionUpdate update;// 创建VersionUpdate对象
	private ImageView imageView_app_new;
	/**
	 * Built as versionUrl + "?version=" + versionName, so a versionName of 1.2 gives
	 * ...GetVersionServlet?version=1.2; it stays null if the package lookup throws.
	 */
	private String versionCheckUrl;
	/**
	 * Zero means the user has not tapped the version row yet; any nonzero count makes handler
	 * report the result to the user instead of only updating icons.
	 */
	private int versionClicks = 0;// 记录点击次数
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		initView(view);
		try {
			PackageInfo packageInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCheckUrl = versionUrl + "?" + "version=" + versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// On a first creation versionClicks is still 0, so this automatic check only refreshes the
		// badges and shows no toast or dialog.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread().start();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView(View view) {
		view.findViewById(R.id.linear_set_about_version)
				.setOnClickListener(this);
		view.findViewById(R.id.linear_set_about_xieyi)
				.setOnClickListener(this);
		view.findViewById(R.id.linear_set_aboutapp).setOnClickListener(this);
		view.findViewById(R.id.imageView_set_about_back)
		.setOnClickListener(this);

		imageView_about_version = (ImageView) view
				.findViewById(R.id.imageView_about_version);
		textView_about_newversion = (TextView) view
				.findViewById(R.id.textView_about_newversion);
		imageView_app_new = (ImageView) view.findViewById(R.id.imageView_app_new);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_about_back:// 返回
			getActivity().finish();
			break;
		case R.id.linear_set_aboutapp:// 关于app
			Intent intent_app = new Intent(getActivity(), AboutInfoActivity.class);
			Bundle bundle = new Bundle();
			// The "about" extra tells AboutInfoActivity which row opened it: 0 here, 2 for the
			// agreement row.
			bundle.putInt("about", 0);
			intent_app.putExtras(bundle);
			startActivity(intent_app);
			break;
		case R.id.linear_set_about_xieyi:// 协议
			Intent intent_xieyi = new Intent(getActivity(), AboutInfoActivity.class);
			Bundle bundle_xieyi = new Bundle();
			bundle_xieyi.putInt("about", 2);
			intent_xieyi.putExtras(bundle_xieyi);
			startActivity(intent_xieyi);
			break;
		case R.id.linear_set_about_version:// 版本
			// Counted before the network test, so a tap made while offline still makes later
			// results visible to the user.
			versionClicks++;
			if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
				new MyThread().start();
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Performs one blocking HTTP GET per instance; every check starts a new thread, so repeated
	 * taps can have several requests running at once.
	 */
	class MyThread extends Thread implements Runnable {
		byte[] data;

		@Override
		public void run() {
			HttpClient httpClient = null;
			try {
				// 接收服务器返回值
				httpClient = new DefaultHttpClient();
				HttpGet requestGet = new HttpGet(versionCheckUrl);
				// Connect and read timeouts both come from Config.REQUESTTIME.
				requestGet.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, Config.REQUESTTIME);
				requestGet.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, Config.REQUESTTIME);
				HttpResponse httpResponse = httpClient.execute(requestGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					data = EntityUtils.toByteArray(httpEntity);
				}

				// data stays null when the status is not 200, and that case is sent as TIMEOUT;
				// handler acts only on SUCCESS, so the screen is left unchanged. Exceptions are
				// only printed, and then no message is sent at all.
				if (data != null) {
					Message message = new Message();
					// Decodes the body with the platform default charset.
					String version = new String(data);
					Log.i("====version====", version);
					message.obj = version;
					Log.i("====string的大小===", "====" + version);
					message.what = HandlerInteger.SUCCESS;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * these view updates run there and not on MyThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				// 判断版本
				String version = (String) msg.obj;
				// The reply can arrive after the fragment has been detached; isAdded guards
				// getActivity and getResources, which need an attached activity.
				if (AboutFragment.this.isAdded()) {
					
					// The exact reply "no" means no newer version: the badge and icon are hidden
					// and the up-to-date text is shown. Any other text is treated as newer-version
					// data and, after a user tap, is handed to VersionUpdate with 1 as the third
					// argument.
					if (version.equals("no")) {
						if(versionClicks!=0){
							Toast.makeText(getActivity(), getResources().getString(R.string.version_new), Toast.LENGTH_SHORT).show();
						}
						
						imageView_app_new.setVisibility(View.INVISIBLE);
						imageView_about_version.setVisibility(View.GONE);
						textView_about_newversion.setVisibility(View.VISIBLE);
					} else {
						imageView_app_new.setVisibility(View.VISIBLE);
						imageView_about_version.setVisibility(View.VISIBLE);
						textView_about_newversion.setVisibility(View.GONE);
						if(versionClicks!=0){
							update = new VersionUpdate(getActivity(), version, 1);
							update.checkUpdateInfo();// 显示最新版本信息
						}
					}
				}
				break;

			default:
				break;
			}
		}

	};

}
