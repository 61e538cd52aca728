/*
 * Edits the user's licence plate number. onCreate fills the field from the carnum extra and takes
 * the username from saved state or from SharePreferenceUtils. Tapping save runs toNet, which
 * checks the entry and, when a network is available, starts MyThread to post USER and
 * LICENSEPLATENO. The thread turns the reply into a message for handler, which shows success and
 * closes the screen, shows failure, or shows no response. Tapping back closes the screen without
 * sending anything.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CarInfoCarNumActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imageView_set_carinfo_carnum_back,
			imageView_set_carinfo_save;
	private EditText editText_carinfo_carnum_edit;
	/**
	 * Account name sent as USER; it is kept in the instance state so it survives recreation
	 * without reading preferences again.
	 */
	private String username;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.TIMEOUT:
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
				break;
			case HandlerInteger.SUCCESS:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_success),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 1 is this class's own code for a reply whose RESULT is not 1000; the thread sets it
			// directly.
			case 1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_fail),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_info_car_num);
		initView();

		// A saved bundle means the activity is being recreated, so the stored name is used;
		// otherwise the name comes from preferences.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils
					.getUsername(CarInfoCarNumActivity.this);
		}
		// The current plate comes from the carnum extra of the launching intent.
		editText_carinfo_carnum_edit.setText(getIntent().getExtras().getString(
				"carnum"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		editText_carinfo_carnum_edit = (EditText) findViewById(R.id.editText_carinfo_carnum_edit);
		imageView_set_carinfo_save = (ImageView) findViewById(R.id.imageView_set_carinfo_save);
		imageView_set_carinfo_carnum_back = (ImageView) findViewById(R.id.imageView_set_carinfo_carnum_back);
		imageView_set_carinfo_save.setOnClickListener(this);
		imageView_set_carinfo_carnum_back.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart when the activity is recreated, and reads the same key that onCreate
		// already used.
		username = savedInstanceState.getString("username");
	}

	/**
	 * Builds the POST form from the service name, the user and the new plate; username is read at
	 * call time, on the worker thread.
	 */
	public List<NameValuePair> getNetInfo(String carnum) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SETCARINFOCARNUM));
		params.add(new BasicNameValuePair("USER", username));
		params.add(new BasicNameValuePair("LICENSEPLATENO", carnum));
		return params;
	}

	public void toNet() {
		String carnum = editText_carinfo_carnum_edit.getText().toString();
		// The checks run in order: empty text first, then more than 10 characters. For example, an
		// 11-character entry gets the second toast and no request is sent.
		if ("".equals(carnum)) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_set_carinfo_carnum),
					Toast.LENGTH_SHORT).show();
		} else if (carnum.length() > 10) {
			Toast.makeText(
					getApplicationContext(),
					getResources()
							.getString(R.string.toast_set_carinfo_carnum2),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!NetWorkWhetherConnect
					.isNetworkAvailable(getApplicationContext()))
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.no_network),
						Toast.LENGTH_SHORT).show();
			else
				new MyThread(carnum).start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_carinfo_save:
			toNet();
			break;
		case R.id.imageView_set_carinfo_carnum_back:
			finish();
			break;
		default:
			break;
		}
	}

	class MyThread extends Thread implements Runnable {
		private String carnum;

		public MyThread(String carnum) {
			this.carnum = carnum;
		}

		public void run() {
			try {
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://carservice.example:5566", getNetInfo(carnum));
				if (data != null) {
					Message msg = new Message();
					// RESULT is the only field read. A RESULT of 1000 counts as success and any
					// other value as failure.
					Map<String, Object> map = JsonHelper.jsonStringToMap(new String(data),
							new String[] { "RESULT" }, null);
					// If parsing gives no map, what keeps its default of 0 and the message is
					// still sent; the handler reacts only if one of its cases equals 0.
					if (map != null) {
						if (map.get("RESULT").equals("1000")) {
							msg.what = HandlerInteger.SUCCESS;
						} else {
							msg.what = 1;
						}
					}
					handler.sendMessage(msg);
				} else {
					// 超时
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				// Socket and JSON errors both end with the same no-response toast as a missing
				// reply.
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}
	}
}
