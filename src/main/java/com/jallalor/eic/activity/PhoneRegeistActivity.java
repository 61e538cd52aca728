/*
 * Drives a phone-number screen that runs in three modes chosen by an intent extra: new-user
 * registration, the first step of changing a verified phone, and entering the new phone. The user
 * asks for an SMS code, which starts a 60-second countdown on the button. Then "next" validates
 * the inputs locally and posts either a code check or a phone-reset request. A single response
 * handler in getNetContent branches on the request kind and the mode stored in judge. Depending on
 * those, it opens the registration finish screen, relaunches this same screen in reset mode,
 * finishes, or shows error toasts.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.judgement.JudgeTemp;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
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

/**注册第一页
 * @ClassName: PhoneRegeistActivity 
 * @Description: 注册第一页获取手机号
 *
 */
public class PhoneRegeistActivity extends BaseActivity implements
		OnClickListener {

	private EditText editText_register_phone;
	private EditText editText_register_code;
	private Button button_regeist_getcode;
	private ImageView imageView_regeist_next;
	/**
	 * Seconds left on the code-button countdown; the handler shows it and decrements it once per
	 * timer tick.
	 */
	int count = 60;
	Timer timer;
	TimerTask timerTask;
	/**
	 * 0 means the agreement is accepted (checked image), which is also the starting value; each
	 * tap on the checkbox image flips it between 0 and 1.
	 */
	private int xieyiUnchecked;// 判断点击协议返回状态
	private ImageView imageView_register_xieyi;

	private LinearLayout linear_xieyi;

	/**
	 * Screen mode read from the launching intent: 0 for registration, 1 for changing the phone
	 * from a details view, or IntentArgument.INTENT_PHONE_RESET for entering the new phone; most
	 * request and navigation branches depend on it.
	 */
	private int judge;

	/**
	 * Created as an activity field, so it is bound to the main thread's looper; timer ticks come
	 * from a background thread and are posted here, so the button text is only touched on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example: the first tick shows "60s" and leaves count at 59; after sixty ticks
				// count reaches 0, the button text is restored and re-enabled, and the task is
				// cancelled.
				if (count > 0) {
					button_regeist_getcode.setText(count + "s");
				} else {
					button_regeist_getcode
							.setText("获取验证码");
					count = 60;
					button_regeist_getcode.setEnabled(true);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_regeist);
		initView();
	}

	/**
	 * Checks run in order and only the first failure is toasted: the phone must be exactly 11
	 * characters, the code exactly 6, and the agreement accepted. Only then does a network check
	 * happen before the request is sent.
	 */
	public void setclickNext() {
		if (editText_register_phone.getText().toString().equals("")
				|| editText_register_phone.getText().toString().length() != 11) {
			ToastView
					.setToast(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_set_phoneele));

		} else if (editText_register_code.getText().toString().equals("")
				|| editText_register_code.getText().toString().length() != 6) {
			ToastView
					.setToast(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_regeist_phonecode));

		} else if (xieyiUnchecked != 0) {
			ToastView
					.setToast(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_regeist_xieyi));
		} else {
			//网络检测
			boolean network = NetWorkWhetherConnect.isNetworkAvailable(this);
			if (!network) {
			    Toast.makeText(this,
			    getResources().getString(R.string.no_network),  Toast.LENGTH_SHORT).show();
			} else {
				// The argument only matters in params, where REGEIST_PHONE_CODE makes the entered
				// code be added to the request.
				getNextIntent(JudgeTemp.REGEIST_PHONE_CODE);
			}
		}

	}

	private void initView() {

		button_regeist_getcode = (Button) findViewById(R.id.button_regeist_getcode);
		button_regeist_getcode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);// 文字下划线
		button_regeist_getcode.setOnClickListener(this);

		imageView_regeist_next = (ImageView) findViewById(R.id.imageView_regeist_next);
		imageView_regeist_next.setOnClickListener(this);

		imageView_register_xieyi = (ImageView) findViewById(R.id.imageView_register_xieyi);
		imageView_register_xieyi.setOnClickListener(this);

		editText_register_phone = (EditText) findViewById(R.id.editText_register_phone);
		editText_register_code = (EditText) findViewById(R.id.editText_register_code);

		findViewById(R.id.linear_back).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.textView_title);

		linear_xieyi = (LinearLayout) findViewById(R.id.linear_xieyi);

		// getExtras() must be non-null here, so every caller has to put at least this int into the
		// intent.
		judge = getIntent().getExtras().getInt(IntentArgument.INTENT_GET_PHONE_CODE);
		// Mode 1 pre-fills the current phone and hides the agreement row. Mode 0 shows the
		// agreement link. Reset mode hides the agreement and swaps the next image for a confirm
		// image.
		if (judge == 1) {

			textView.setText(getResources().getString(
					R.string.set_carpeople_phone_title));// 设置实名认证的更改手机标题
			linear_xieyi.setVisibility(View.GONE);
			editText_register_phone
					.setText(getIntent().getExtras().getString(IntentArgument.INTENT_REGEIST_PHONE_KEY)); // 获取电话号码
			editText_register_phone.setSelection(editText_register_phone
					.getText().toString().length()); // 输入框光标一直处于最后

		} else if (judge == 0) {
			textView.setText(getResources().getString(R.string.register_newuser));
			TextView textView_register_xieyi = (TextView) findViewById(R.id.textView_register_xieyi);
			textView_register_xieyi.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
			textView_register_xieyi.setOnClickListener(this);
		} else if (judge == IntentArgument.INTENT_PHONE_RESET) {
			textView.setText(getResources().getString(R.string.set_new_phone));
			linear_xieyi.setVisibility(View.GONE);
			imageView_regeist_next.setImageResource(R.drawable.sure_gray);
		}
	}

	// =====================网络请求方法===============================
	/**
	 * @param judgePort
	 *            0：请求获取验证码 1：注册请求 2:改绑手机
	 */
	public void getNetContent(final int judgePort, RequestParams params) {
		// Every request goes through this one method. judgePort only selects how the response is
		// handled, while params already carries the SERVICE value that selects the server action.
		// The progress dialog is shown in onStart and closed in onFinish or onFailure.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://server.example:5566", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String myJsonStr = new String(responseBody);
				String result = JsonHelper.getMapResult(myJsonStr);
				// The result code is taken from the response JSON; a successful code request
				// (REGEIST_PHONE) has no branch of its own, so only the dialog dismissal follows.
				if (result.equals(Config.SUCCESS)) {
					if (judgePort == JudgeTemp.REGEIST_PHONE_CODE) {// 验证码校验成功
						// Before leaving, this activity is registered with MyApplication so the
						// later flow can close it. Registration then continues with the phone
						// number passed along, while mode 1 relaunches this same screen in reset
						// mode.
						if (judge == 0) { // 判断进入注册界面情况

							MyApplication.getInstance().addActivity(
									PhoneRegeistActivity.this);
							Intent intent_next = new Intent(
									PhoneRegeistActivity.this,
									RegeistFinishActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(IntentArgument.INTENT_REGEIST_PHONE_KEY, editText_register_phone
									.getText().toString());
							intent_next.putExtras(bundle);
							startActivity(intent_next);
						} else if (judge == 1) {// 判断是查看详情进入修改手机界面

							MyApplication.getInstance().addActivity(
									PhoneRegeistActivity.this);

							Intent editPhoneIntent = new Intent(
									PhoneRegeistActivity.this,
									PhoneRegeistActivity.class);
							Bundle editPhoneBundle = new Bundle();
							editPhoneBundle.putInt(IntentArgument.INTENT_GET_PHONE_CODE, IntentArgument.INTENT_PHONE_RESET); // 查看详情进入重新注册手机
							editPhoneIntent.putExtras(editPhoneBundle);
							startActivity(editPhoneIntent);

						}
					} else if (judgePort == JudgeTemp.REGEIST_RESETPHONE) {

						// Reset mode is the last step: the tracked activity stack is unwound with
						// exitOne and this screen also finishes.
						MyApplication.getInstance().exitOne();
						finish();

					}
				} else if (result.equals("1021")) {

					// This code shows the register_phone_have message. In reset mode it is only a
					// toast; otherwise a dialog offers to go to login, which finishes this screen.
					if (judge == IntentArgument.INTENT_PHONE_RESET) {
						ToastView
								.setToast(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.register_phone_have));

					} else {
						PromptDialog.showDialog(
								PhoneRegeistActivity.this,
								getResources().getString(
										R.string.register_phone_have),
								getResources().getString(
										R.string.dialog_no),
								getResources().getString(
										R.string.dialog_yesnew),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.button_prompt_no:// 关闭对话框
											PromptDialog.dismissDialog();
											break;
										case R.id.button_prompt_yes:// 跳入登录界面

											PromptDialog.dismissDialog();

											Intent intent = new Intent(
													PhoneRegeistActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
											break;
										default:
											break;
										}
									}
								});
					}
				} else {
					// Any other result is looked up in the shared error map and toasted when a key
					// matches; a code not in the map produces no message.
					Map<String, String> errorMap = Config
							.setNetReturnToast(0);
					Set<String> mapSet = errorMap.keySet();
					for (String key : mapSet) {
						if (result.equals(key)) {
							ToastView.setToast(getApplicationContext(),
									errorMap.get(key));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request also gets a toast so the user is not left with only the dialog
				// closing.
				CustomProgress.dismissDialog();
				Toast.makeText(
						PhoneRegeistActivity.this,
						getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();

				CustomProgress.show(PhoneRegeistActivity.this, "", true, false,
						null);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				CustomProgress.dismissDialog();

			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread when the screen goes away, so no ticks are posted to a
		// destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * @param judgePort
	 *            0:请求验证码 1:附带输入的验证码
	 * @param telephone
	 *            获取的手机号
	 * @param serviceString
	 *            请求数据所需要的service
	 */
	public RequestParams params(int judgePort, String telephone,
			String serviceString) {
		// Builds the form for the code request or the code check. VERIFICATIONCODE is read from
		// the code field only when judgePort is REGEIST_PHONE_CODE.
		RequestParams params = new RequestParams();
		params.add("SERVICE", serviceString);
		params.add("TELEPHONE", telephone);
		if (judgePort == JudgeTemp.REGEIST_PHONE_CODE) {
			params.add("VERIFICATIONCODE", editText_register_code.getText()
					.toString());
		}
		return params;
	}

	/**
	 * @param serviceString
	 *            赋值service参数
	 * @param phone
	 *            原来的手机号
	 * @param newtel
	 *            更改为新手机号
	 * @param verificode
	 *            校验码
	 */
	public RequestParams paramsResetPhone(String serviceString, String phone,
			String newtel, String verificode) {
		// Reset form: USER is the stored account name, while NEWTEL and NEWPIN come straight from
		// the two input fields.
		RequestParams params = new RequestParams();
		params.add("SERVICE", serviceString);
		params.add("USER", phone);
		params.add("NEWTEL", newtel);
		params.add("NEWPIN", verificode);
		return params;
	}

	/*
	 * ======================计时器获取验证码==========================
	 */
	public void startCount() {
		// A fresh Timer is created on each call; the first tick fires immediately (delay 0) and
		// then every 1000 ms.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	// =============================获取验证码===========================
	public void getPhoneCode(int judgePort) {
		String serviceString;
		// Mode 1 asks for a code with the phone-reset service; both registration and reset mode
		// use the registration code service.
		if (judge == 1) {//查看界面
			// Service 70 修改实名认证获取验证码
			serviceString = Service.SERVICE_PHONE_RESET_CODE;
		} else {//注册界面
			serviceString = Service.SERVICE_GET_PHONECODE;// Service 61 注册获取验证码
		}

		getNetContent(
				JudgeTemp.REGEIST_PHONE,
				params(judgePort, editText_register_phone.getText()
						.toString(), serviceString));

	}

	// =============================跳转到下一个界面===========================
	public void getNextIntent(int judgePort) {

		// In reset mode the stored username is sent as the old phone; other modes send a code
		// check, whose success branch in getNetContent decides the next screen by judge.
		if (judge == IntentArgument.INTENT_PHONE_RESET) {// Service 66 修改实名认证验证码
			String telString = SharePreferenceUtils.getUsername(this);
			getNetContent(JudgeTemp.REGEIST_RESETPHONE, paramsResetPhone(Service.SERVICE_PHONE_RESET, telString,
					editText_register_phone.getText().toString(),
					editText_register_code.getText().toString()));
		} else {// Service 62 验证手机号码
			getNetContent(
					JudgeTemp.REGEIST_PHONE_CODE,
					params(judgePort, editText_register_phone.getText()
							.toString(), Service.SERVICE_VERIFY_PHONECODE));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_regeist_getcode:

			// 网络检查

			boolean network = NetWorkWhetherConnect.isNetworkAvailable(this);
			if(!network){
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			}
			else {
				// The phone format is checked with DateNow.isMobilePhone, not the 11-character
				// rule used on next. The button is disabled before the countdown starts, so
				// repeated taps cannot send more code requests until it ends.
				boolean isMobilePhone = DateNow
						.isMobilePhone(editText_register_phone.getText()
								.toString());
				if (isMobilePhone) {
					getPhoneCode(JudgeTemp.REGEIST_PHONE);
					button_regeist_getcode.setEnabled(false);
					startCount();
				} else {
					ToastView
							.setToast(
									getApplicationContext(),
									getResources().getString(
											R.string.toast_set_phoneele));
				}
			}
			

			break;
		case R.id.imageView_register_xieyi:
			if (xieyiUnchecked == 0) {
				imageView_register_xieyi
						.setImageResource(R.drawable.register_notchoose);
				xieyiUnchecked = 1;

			} else if (xieyiUnchecked == 1) {
				imageView_register_xieyi
						.setImageResource(R.drawable.register_choose);
				xieyiUnchecked = 0;

			}
			break;
		case R.id.textView_register_xieyi:
			// The agreement link only exists as a listener in registration mode, since initView
			// attaches it only when judge is 0.
			Intent intent_xieyi = new Intent(getApplicationContext(),
					AgreeMentActivity.class);
			startActivity(intent_xieyi);

			break;
		case R.id.imageView_regeist_next:
			setclickNext();
			break;
		// Back only finishes this screen, so a running countdown is stopped later by onDestroy.
		case R.id.linear_back:
			finish();
			break;

		default:
			break;
		}
	}
}
