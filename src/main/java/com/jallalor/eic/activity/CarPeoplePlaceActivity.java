/*
 * Lets the logged-in user change the address on their account and send it to the server. The
 * address box is filled from the "place" intent extra. The account name comes from the saved-state
 * bundle or from SharePreferenceUtils, and it is saved again in onSaveInstanceState. Tapping save
 * logs a line and calls toNet, which checks the network and starts a MyThread. That thread posts
 * the getNetInfo fields and reports the result to handler on the main thread: SUCCESS toasts and
 * finishes, 1 toasts failure, and TIMEOUT means the POST returned no data. The options menu is
 * inflated from the car_info_car_num resource.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

public class CarPeoplePlaceActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText editText_carpeople_place_edit;
	private ImageView imageView_set_carpeople_place_save,imageView_set_carpeople_place_back;
	private static final String TAG="CarPeoplePlaceActivity";
	/**
	 * Account name sent as USER. It comes from preferences on a fresh start and from the bundle
	 * after recreation.
	 */
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_people_place);
		initView();
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(this);
		}
		// Requires the launching intent to carry extras, since getExtras() returns null without
		// them and this call would throw.
		editText_carpeople_place_edit.setText(getIntent().getExtras().getString("place"));
	}
	@Override
	protected void onStart() {

		super.onStart();

	}
	// 重写栈revame和save方法来保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity gets the same account name back in onCreate or
		// onRestoreInstanceState.
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		username = savedInstanceState.getString("username");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.car_info_car_num, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	private void initView() {
		editText_carpeople_place_edit = (EditText) findViewById(R.id.editText_carpeople_place_edit);
		imageView_set_carpeople_place_save = (ImageView) findViewById(R.id.imageView_set_carpeople_place_save);
		imageView_set_carpeople_place_back = (ImageView) findViewById(R.id.imageView_set_carpeople_place_back);
		imageView_set_carpeople_place_save.setOnClickListener(this);
		imageView_set_carpeople_place_back.setOnClickListener(this);
	}
	/**
	 * 请求后台数据
	 */
	public List<NameValuePair> getNetInfo(String address) {
		// Form body for the address change: SERVICE selects the operation, USER is the account and
		// ADDRESS is the typed text with no length or empty check.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SETCARPEOPLEADDRESS));
		params.add(new BasicNameValuePair("USER",username));
		params.add(new BasicNameValuePair("ADDRESS", address));
		return params;
	}
	public void toNet() {
		// Captured on the UI thread and handed to the thread, so the worker never reads the
		// EditText.
		String address=editText_carpeople_place_edit.getText().toString();
		if (!NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getResources()
							.getString(R.string.no_network), Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyThread(address).start();
		}
	}
	/**
	 * Built on the main thread during construction, so its messages are handled on the UI thread
	 * where toasts and finish() are valid.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:	
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_fix_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 1 is the code MyThread uses for any server RESULT other than "1000".
			case 1:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_fix_fail), Toast.LENGTH_SHORT).show();
				break;
			case HandlerInteger.TIMEOUT:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_carpeople_place_back:
			finish();
			break;
		case R.id.imageView_set_carpeople_place_save:
			Log.i(TAG, "======我只行了啊，为什么没有我==");
			toNet();
			break;
		}
	}
	class MyThread extends Thread implements Runnable{
		private String address;
		public MyThread(String address) {
			this.address=address;
		}
		@Override
		public void run() {
			try {
				// Network call on the worker thread. A null result means no response and becomes
				// TIMEOUT.
				byte[] data = HttpClientHelper.doPostSubmit("https://service.example:5566",getNetInfo(address));
				if (data != null) {
					Message msg=new Message();
					// Only the RESULT key is extracted from the JSON reply.
					Map<String,Object> map=JsonHelper.jsonStringToMap(new String(data),new String[]{"RESULT"},null);
					// When the reply cannot be turned into a map, nothing is sent to the handler
					// and the user gets no feedback.
					if (map!=null) {
						// Only "1000" counts as success. For example, "1005" sets what to 1, so a
						// failure toast is shown and the screen stays open.
						if (map.get("RESULT").equals("1000")) {
							msg.what=HandlerInteger.SUCCESS;
						}
						else {
							msg.what=1;
						}
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		
	}
	
}
