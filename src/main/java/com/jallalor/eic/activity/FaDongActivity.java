/*
 * Edits a car's engine number and submits it to a server. On creation the username comes from
 * saved state or SharePreferenceUtils, and the field is prefilled from the "fadong" extra. Saving
 * runs toNet, which uppercases and checks the input and the network, then starts MyThread.
 * MyThread posts the user and engine number and reports the outcome to handler as a message code.
 * handler runs on the UI thread, shows a toast and finishes the screen on success.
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

import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.EditTextInfo;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.ToastView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FaDongActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_edit_fadong;
	private ImageView imageView_set_carinfo_fadong_save;
	private ImageView imageView_set_carinfo_fadong_back;

	/**
	 * Kept across recreation through onSaveInstanceState, so a restored activity sends the same
	 * user it started with.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fa_dong);
		initView();
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(this);
		}
		// The activity must be launched with extras; the "fadong" string fills the field before
		// the user edits it.
		editText_edit_fadong.setText(getIntent().getExtras().getString("fadong"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		username = savedInstanceState.getString("username");
	}

	private void initView() {
		editText_edit_fadong = (EditText) findViewById(R.id.editText_edit_fadong);
		imageView_set_carinfo_fadong_save = (ImageView) findViewById(R.id.imageView_set_carinfo_fadong_save);
		imageView_set_carinfo_fadong_back = (ImageView) findViewById(R.id.imageView_set_carinfo_fadong_back);
		imageView_set_carinfo_fadong_save.setOnClickListener(this);
		imageView_set_carinfo_fadong_back.setOnClickListener(this);
		// EditTextInfo controls how the typed characters are displayed, not the text that is read
		// and sent.
		editText_edit_fadong.setTransformationMethod(new EditTextInfo());
	}

	/**
	 * Does the network call off the UI thread; results come back only as messages to handler,
	 * never by touching views directly.
	 */
	class MyThread extends Thread implements Runnable {
		private String engineNo;

		public MyThread(String engineNo) {
			this.engineNo = engineNo;
		}

		@Override
		public void run() {
			try {
				byte[] data = HttpClientHelper.doPostSubmit("https://server.example:5566",
						getNetInfo(engineNo));
				if (data != null) {
					Message msg = new Message();
					// Only the RESULT field is pulled from the response; "1000" maps to SUCCESS
					// and any other value to code 1, the failure toast.
					Map<String, Object> jsonMap = JsonHelper.jsonStringToMap(new String(data),
							new String[] { "RESULT" }, null);
					// When parsing yields null, no message is posted and the screen shows nothing
					// further.
					if (jsonMap != null) {
						if (jsonMap.get("RESULT").equals("1000")) {
							msg.what = HandlerInteger.SUCCESS;
						} else {
							msg.what = 1;
						}
						handler.sendMessage(msg);
					}
				} else {
					// A null response body is reported the same way as a socket or JSON error, as
					// TIMEOUT.
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}
	}

	/**
	 * 访问服务器参数，包含用户名和发动机号
	 * 
	 * @return List<NameValuePair>
	 */
	public List<NameValuePair> getNetInfo(String engineNo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_MANAGERRECORDFADONG));
		params.add(new BasicNameValuePair("USER", username));
		params.add(new BasicNameValuePair("ENGINENO", engineNo));
		return params;
	}

	/**
	 * Created as a field during construction on the UI thread, so handleMessage runs there and may
	 * show toasts and call finish.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_success), Toast.LENGTH_SHORT)
						.show();
				// Finishing on success returns the user to the previous screen.
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			case HandlerInteger.TIMEOUT:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};
	public void toNet() {
		// Uppercased before checking and sending, e.g. "ab12345" becomes "AB12345", which has 7
		// characters and passes the length check.
		String engineNo =editText_edit_fadong.getText().toString().toUpperCase();
		if ("".equals(engineNo)) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_set_carinfo_fadong),
					Toast.LENGTH_SHORT).show();
		} else if (engineNo.length()<7) {
			ToastView.setToast(this, getResources().getString(R.string.toast_set_fadong));
		}else {
			// No thread is started without a network connection; the user just sees a toast.
			if (NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
				new MyThread(engineNo).start();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_carinfo_fadong_back:
			finish();
			break;
		case R.id.imageView_set_carinfo_fadong_save:
			toNet();
			break;
		default:
			break;
		}

	}
}
