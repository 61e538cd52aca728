/*
 * Finishes sign-up for a phone number received from the previous screen. The user picks a username
 * and password, both are checked for length, and the registration is posted with the password
 * MD5-hashed. After a successful reply, a device dialog offers to buy a device, skip, or bind one.
 * Skip and bind both log in with the same credentials, then open MainActivity or SnBoundActivity
 * depending on the judge argument. A successful login stores the account in SharePreferenceUtils,
 * while a failed login calls MyApplication's exit() and returns to LoginActivity. Both edit fields
 * share one TextWatcher that strips a trailing space or Chinese character as it is typed.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallalor.eic.dialog.DeviceDialog;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.judgement.IsChinese;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.JudgeTemp;
import com.jallalor.eic.utils.Jpush;
import com.jallalor.eic.utils.PostParams;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;

public class RegeistFinishActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private static final String TAG = "RegeistFinishActivity";
	private EditText editText_register_username, editText_register_password;
	private ImageView imageView_regeist_finish;
	/**
	 * Read from the INTENT_REGEIST_PHONE_KEY extra in initView and sent as TEL with the
	 * registration request.
	 */
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regeist_finish);
		initView();

	}

	private void initView() {
		editText_register_password = (EditText) findViewById(R.id.editText_register_password);
		editText_register_password.addTextChangedListener(this);
		editText_register_username = (EditText) findViewById(R.id.editText_register_username);
		editText_register_username.addTextChangedListener(this);
		imageView_regeist_finish = (ImageView) findViewById(R.id.imageView_regeist_finish);
		imageView_regeist_finish.setOnClickListener(this);
		findViewById(R.id.linear_regeist_finish_back).setOnClickListener(this);
		// Assumes the launching screen always supplies an extras Bundle. The value is used only
		// later, when registration is posted.
		telephone = getIntent().getExtras().getString(IntentArgument.INTENT_REGEIST_PHONE_KEY);
	}

	/**
	 * 从网络获取内容
	 */
	public void getNetContent() {
		// The password is hashed with DateNow.encryptionMD5 before it goes into the request, while
		// the username is sent as typed.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example:5566", params(telephone, editText_register_username
				.getText().toString(),
				DateNow.encryptionMD5(editText_register_password
				.getText().toString())), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset. JsonHelper.getMapResult then
				// extracts the status code that is compared with Config.SUCCESS.
				String reply = new String(responseBody);
				Log.i("===" + TAG, "==reply=" + reply);
				String result = JsonHelper.getMapResult(reply);
				if (result.equals(Config.SUCCESS)) {
					// Sets the push alias to the new username as soon as registration succeeds,
					// before the user chooses anything in the dialog.
					Jpush.setMessageTagAndAlias(getApplicationContext(),
							editText_register_username.getText().toString(),
							null);
					DeviceDialog.showDialog(
							RegeistFinishActivity.this,
							getResources().getString(R.string.dialog_no),
							getResources().getString(
									R.string.dialog_device_bound), null, JudgeTemp.DIALOG_SN_BOUND,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									// Only the other two buttons dismiss the dialog and log in.
									// This one calls DateNow.buyDeviceToPhone alone.
									case R.id.button_buy_device:
										DateNow.buyDeviceToPhone(RegeistFinishActivity.this);
										break;
									case R.id.button_cancle:
										DeviceDialog.dismissDialog();
										// Logs in with the credentials just registered, with "1"
										// as the first paramsLogin value. INTENT_CARMAIN makes the
										// login handler open MainActivity, whereas the next case
										// passes INTENT_CARBOUND to open SnBoundActivity.
										getNetContentLogin(PostParams.paramsLogin(
														"1", editText_register_username
														.getText().toString(),
														DateNow.encryptionMD5(editText_register_password
														.getText().toString())),
														JudgeTemp.INTENT_CARMAIN);
										break;
									case R.id.button_finish:
										DeviceDialog.dismissDialog();
										getNetContentLogin(PostParams.paramsLogin(
														"1", editText_register_username
														.getText().toString(),
														DateNow.encryptionMD5(editText_register_password
														.getText().toString())),
														JudgeTemp.INTENT_CARBOUND);
										break;
									default:
										break;
									}
								}
							});
				}else{
					// Looks up the server's result code among the keys of
					// Config.setNetReturnToast(0) and shows the matching message. A code with no
					// entry shows nothing, and the user stays on this screen.
					Map<String, String> mapReturnToast = Config.setNetReturnToast(0);
					Set<String> set = mapReturnToast.keySet();
					for (String s : set) {
						if(result.equals(s)){
							ToastView.setToast(getApplicationContext(), mapReturnToast.get(s));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network failure the user stays on this screen and sees a no-response toast.
				// onFinish dismisses the progress dialog again afterwards.
				CustomProgress.dismissDialog();
				Toast.makeText(RegeistFinishActivity.this,
						getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog shown here is closed in onFinish, which
				// AsyncHttpResponseHandler calls after both success and failure.
				CustomProgress.show(RegeistFinishActivity.this, "", true, false, null);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				CustomProgress.dismissDialog();
			}
		});
	}
	
	/**
	 * 登录并按judge跳转
	 */
	public void getNetContentLogin(RequestParams params, final int judge) {
		// judge must be JudgeTemp.INTENT_CARMAIN or INTENT_CARBOUND. Any other value stores the
		// login but opens no screen.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.example:5566", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 成功之后的逻辑处理
				String reply = new String(responseBody);
				Log.i("===" + TAG, "==reply=" + reply);
				String result = JsonHelper.getMapResult(reply);
				if (result.equals(Config.SUCCESS)) {
					try {
						// A JSONException while parsing the reply skips everything below, so
						// nothing is saved and no screen opens.
						JsonHelper.jsonStringToMap(
								reply, new String[]{"Name", "LicensePlateNum", 
										"Telephone", "Device", "Gender",
										"AddTime", "SN", "CarModel"},null);
						// Saves the values that are in the edit fields at this moment, and passes
						// JudgeTemp.NORMAL to setVistor.
						SharePreferenceUtils.setLoginNameAndPwd(
								RegeistFinishActivity.this,
								editText_register_username.getText().toString(),
								editText_register_password.getText().toString());
						SharePreferenceUtils.setUsername(
								RegeistFinishActivity.this,
								editText_register_username.getText()
										.toString());
						SharePreferenceUtils.setVistor(RegeistFinishActivity.this, JudgeTemp.NORMAL);
						Jpush.setMessageTagAndAlias(getApplicationContext(),
								editText_register_username.getText().toString(),
								null);
						// Records INTENT_ROADNAV as the start target. The following calls set SN
						// and car model to null, so nothing from an earlier session stays with
						// this account.
						SharePreferenceUtils.setIntentToMainOrRoadnav(RegeistFinishActivity.this,
								JudgeTemp.INTENT_ROADNAV);
						//清空账号会话Sn
						SharePreferenceUtils.setSn(RegeistFinishActivity.this, null);
						//清空车型
						SharePreferenceUtils.setCarModel(RegeistFinishActivity.this, null);
						if(judge == JudgeTemp.INTENT_CARMAIN){
							//注册成功进入主页面
							Intent intent = new Intent(
									RegeistFinishActivity.this,
									MainActivity.class);
							// MyApplication's exit() runs before MainActivity is started, and this
							// activity is then finished as well.
							MyApplication.getInstance().exit();
							Bundle bundle = new Bundle();
							bundle.putString("username",
									editText_register_username.getText().toString());
							intent.putExtras(bundle);
							RegeistFinishActivity.this.startActivity(intent);
							RegeistFinishActivity.this.finish();
						}else if(judge == JudgeTemp.INTENT_CARBOUND){
							//注册成功进入输入设备SN码
							MyApplication.getInstance().addActivity(RegeistFinishActivity.this);
							Intent intent = new Intent(
									RegeistFinishActivity.this,
									SnBoundActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt(IntentArgument.INTENT_CARMODE_BOUND, 0);
							intent.putExtras(bundle);
							RegeistFinishActivity.this.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					//失败回到登录页面
					Map<String, String> map = Config.setNetReturnToast(0);
					// After its toast, any non-success login reply returns to LoginActivity
					// through the same exit-and-restart steps as a network failure.
					Set<String> set = map.keySet();
					for (String s : set) {
						if (result.equals(s)) {
							ToastView.setToast(getApplicationContext(),
									map.get(s));
						}
					}
					//退出程序,回到登录页面
					MyApplication.getInstance().exit();
					Intent intent = new Intent(RegeistFinishActivity.this, LoginActivity.class);
					RegeistFinishActivity.this.startActivity(intent);
					RegeistFinishActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				CustomProgress.dismissDialog();
				//失败回到登录页面
				//退出程序,回到登录页面
				MyApplication.getInstance().exit();
				Intent intent = new Intent(RegeistFinishActivity.this, LoginActivity.class);
				RegeistFinishActivity.this.startActivity(intent);
				RegeistFinishActivity.this.finish();
			}
			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(RegeistFinishActivity.this, "", true, false, null);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				CustomProgress.dismissDialog();
			}
		});
	}

	public void setclick() {
		String username = editText_register_username.getText().toString();
		String password = editText_register_password.getText().toString();
		// The username is checked first, so only one toast shows. For example, "abc12" as the
		// username gives the username message even when the password is valid. Both fields need at
		// least 6 characters.
		if (!"".equals(username) && username.length() >= 6) {
			if (!"".equals(password) && password.length() >= 6) {
				getNetContent();
			} else {
				ToastView.setToast(getApplicationContext(), getResources()
						.getString(R.string.toast_regeist_password));
			}
		} else {
			ToastView.setToast(getApplicationContext(), getResources()
					.getString(R.string.toast_regeist_username));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_regeist_finish_back:
			finish();
			break;
		case R.id.imageView_regeist_finish:
			setclick();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册请求的参数
	 * @return
	 */
	public RequestParams params(String telephone, String username, String password) {
		// getNetContent passes the password here already hashed by DateNow.encryptionMD5.
		RequestParams params = new RequestParams();
		params.add("SERVICE", Service.SERVICE_REGEIST_PHONE);
		params.add("TEL", telephone);
		params.add("PWD", password);
		params.add("USER", username);
		return params;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// 删除末尾输入的空格或中文字符
		if (s.length() > 0) {
			// Only the last character is examined, so a space typed in the middle stays. Deleting
			// from the Editable calls afterTextChanged again, so pasting "abc  " removes both
			// trailing spaces one at a time until the last character is neither a space nor
			// Chinese.
			int last = s.length() - 1;
			char c = s.charAt(last);
			if (c == ' ' || IsChinese.isChinese(c)) {
				s.delete(last, last + 1);
			}
		}
	}
}
