/*
 * Lets a user who forgot their password set a new one, then signs them in with it right away. The
 * button handler validates the two password fields, and the intent extras choose between a
 * phone-based and an SN-based reset request. getNetContent runs a two-stage exchange: a successful
 * reset reply supplies the account name, which is kept in username and used to send a login
 * request through the same method. A successful login saves the credentials and profile fields to
 * preferences. It then opens MainActivity if the account has an SN, or offers device binding if
 * not. Any failed stage shows a toast or falls back to LoginActivity.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.dialog.DeviceDialog;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.judgement.IsChinese;
import com.jallalor.eic.network.NetWorkWhetherConnect;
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

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Listens both for clicks on the submit and back images and for text changes in both password
 * fields.
 */
public class ResetPasswordActivity extends BaseActivity implements OnClickListener,TextWatcher{

	private static final String TAG = "ResetPasswordActivity";
	private EditText editText_reset_password;
	private EditText editText_sure_password;
	/**
	 * Submit control: its click runs resetPassword.
	 */
	private ImageView imageView_reset_password;
	
	/**
	 * Written from the reset reply's NAME before the login stage starts, and read by that stage to
	 * save preferences, bind push tags and fill the MainActivity extra.
	 */
	private String username;//登录名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//移除标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above has to run before this call, because Android rejects window
		// features requested once content is set.
		setContentView(R.layout.activity_reset_password);
		initView();
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		TextView textView = (TextView) findViewById(R.id.textView_title);
		textView.setText(this.getResources().getString(R.string.register_reset_password));
		// This activity watches both password fields, so the space and Chinese-character filter
		// applies to each of them.
		editText_reset_password = (EditText) findViewById(R.id.editText_reset_password);
		//监控文本
		editText_reset_password.addTextChangedListener(this);
		editText_sure_password = (EditText) findViewById(R.id.editText_sure_password);
		//监控文本
		editText_sure_password.addTextChangedListener(this);
		imageView_reset_password = (ImageView) findViewById(R.id.imageView_reset_password);
		imageView_reset_password.setOnClickListener(this);
		findViewById(R.id.imageView_title_back).setOnClickListener(this);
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
		//删除新输入的空格或中文字符
		if(s.length() > 0){  
			// Only the final character is checked, so each typed character is judged as it
			// arrives; a space or Chinese character elsewhere in pasted text is kept.
			int last = s.length() - 1;  
			char lastChar = s.charAt(last);  
			if(lastChar == ' ' || IsChinese.isChinese(lastChar)){
				// Editing the Editable here calls afterTextChanged again, so a run of trailing
				// spaces is removed one character per call until the last character is acceptable
				// or the text is empty.
				s.delete(last, last+1);  
		    }  
		} 
	}
	/**
	 * 用手机获取登录数据的请求参数
	 * @return 参数
	 */
	public RequestParams paramsPhone(String telephone,String serviceString,String password,String phonecode){
		// Builds the phone-based reset body: SERVICE, TEL, NEWPASSWORD and PIN, with the password
		// already passed through DateNow.encryptionMD5 by the caller.
		RequestParams params = new RequestParams();
		params.add("SERVICE", serviceString);
		params.add("TEL", telephone);
		params.add("NEWPASSWORD", password);
		params.add("PIN", phonecode);
		return params;
	}
	/**
	 * 用sn获取数据请求的参数
	 * @param service	服务码
	 * @param sn		设备名
	 * @param newpassword	新密码
	 * @param pin			验证码
	 * @return 参数
	 */
	public RequestParams paramsSn(String service,String sn,String newpassword,String pin){
		// Same shape as paramsPhone, except the account is sent under SN instead of TEL.
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("SN", sn);
		params.add("NEWPASSWORD", newpassword);
		params.add("PIN", pin);
		return params;
	}
	/**
	 * 若登录状态则登录并获取数据并服务器返回状态码判定显示内容
	 * @param judge	1为重置密码请求，0为登录请求
	 * @param params	请求的参数
	 */
	public void getNetContent(final int judge,RequestParams params){
		/** 异步加载网络数据 */
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
		// The same handler serves both stages; judge (JudgeTemp.FORGET_RESET or FORGET_LOGIN)
		// picks the branch in every callback.
		asyncHttpClient.post("https://server.example:5566",params,new AsyncHttpResponseHandler(){

			@Override  
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {  
				// Decodes the body with the platform default charset before extracting the result
				// code.
				String reply = new String(arg2);
				Log.i("=====ResetPasswordActivity", "===找回密码reply====="+reply);
				String result = JsonHelper.getMapResult(reply);
				// Any result other than Config.SUCCESS goes to the error-toast lookup in the else
				// branch below.
				if(result.equals(Config.SUCCESS)){
					
					if(judge == JudgeTemp.FORGET_RESET){//确认密码成功并返回name跳入注册的登录验证
						try {
							Map<String, Object> map = JsonHelper.jsonStringToMap(reply, new String[]{"NAME"} , null);
							// Must be stored before the login request below, since the
							// FORGET_LOGIN branch reads username rather than the reply.
							username = map.get("NAME").toString();
							
							// Signs in with the password just set, sending it through
							// DateNow.encryptionMD5 as the reset request did; the "1" argument is
							// passed to PostParams.paramsLogin unchanged.
							getNetContent(JudgeTemp.FORGET_LOGIN,PostParams.paramsLogin("1", map.get("NAME").toString(), DateNow.encryptionMD5(editText_reset_password.getText().toString())));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else if(judge == JudgeTemp.FORGET_LOGIN){//登录成功
						try {
							// Only CarModel and SN among the extracted keys are used below.
							Map<String, Object> map_login = JsonHelper.jsonStringToMap(reply, new String[]{"Name", "LicensePlateNum", "Telephone", "Device", "Gender", "AddTime", "SN", "CarModel"}, null);
							//保存登录的用户
							SharePreferenceUtils.setLoginNameAndPwd(ResetPasswordActivity.this, username, editText_reset_password.getText().toString());
							//保存用户名称
							SharePreferenceUtils.setUsername(ResetPasswordActivity.this, username);
							// Marks the session as a normal account rather than a visitor.
							SharePreferenceUtils.setVistor(ResetPasswordActivity.this, JudgeTemp.NORMAL);
							if(map_login.get("CarModel")!=null){
								//保存CarModel
								SharePreferenceUtils.setCarModel(ResetPasswordActivity.this,map_login.get("CarModel").toString());
							}else{
								//保存CarModel
								SharePreferenceUtils.setCarModel(ResetPasswordActivity.this,null);
							}
							// An SN that is missing or equal to the empty string counts as no
							// bound device and takes the else branch, which clears the stored SN.
							if(map_login.get("SN")!=null && !map_login.get("SN").equals("")){
								//保存SN
								SharePreferenceUtils.setSn(ResetPasswordActivity.this,map_login.get("SN").toString());
								//保存主页面进入方式
								SharePreferenceUtils.setIntentToMainOrRoadnav(ResetPasswordActivity.this,JudgeTemp.INTENT_MAIN);
								//Jpush推送绑定的用户
								Set<String> set = new HashSet<String>();
								set.add(map_login.get("SN").toString());
								// The push alias is the account name and the only tag is the SN;
								// the no-device branch passes a null tag set.
								Jpush.setMessageTagAndAlias(getApplicationContext(), username, set);
								// Closes the registered activities before opening MainActivity, so
								// the earlier forget-password screens are not left on the back
								// stack.
								MyApplication.getInstance().exit();//关闭所有的页面
								DeviceDialog.dismissDialog();
								Intent intent = new Intent(ResetPasswordActivity.this,MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("username", username);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}else{
								//去除SN
								SharePreferenceUtils.setSn(ResetPasswordActivity.this,null);
								//保存主页面进入方式
								SharePreferenceUtils.setIntentToMainOrRoadnav(ResetPasswordActivity.this,JudgeTemp.INTENT_ROADNAV);
								//Jpush推送绑定的用户
								Jpush.setMessageTagAndAlias(getApplicationContext(), username, null);
								//判断设别是否绑定成功
								DeviceDialog.showDialog(ResetPasswordActivity.this,getResources().getString(R.string.dialog_no), getResources().getString(R.string.dialog_device_bound), null, JudgeTemp.DIALOG_SN_BOUND, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Buttons inside the DIALOG_SN_BOUND dialog: buy a device,
										// bind one now, or skip binding and go to the main page.
										switch (v.getId()) {
										case R.id.button_buy_device:
											DateNow.buyDeviceToPhone(ResetPasswordActivity.this);
											break;
										case R.id.button_finish:
											// Registered first so that a later MyApplication
											// exit() also closes this screen once binding is done.
											MyApplication.getInstance().addActivity(ResetPasswordActivity.this);//先添加当前的activity
											Intent intentbound = new Intent(ResetPasswordActivity.this,SnBoundActivity.class);
											Bundle bundleBound =new Bundle();
											// No device name is known yet; the 0 mode value tells
											// SnBoundActivity which flow the binding belongs to.
											bundleBound.putString("snname", null);//设备名
											bundleBound.putInt(IntentArgument.INTENT_CARMODE_BOUND, 0);//判定是注册还是登录中的设备绑定
											intentbound.putExtras(bundleBound);
											startActivity(intentbound);
											break;
										case R.id.button_cancle:
											MyApplication.getInstance().exit();//关闭所有的页面
											DeviceDialog.dismissDialog();
											Intent intent = new Intent(ResetPasswordActivity.this,MainActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("username", username);
											intent.putExtras(bundle);
											startActivity(intent);
											finish();
											break;
										default:
											break;
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Looks up the server result code among known error codes; an unknown code
					// shows nothing.
					Map<String, String> map = Config.setNetReturnToast(0);
					Set<?> set = map.keySet();
					for (Object key : set) {
						if(result.equals(key)){
							// A rejected login after a successful reset sends the user to the
							// normal login screen instead of leaving them here.
							if(judge == JudgeTemp.FORGET_LOGIN){
								Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							}
							ToastView.setToast(getApplicationContext(),map.get(key));
						}
					}
				}
			}  
			@Override  
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,  
					Throwable arg3) {  
				// A network failure during the login stage also falls back to LoginActivity,
				// because the password has already been changed.
				if(judge == JudgeTemp.FORGET_LOGIN){
					//取消登录状态圆形进度条
					CustomProgress.dismissDialog();
					Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				}
			}  
			@Override
			public void onStart() {
				super.onStart();
				// The spinner is shown only when the reset request starts; onFinish dismisses it
				// for either stage.
				if(judge == JudgeTemp.FORGET_RESET){
					CustomProgress.show(ResetPasswordActivity.this, "", true, false, null);
				}
			}

			@Override
			public void onFinish() {
				// Runs after onSuccess or onFailure, so the spinner closes whatever the reply was.
				super.onFinish();
				//取消圆形进度条（重置失败时也要取消）
				CustomProgress.dismissDialog();
			}

		});
	}
	/**
	 * 确认设备和验证码是否正确
	 */
	public void resetPassword(){
		// Checks run in this order, and the first failure shows its toast and stops: password
		// empty, shorter than 6 characters, confirmation empty, fields differ, no network.
		String password = editText_reset_password.getText().toString();
		String surepassword = editText_sure_password.getText().toString();
		if(!"".equals(password)){//密码是否为空
			// For example "abc12" has length 5 and gets the same toast_regeist_password message as
			// an empty field.
			if(password.length() >= 6){//密码是否合法
				if(!"".equals(surepassword)){
					if(surepassword.equals(password)){
						// Checked last, so input mistakes are reported even when offline.
						if(!NetWorkWhetherConnect.isNetworkAvailable(ResetPasswordActivity.this)){
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
							return;
						}
						// The INTENT_FORGET_SNANDPHONE extra picks the reset type; any value other
						// than INTENT_FORGET_PHONE is treated as SN-based.
						if(getIntent().getExtras().getInt(IntentArgument.INTENT_FORGET_SNANDPHONE) == IntentArgument.INTENT_FORGET_PHONE){
							Bundle bundle = getIntent().getExtras();
							getNetContent(JudgeTemp.FORGET_RESET,paramsPhone(bundle.getString(IntentArgument.INTENT_REGEIST_PHONE_KEY), Service.SERVICE_FIND_PASSWORD, DateNow.encryptionMD5(editText_reset_password.getText().toString()), bundle.getString(IntentArgument.INTENT_REGEIST_PHONECODE_KEY)));
						}else {
							// The SN is read from INTENT_REGEIST_PHONE_KEY, the same extra that
							// carries the phone number in the other branch.
							getNetContent(JudgeTemp.FORGET_RESET, paramsSn(Service.SERVICE_FORGET_SN, getIntent().getExtras().getString(IntentArgument.INTENT_REGEIST_PHONE_KEY), DateNow.encryptionMD5(editText_reset_password.getText().toString()), getIntent().getExtras().getString(IntentArgument.INTENT_REGEIST_PHONECODE_KEY)));
						}
					}else{
						ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_sure));
					}
				}else{
					ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_sure));
				}
			}else{
				ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_regeist_password));
			}
		}else{
			ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_regeist_password));
		}
	}
	@Override
	public void onClick(View v) {
		// Back simply finishes this screen without sending anything.
		switch (v.getId()) {
		case R.id.imageView_reset_password://重置密码
			resetPassword();
			break;
		case R.id.imageView_title_back://返回
			this.finish();
			break;
		default:
			break;
		}
	}
}
