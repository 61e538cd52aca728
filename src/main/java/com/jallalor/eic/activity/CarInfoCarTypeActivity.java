/*
 * Edits the user's vehicle number. Tapping save runs toNet, which rejects an empty field and, when
 * a network is available, starts MyThread to post USER and VEHICLENUM. The thread maps the reply
 * to a handler message: RESULT 1000 to SUCCESS, any other RESULT to 1, and no data or an error to
 * TIMEOUT. On success the handler opens SetInfoShowActivity with info set to 1 and closes this
 * screen; failure and timeout only show a toast. The username comes from saved state or from
 * SharePreferenceUtils.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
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

public class CarInfoCarTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imageView_set_carinfo_cartype_back,
			imageView_set_carinfo_cartype_save;
	private EditText editText_carinfo_cartype_edit;
	private String username;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			Bundle bundle = null;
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
				intent = new Intent(getApplicationContext(),
						SetInfoShowActivity.class);
				bundle = new Bundle();
				// The info value of 1 is what this screen passes to SetInfoShowActivity; finish
				// follows, so going back does not return here.
				bundle.putInt("info", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			// The reply was parsed but its RESULT was not 1000.
			case 1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_info_car_type);
		initView();
		// A saved bundle means the activity is being recreated, so the stored name is used instead
		// of reading preferences.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils
					.getUsername(CarInfoCarTypeActivity.this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart when the activity is recreated and resets username from the same key
		// that onCreate read.
		username = savedInstanceState.getString("username");
	}

	private void initView() {
		editText_carinfo_cartype_edit = (EditText) findViewById(R.id.editText_carinfo_cartype_edit);
		imageView_set_carinfo_cartype_save = (ImageView) findViewById(R.id.imageView_set_carinfo_cartype_save);
		imageView_set_carinfo_cartype_back = (ImageView) findViewById(R.id.imageView_set_carinfo_cartype_back);
		imageView_set_carinfo_cartype_save.setOnClickListener(this);
		imageView_set_carinfo_cartype_back.setOnClickListener(this);
	}

	/**
	 * Form fields for the POST: the service name, the user and the entered vehicle number, with
	 * username read at call time.
	 */
	public List<NameValuePair> getNetInfo(String carType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SETCARINFOCARCARTYPE));
		params.add(new BasicNameValuePair("USER", username));
		params.add(new BasicNameValuePair("VEHICLENUM", carType));
		return params;
	}

	public void toNet() {
		String carType = editText_carinfo_cartype_edit.getText().toString();
		// Only emptiness is checked. Unlike the plate screen there is no length limit, so any
		// non-empty text is sent.
		if ("".equals(carType)) {
			Toast.makeText(
					getApplicationContext(),
					getResources()
							.getString(R.string.toast_set_carinfo_cartype),
					Toast.LENGTH_SHORT).show();
		}else {
			// Without a network only a toast is shown and no thread starts, so the user can tap
			// save again later.
			if (!NetWorkWhetherConnect
					.isNetworkAvailable(getApplicationContext()))
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			else
				new MyThread(carType).start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_carinfo_cartype_save:
			toNet();
			break;
		case R.id.imageView_set_carinfo_cartype_back:
			finish();
			break;
		}
	}

	class MyThread extends Thread implements Runnable {
		private String carType;

		public MyThread(String carType) {
			this.carType = carType;
		}

		public void run() {
			try {
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://carservice.example:5566", getNetInfo(carType));
				if (data != null) {
					// what starts at 0 and is set only when parsing returns a map; the message is
					// posted either way.
					Message msg = new Message();
					Map<String, Object> map = JsonHelper.jsonStringToMap(new String(data),
							new String[] { "RESULT" }, null);
					if (map != null) {
						// 1000 is the success code; any other RESULT value gives failure code 1.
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
				// Socket and JSON errors end the same way as a missing reply, with the no-response
				// toast.
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}

	}
}
