/*
 * Signs a user in with typed credentials or a fixed trial account, then routes them onward.
 * login() or the trial link builds the request, and MyThread posts it off the UI thread and turns
 * the reply code into a Message. The handler, on the UI thread, shows or dismisses progress,
 * stores the profile and branches on whether the account has an SN. With an SN it sets push tags
 * and calls getNetContent before opening MainActivity; without one it offers a DeviceDialog.
 * userType must be set before the thread starts, because the handler reads it when the reply
 * arrives.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.dialog.DeviceDialog;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.JudgeTemp;
import com.jallalor.eic.utils.Jpush;
import com.jallalor.eic.utils.PostParams;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Server端:1001,'未注册用户名',1002,'错误的密码',1000,成功
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "LoginActivity";
	private EditText editText_userName, editText_password;
	private ImageView imageView_login,imageView_cheliyan;
	private SharedPreferences preferences;
	/**
	 * Rebuilt as a new list on every attempt and handed to MyThread, so an earlier thread's list
	 * is never changed.
	 */
	private List<NameValuePair> params;
	/**
	 * Profile map from the latest successful reply, read only inside the SUCCESS branch.
	 */
	private Map<String, Object> map_result_login;
	//代表判断试用用户
	private int userType=JudgeTemp.NORMAL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);	
		initView();
		// Runs at creation, before any Jpush.setMessageTagAndAlias call the handler makes after a
		// login.
		Jpush.initJpush(getApplicationContext());
	}
	/**
	 * 功能:从服务器端获取用户消息的时间
	 * 1.登录成功后需要去抓取所有的消息的时间，如果最新消息时间和本地记录的时间不一致，说明有新消息。
	 * type 4：登录时候判断有没有新消息
	 * @param params 
	 */
	public void getNetContent(RequestParams params) {
		// Called from the handler, so the response handler is created on the UI thread and its
		// callbacks run there.
		AsyncHttpClient client = new AsyncHttpClient();
		// 把数据通过post的形式传递到服务器端
		client.post("https://api.example:5567", params,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The reply is decoded with the platform default charset; any result other than
				// "1000" falls to onFailure, which still opens MainActivity.
				String reply = new String(arg2);
				Boolean endSuccess= JsonHelper.getMapResult(reply).equals("1000");
				try {
					if (endSuccess) {
						// Each element is a map holding TIME, and its toString() form is both what
						// gets stored and what gets compared, so the two sides stay in the same
						// form.
						List<Map<String, Object>> list=JsonHelper.jsonStringToList(reply,new String[] { "TIME"}, "MESSAGES");
						//判断本地记录的消息时间和最新消息的时间是否一致
						if (list != null&& list.size() != 0) {
							// Times are kept per SN: a match with the last element clears the
							// new-message flag, otherwise that element is saved and the flag set.
							if(SharePreferenceUtils.getMessageTime(LoginActivity.this,SharePreferenceUtils.getSn(LoginActivity.this)).equals(list.get(list.size()-1).toString())){
								//这种情况表示没有新消息
								SharePreferenceUtils.setMessageNew(LoginActivity.this,false,SharePreferenceUtils.getSn(LoginActivity.this));
							}else{
								SharePreferenceUtils.setMessageTime(LoginActivity.this, list.get(list.size()-1).toString(), SharePreferenceUtils.getSn(LoginActivity.this));
								SharePreferenceUtils.setMessageNew(LoginActivity.this,true,SharePreferenceUtils.getSn(LoginActivity.this));
							}
					     }
						// For accounts with an SN, the progress dialog shown by MyThread is closed
						// only here or in onFailure.
						CustomProgress.dismissDialog();
						// 跳转到主界面
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("username", editText_userName.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}else{
						//没查到消息时间也照常进入主界面
						onFailure(arg0, arg1, arg2, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error is treated like a failed request, so the message-time check
					// never keeps the user on the login screen.
					onFailure(arg0, arg1, arg2, e);
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				// Every outcome of this request ends by passing the typed username to MainActivity
				// and finishing this screen, so back does not return to login.
				CustomProgress.dismissDialog();
				Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", editText_userName.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Built while the activity is constructed on the UI thread, so MyThread's messages are handled
	 * where views and dialogs may be touched; TIMEOUT also stands for unknown result codes, empty
	 * replies and socket or JSON errors.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//装有用户名、车车型等信息
			case HandlerInteger.SUCCESS:
				//登录成功之后，把车型信息存入本地
				 map_result_login=(Map<String, Object>) msg.obj;
				//将用户名和密码存入本地
				 SharePreferenceUtils.setLoginNameAndPwd(LoginActivity.this, editText_userName.getText().toString(), editText_password.getText().toString());
				//获取车型信息
				 if(map_result_login.get("CarModel")!= null){
					 // The car model is always written, with null when the reply lacks it.
					 SharePreferenceUtils.setCarModel(LoginActivity.this, map_result_login.get("CarModel").toString());	 
				 }else{
						SharePreferenceUtils.setCarModel(LoginActivity.this, null);
				 	}
				 // login() resets userType to NORMAL and the trial link sets VIETOR, so the stored
				 // visitor flag and username follow whichever control started this login.
				 if(userType==JudgeTemp.VIETOR){
					//表示体验用户					 
					 SharePreferenceUtils.setVistor(LoginActivity.this,JudgeTemp.VIETOR);
					 SharePreferenceUtils.setUsername(LoginActivity.this, "trial_user"); 	 					 
				 }else{
					 //真实用户
					 SharePreferenceUtils.setVistor(LoginActivity.this,JudgeTemp.NORMAL);
					 SharePreferenceUtils.setUsername(LoginActivity.this, editText_userName.getText().toString());	 
				 }				
				//登录成功且SN不为空
				if(map_result_login.get("SN")!= null&&!map_result_login.get("SN").equals("")){
					// With an SN the route flag becomes INTENT_MAIN and the progress dialog stays
					// up until getNetContent's callbacks close it.
					SharePreferenceUtils.setSn(LoginActivity.this, map_result_login.get("SN").toString());	 
					SharePreferenceUtils.setIntentToMainOrRoadnav(LoginActivity.this, JudgeTemp.INTENT_MAIN);
					//给JPUSH服务器端标识登录用户的用户名
					Set<String> setPush=new HashSet<String>();
					//以SN作为标签
					setPush.add(map_result_login.get("SN").toString());
					// The alias is whatever the username field holds and the SN is the only tag.
					Jpush.setMessageTagAndAlias(getApplicationContext(),editText_userName.getText().toString(), setPush);	
					//登录时判断有没有新消息
					getNetContent(PostParams.paramsPush(Service.SERVICE_PUSH_HISTORY_MESSAGE, SharePreferenceUtils.getSn(LoginActivity.this)));	 
				}else{
				//没有获取到SN或者获取不到SN的话，就把本地的SN为空
				SharePreferenceUtils.setSn(LoginActivity.this,null);  
				// Without an SN the route flag becomes INTENT_ROADNAV, and progress is closed here
				// because no further request follows.
				SharePreferenceUtils.setIntentToMainOrRoadnav(LoginActivity.this, JudgeTemp.INTENT_ROADNAV);
				//传标签为空
				Jpush.setMessageTagAndAlias(getApplicationContext(),editText_userName.getText().toString(), null);	
				CustomProgress.dismissDialog();
				//如果设备号为空 ，弹出DeviceDialog框
				DeviceDialog.showDialog(LoginActivity.this, getResources().getString(R.string.dialog_no), getResources().getString(R.string.dialog_device_bound), null,JudgeTemp.DIALOG_SN_BOUND,new OnClickListener() {
					@Override
					public void onClick(View v) {
						//取消：跳转到主界面
						//购买：跳转到浏览器
						//绑定设备：跳转到绑定SN的界面
						switch (v.getId()) {
						// Cancel carries on to MainActivity just as an account with an SN would,
						// finishing this screen.
						case R.id.button_cancle:DeviceDialog.dismissDialog();
							// 跳转到MainActivity的界面
							Intent intent = new Intent(LoginActivity.this,MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", editText_userName.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							break;
						// Buying leaves the dialog dismissed nowhere here, so it stays open.
						case R.id.button_buy_device:
							DateNow.buyDeviceToPhone(LoginActivity.this);
							break;
						// Binding opens SnBoundActivity with no SN name and mode 0 without
						// finishing this activity, so leaving that screen lands back on login.
						case R.id.button_finish:DeviceDialog.dismissDialog();
							//跳转到绑定设备号界面
							Intent intentbound = new Intent(LoginActivity.this,SnBoundActivity.class);
							Bundle bundleBound = new Bundle();
							bundleBound.putString("snname",null);
							bundleBound.putInt(IntentArgument.INTENT_CARMODE_BOUND,0);
							intentbound.putExtras(bundleBound);
							startActivity(intentbound);
							break;
						default:
							break;
						}
					
					}
				});
				}
				break;
			// Both rejection codes close progress and show a toast, leaving the fields for the
			// user to correct.
			case HandlerInteger.USER_NOTEXISTS:
				CustomProgress.dismissDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
				break;
			case HandlerInteger.USER_PASSWORD:
				CustomProgress.dismissDialog();
				Toast.makeText(LoginActivity.this,getResources().getString(R.string.usernamePasswordNOtMatch),Toast.LENGTH_SHORT).show();
				break;
	            case HandlerInteger.TIMEOUT:
	            	CustomProgress.dismissDialog();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
                break;
			// Sent first by MyThread; every later path of the same attempt ends by dismissing this
			// dialog.
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(LoginActivity.this,getResources().getString(R.string.login_doing), true, false,null);
				break;

			default:
				break;
			}
		} 
	};
	/**
	 * Checks stop at the first failure in this order: empty username, empty password, surrounding
	 * spaces, no network; a request starts only when all pass.
	 */
	private void login() {
		//0表示正常用户，1表示体验用户
		userType=JudgeTemp.NORMAL;
		// 确定用户名不为空
		String userName = editText_userName.getText().toString();
		String userPassword = editText_password.getText().toString();
		//去掉头尾出现的空格
		String record_username_trim = editText_userName.getText().toString().trim();
		
		if ("".equals(userName)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernameNOtNull),Toast.LENGTH_SHORT).show();
		}
		// 确定密码
		else if ("".equals(userPassword)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordNOtNull),Toast.LENGTH_SHORT).show();
		} else if (userName.length() != record_username_trim.length()) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
		}else if (!NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
		} else {
			//开启子线程获取网络数据
			params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("SERVICE", "1"));// 服务类型
    		params.add(new BasicNameValuePair("USER",userName));// 用户名
    		// The password goes through DateNow.encryptionMD5 before sending; SERVICE "1" is the
    		// same service type the trial path sends.
    		params.add(new BasicNameValuePair("PWD",DateNow.encryptionMD5(userPassword)));// 密码
    		new MyThread(params).start();
		}
	}

	/**
	 * Runs after onCreate and on each return here, refilling both fields from the "login"
	 * preferences; the "" defaults leave the fields empty when nothing is stored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 从SharedPreferences读取保存的用户名和密码
		preferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
		String save_username = preferences.getString("username","");
		String save_password = preferences.getString("password","");
		if (save_username != null) {
			editText_userName.setText(save_username);
			// Places the cursor after the restored name.
			editText_userName.setSelection(save_username.length());
		}
		editText_password.setText(save_password);
	}

	public void initView() {
		editText_userName = (EditText) findViewById(R.id.editText_userName);
		editText_password = (EditText) findViewById(R.id.editText_password);
		imageView_login = (ImageView) findViewById(R.id.imageView_login);
		imageView_cheliyan = (ImageView) findViewById(R.id.imageView_cheliyan);
		ViewGroup.LayoutParams layoutParams=imageView_cheliyan.getLayoutParams();
		// The logo is sized to half the value DateNow.px returns.
		layoutParams.width=DateNow.px(this)/2;
		imageView_cheliyan.setLayoutParams(layoutParams);
		imageView_login.setOnClickListener(this);
		findViewById(R.id.textview_regeist_new).setOnClickListener(this);
		findViewById(R.id.textView_forget_password).setOnClickListener(this);
		findViewById(R.id.textView_login_tiyan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_login:
			login();
			break;
		// 点击“注册新用户”
		case R.id.textview_regeist_new:
			// The activity is registered with MyApplication and not finished, so it stays beneath
			// the registration screen.
			MyApplication.getInstance().addActivity(LoginActivity.this);
			Intent intent_newUser = new Intent(this, PhoneRegeistActivity.class);
			Bundle bundle_new = new Bundle();
			bundle_new.putInt(IntentArgument.INTENT_GET_PHONE_CODE, 0);
			intent_newUser.putExtras(bundle_new);
			startActivity(intent_newUser);
			break;
		// 点击“忘记密码”
		case R.id.textView_forget_password:		
			MyApplication.getInstance().addActivity(LoginActivity.this);
			Intent intent_findpassword = new Intent(this, ForgetPasswordActivity.class);
			// Whatever is typed, even an empty string, is passed on as the username extra.
			String username = editText_userName.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			intent_findpassword.putExtras(bundle);
			startActivity(intent_findpassword);
			break;
		/**试用，登录
		 * 1.确定网络是否存在
		 */
		case R.id.textView_login_tiyan:				
			// Trial login skips the field checks and only requires a network.
			if (!NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
				}else {
					// Set before the thread starts, since the handler reads it when SUCCESS
					// arrives.
					userType=JudgeTemp.VIETOR;
				//开启子线程获取网络数据
				// 登录服务端的服务器
				params = new ArrayList<NameValuePair>();
	    		params.add(new BasicNameValuePair("SERVICE", "1"));// 服务类型
	    		params.add(new BasicNameValuePair("USER", "trial_user"));// 用户名
	    		// The fixed trial credentials go through the same hashing as a typed password.
	    		params.add(new BasicNameValuePair("PWD",DateNow.encryptionMD5("TRIAL_PASSWORD")));// 密码
	    		new MyThread(params).start();
				}
			break;
		default:
			break;
		}
	}
	
	/** 定义一个线程，发送请求 */
	class MyThread extends Thread implements Runnable {
		/**
		 * Replaced by the constructor argument, which is the list the activity built for this
		 * attempt.
		 */
		private List<NameValuePair> params = new ArrayList<NameValuePair>();
		public MyThread(List<NameValuePair> params) {
			this.params = params;
		}
		@Override
		public void run() {
			//弹出Progress的dialog框图
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				// Blocking POST on this background thread; a null result is reported as no
				// response.
				byte[] data = HttpClientHelper.doPostSubmit("https://api.example:5566",params);
				if (data != null) {
					Message msg = new Message();
					//没有处理的返回码按无响应处理
					msg.what = HandlerInteger.TIMEOUT;
					String jsonReturnString = new String(data);
					Log.i("=====LoginActivity", "==jsonReturnString====" + jsonReturnString);
					
					// json格式{RESULT:1001},{RESULT:1002}
                    Map<String, Object> map_result=JsonHelper.jsonStringToMap(jsonReturnString, new String[] { "RESULT" },null);
					//“1000”登录成功
                    if("1000".equals(map_result.get("RESULT"))){
                    	//license：车牌号  将要显示用户名,从json数组中获取需要的数据
       					Map<String, Object> map_login=JsonHelper.jsonStringToMap(jsonReturnString, new String[] { "Name","LicensePlateNum","Telephone","Device","Gender","AddTime","SN","CarModel"},null);
       					Log.i("=====LoginActivity", "==map_login====" + map_login);
       					// The handler casts msg.obj back to this map for the SUCCESS branch.
       					msg.obj=map_login;
       					msg.what=HandlerInteger.SUCCESS;
       				}
                    //用户不存在
                    if("1001".equals(map_result.get("RESULT"))){
                    	msg.what=HandlerInteger.USER_NOTEXISTS;
                    }
                    //密码错误
                    if("1002".equals(map_result.get("RESULT"))){
                    	msg.what=HandlerInteger.USER_PASSWORD;
                    }
                    // Exactly one message per reply, sent after all three code checks.
                    handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
				
			} catch (SocketException e) {
				e.printStackTrace();
				// Socket and JSON errors are both reported as TIMEOUT, which closes the progress
				// dialog.
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}
	}

}
