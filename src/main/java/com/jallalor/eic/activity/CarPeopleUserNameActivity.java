/*
 * Lets the logged-in user pick a new account name and send the change to the server. On a fresh
 * start the current account name comes from SharePreferenceUtils, and it is kept in the
 * saved-state bundle across recreation. toNet checks the input locally (not empty, at most 15
 * characters) and checks the network before starting a MyThread. That thread posts the old and new
 * names from getNetInfo and passes a what code to handler. On success the handler stores the new
 * name in MyApplication and opens SetInfoShowActivity with info=2, and the back button opens the
 * same screen, so both exits lead there.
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

import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.MyApplication;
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

public class CarPeopleUserNameActivity extends BaseActivity implements View.OnClickListener{
	private EditText editText_carpeople_username_edit;
	private ImageView imageView_set_carpeople_username_save,imageView_set_carpeople_username_back;
	/**
	 * Current account name, sent as USER so the server knows which account to rename.
	 */
	private String username;
	// 重写revame和save来保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate or onRestoreInstanceState can take the same account name back
		// after recreation.
		outState.putString("username", username);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		username = savedInstanceState.getString("username");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_people_user_name);
		initView();
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(this);
		}
	}
	private void initView() {
		editText_carpeople_username_edit = (EditText) findViewById(R.id.editText_carpeople_username_edit);
		imageView_set_carpeople_username_save = (ImageView) findViewById(R.id.imageView_set_carpeople_username_save);
		imageView_set_carpeople_username_back = (ImageView) findViewById(R.id.imageView_set_carpeople_username_back);
		imageView_set_carpeople_username_save.setOnClickListener(this);
		imageView_set_carpeople_username_back.setOnClickListener(this);
	}
	/**
	 * 请求后台数据
	 */
	public List<NameValuePair> getNetInfo(String newUsername) {
		// Form body: USER is the current name, NEWUSER is the requested one and SERVICE selects
		// the rename operation.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SETCARPEOPLEUSER));
		params.add(new BasicNameValuePair("USER",username));
		params.add(new BasicNameValuePair("NEWUSER", newUsername));
		return params;
	}
	public void toNet() {
		
		String newUsername=editText_carpeople_username_edit.getText().toString();
		// Checks run in order and the first match wins. An empty string shows usernameNOtNull, and
		// a 16-character name shows toast_set_username; exactly 15 characters passes on to the
		// network check.
		if ("".equals(newUsername)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernameNOtNull), Toast.LENGTH_SHORT).show();
		}else if (newUsername.length()>15) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_set_username), Toast.LENGTH_SHORT).show();
		}else if (!NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			new MyThread(newUsername).start();
		}
	}
	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread and
	 * may show toasts, start activities and finish.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:	
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_fix_success), Toast.LENGTH_SHORT).show();
				((MyApplication)getApplication()).setUserName(editText_carpeople_username_edit.getText().toString());
				Intent intent= new Intent(getApplicationContext(),SetInfoShowActivity.class);
				Bundle bundle=new Bundle();
				// info=2 is the value SetInfoShowActivity receives from both the success path and
				// the back button.
				bundle.putInt("info", 2);
				intent.putExtras(bundle);
				startActivity(intent);//操作完信息就跳到修改信息的页面
				finish();
				break;
			// 1 is the code MyThread sets for any RESULT other than "1000".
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
		case R.id.imageView_set_carpeople_username_back:
			// Back goes on to SetInfoShowActivity with the same extras as a successful save
			// instead of just closing.
			Intent intent= new Intent(getApplicationContext(),SetInfoShowActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("info", 2);
			intent.putExtras(bundle);
			startActivity(intent);//操作完信息就跳到修改信息的页面
			finish();
			break;
		case R.id.imageView_set_carpeople_username_save:
			toNet();
			break;
		}
	}
	class MyThread extends Thread implements Runnable{
		private String newUsername;
		public MyThread(String newUsername) {
			this.newUsername=newUsername;
		}
		@Override
		public void run() {
			try {
				// Blocking POST on the worker thread. A null body is treated as no response.
				byte[] data = HttpClientHelper.doPostSubmit("https://service.example:5566",getNetInfo(newUsername));
				// The message is created before the data check, but it is only sent when the reply
				// parses into a map.
				Message msg=new Message();
				if (data != null) {
					Map<String,Object> map=JsonHelper.jsonStringToMap(new String(data),new String[]{"RESULT"},null);
					if (map!=null) {
						// "1000" means the rename was accepted. For example, "1001" sends what=1,
						// which shows the failure toast and leaves the screen open.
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
