/*
 * Runs the first step of password recovery by phone: the user requests an SMS code, waits out a
 * 60-second countdown on the button, then submits the phone number and the code. A Timer posts a
 * message every second to the handler, which updates the button on the handler's thread and
 * cancels the task when the count runs out. getNetContent posts to the server with judgePort 0
 * (request a code) or 1 (verify it), and a successful verification opens ResetPasswordActivity
 * with the phone number and code.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.ResetPasswordActivity;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class PhonePasswordFragment extends Fragment implements View.OnClickListener {
	private EditText editText_forget_phone;
	private EditText editText_forget_code;
	private ImageView imageView_forget_phonenext;
	private Button button_forget_getcode;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Seconds left on the countdown shown on the code button.
	 */
	int count = 60;
	/**
	 * A Handler created without a Looper posts to the thread that builds the fragment, so the
	 * Timer's background ticks reach the Button here instead of touching it off that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Starting from 60, the ticks show 60s, 59s and so on; at 0 the original label
				// returns, the button is re-enabled and the task is cancelled.
				if (count > 0) {
					button_forget_getcode.setText(count + "s");
				} else {
					button_forget_getcode.setText("获取验证码");
					count = 60;
					button_forget_getcode.setEnabled(true);
					timerTask.cancel();
				}
				count--;
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone_password, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		editText_forget_phone = (EditText) view.findViewById(R.id.editText_forget_phone);
		editText_forget_code = (EditText) view.findViewById(R.id.editText_forget_code);
		imageView_forget_phonenext = (ImageView) view.findViewById(R.id.imageView_forget_phonenext);
		imageView_forget_phonenext.setOnClickListener(this);
		button_forget_getcode = (Button) view.findViewById(R.id.button_forget_getcode);
		button_forget_getcode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线
		button_forget_getcode.setOnClickListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops its thread so no ticks reach the handler after destroy.
		if (timer != null) {
			timer.cancel();
		}
	}

	// 设置请求参数
	public RequestParams params(int judgePort, String telephone, String serviceString) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", serviceString);
		params.add("TELEPHONE", telephone);
		if (judgePort == 1) {
			params.add("VERIFICATIONCODE", editText_forget_code.getText().toString());
		}
		return params;
	}

	// 倒记时
	public void startCount() {
		// The first tick fires at once and the rest follow every 1000 ms; the button is disabled
		// before this call, which keeps a second countdown from starting while one is running.
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * judgePort 等于0获取验证码 1找回密码
	 * */
	public void getNetContent(final int judgePort, RequestParams params) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Every request shows the blocking progress dialog in onStart and dismisses it in
		// onFinish.
		asyncHttpClient.post("https://api.example:5566", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonString = new String(responseBody);
				String result = JsonHelper.getMapResult(jsonString);
				
				if (result.equals(Config.SUCCESS)) {
					// A success for a code request does nothing more; only a successful
					// verification moves on, and only while the fragment is still attached.
					if (judgePort == 1 && isAdded()) {
						MyApplication.getInstance().addActivity(getActivity());
						Intent intent = new Intent(PhonePasswordFragment.this.getActivity(), ResetPasswordActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(IntentArgument.INTENT_REGEIST_PHONE_KEY, editText_forget_phone.getText().toString());
						bundle.putString(IntentArgument.INTENT_REGEIST_PHONECODE_KEY, editText_forget_code.getText().toString());
						// This flag marks the reset as coming from the phone path for
						// ResetPasswordActivity.
						bundle.putInt(IntentArgument.INTENT_FORGET_SNANDPHONE, IntentArgument.INTENT_FORGET_PHONE);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					// A non-success result is looked up in the result-to-message map, and a
					// matching message is shown as a toast.
					Map<String, String> map = Config.setNetReturnToast(0);
					Set<String> keys = map.keySet();
					for (String key : keys) {
						if (result.equals(key)) {
							if(isAdded()){
							ToastView.setToast(PhonePasswordFragment.this.getActivity(), map.get(key));
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CustomProgress.dismissDialog();
				if(isAdded()){
				Toast.makeText(PhonePasswordFragment.this.getActivity(), PhonePasswordFragment.this.getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(PhonePasswordFragment.this.getActivity(), "", true, false, null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CustomProgress.dismissDialog();
			}
		});

	}

	public void getPhoneCode(int judgePort) {
		// judgePort only decides whether the code is included; the request itself always uses mode
		// 0.
		getNetContent(0, params(judgePort, editText_forget_phone.getText().toString(), Service.SERVICE_PHONE_RESET_CODE));
	}

	public void getNextIntent(int judgePort) {
		getNetContent(1, params(judgePort, editText_forget_phone.getText().toString(), Service.SERVICE_VERIFY_PHONECODE));
	}

	// 执行下一步操作
	public void setclickNext() {
		// The phone number must be exactly 11 characters and the code exactly 6 before
		// verification is sent; a 10-digit number gets the phone-format toast instead.
		if (!editText_forget_phone.getText().toString().equals("") && editText_forget_phone.getText().toString().length() == 11) {
			if (!editText_forget_code.getText().toString().equals("") && editText_forget_code.getText().toString().length() == 6) {
				if (!NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				} else {
					getNextIntent(1);
				}
			} else {
				if(isAdded()){
				ToastView.setToast(getActivity(), getResources().getString(R.string.toast_regeist_phonecode));
				}
			}
		} else {
			 if(isAdded()){
			ToastView.setToast(getActivity(), getResources().getString(R.string.toast_set_phoneele));
			 }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.button_forget_getcode:
			if (!NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			} else {
				// The button is disabled and the countdown starts as soon as the request is sent,
				// without waiting for the server's reply.
				if (DateNow.isMobilePhone(editText_forget_phone.getText().toString())) {
					getPhoneCode(0);
					button_forget_getcode.setEnabled(false);
					startCount();
				} else {
					 if(isAdded()){
					ToastView.setToast(getActivity(), getResources().getString(R.string.toast_set_phoneele));
					 }
				}
			}
			break;
		//下一步
		case R.id.imageView_forget_phonenext:
			setclickNext();
			break;

		default:
			break;
		}
	}
}
