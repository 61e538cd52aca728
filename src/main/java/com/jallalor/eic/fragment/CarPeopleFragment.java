/*
 * Shows a user's profile (username, real name, gender, phone and address) and lets the user edit
 * it. When the view is created, the fragment reads the account name from the saved state or from
 * shared preferences. If a network is available, it starts MyThread to post a lookup. Worker
 * threads never touch views: they report through handler or sexHandler messages, and those
 * messages show or dismiss a progress dialog, fill the fields or show toasts. The gender row opens
 * a radio dialog, and the choice is posted by SexThread. The other rows open activities and pass
 * the text currently shown.
 */
package com.jallalor.eic.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.CarPeopleNameActivity;
import com.jallalor.eic.activity.CarPeoplePlaceActivity;
import com.jallalor.eic.activity.PhoneRegeistActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CarPeopleFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "CarPeopleFragment";

	/**
	 * Set in onCreateView before any request is built; getNetInfo and getSexNetInfo both send it
	 * as USER, so it must be assigned first.
	 */
	private String username;//用户账号
	
	/**
	 * UI控件
	 */
	private EditText et_set_carpeople_userName;
	private TextView tv_set_carpeople_realname;
	private TextView tv_set_carpeople_sex;
	private TextView tv_set_carpeople_phone;
	private TextView tv_set_carpeople_place;
	/**
	 * 结果返回集合
	 */
	private Map<String ,Object> map_result;
	/**
	 * Holds 0, 1 or 2 for radioButton1, radioButton2 or radioButton_sex_other. It is never reset
	 * between dialogs, so confirming without tapping a button resends the last choice, or the
	 * first button's value the first time.
	 */
	int sexChoice = 0;
	
	
	
	/**
	 * 内部类
	 * 1.定义线程，用于获取用户信息
	 */
	class MyThread extends Thread implements Runnable{
		private List<NameValuePair> params;
		public MyThread(List<NameValuePair> params){
			this.params = params;
		}
		@Override
		public void run() {
			// Every UI effect goes through handler so that it runs on the Looper of the thread
			// that built the fragment, not on this worker thread.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				// A null response is handled in the else branch like a timeout.
				byte[] data = HttpClientHelper.doPostSubmit("https://service.example:5566", params);
				if(data != null){
					Message msg = new Message();
					String jsonString = new String(data);
					// The first parse pulls out only RESULT to choose a branch; the same JSON
					// string is parsed again at the next step for the profile fields.
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, new String[]{"RESULT"}, null);
					if(map!=null){
						// Result codes map as follows: 1000 gives SUCCESS with the profile map in
						// obj, 1001 gives USER_NOTEXISTS, and 9999 gives what 2. For any other
						// code, msg is still sent with its default what of 0.
						if(map.get("RESULT").equals("1000")){
							Map<String, Object> userInfo = JsonHelper.jsonStringToMap(jsonString, 
									new String[]{"PHONE","AVATAR","NAME","GENDER","ADDRESS","USERNAME"}, null);
							if(userInfo!=null){
								//如果map不为空
								msg.obj = userInfo;
								msg.what = HandlerInteger.SUCCESS;
							}
						}
						if(map.get("RESULT").equals("1001")){
							msg.what = HandlerInteger.USER_NOTEXISTS;
						}
						if(map.get("RESULT").equals("9999")){
							msg.what = 2;
						}
					}
					// The dismiss is queued before the result, and one thread's messages to one
					// handler arrive in order, so the progress dialog closes before fields update
					// or a toast appears.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
			
		}
	}
	/*
	 *2.修改用户信息
	 */
	class SexThread extends Thread implements Runnable{
		private List<NameValuePair> params;
		/**
		 * The constructor is private, but the enclosing fragment can still call it, and it does so
		 * from the dialog's confirm button.
		 */
		private SexThread(List<NameValuePair> params){
			this.params = params;
		}
		@Override
		public void run() {
			sexHandler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte[] data = HttpClientHelper.doPostSubmit("https://service.example:5566", params);
				if(data != null){
					Message msg = new Message();
					Map<String, Object> map = JsonHelper.jsonStringToMap(new String(data), new String[]{"RESULT"}, null);
					if(map!=null){
						// Any RESULT other than 1000 becomes what 1. sexHandler treats that as a
						// failure and finishes the activity.
						if(map.get("RESULT").equals("1000")){
							msg.what = HandlerInteger.SUCCESS;
						}else{
							msg.what = 1;
						}
					}
					sexHandler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					sexHandler.sendMessage(msg);
				}else{
					sexHandler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					sexHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				sexHandler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				sexHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				sexHandler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				sexHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}
	}
	//获取用户信息的Handler
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//显示进度框
			case HandlerInteger.DIALOG_SHOW:
				// isAdded keeps getActivity and getResources from running after the fragment has
				// been detached while the request was in flight.
				if(isAdded()){
					CustomProgress.show(getActivity(), "", true, false, null);
				}
				break;
			//关闭进度框
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			//请求超时
			case HandlerInteger.TIMEOUT:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				}
				break;
			//请求成功，显示用户信息
			case HandlerInteger.SUCCESS:
				// Skips SUCCESS messages that carry no profile map, so the cast below never sees a
				// null.
				if(msg.obj == null){
					break;
				}
				// The cast is unchecked; MyThread is the only code that puts a map in obj, and it
				// uses the result of jsonStringToMap.
				map_result = (Map<String, Object>) msg.obj;
				// Each field is cleared when its key is missing, so stale text never survives a
				// reload.
				if(map_result.get("USERNAME") == null){
					et_set_carpeople_userName.setText("");
				}else{
					et_set_carpeople_userName.setText(map_result.get("USERNAME").toString());
				}
				if(map_result.get("NAME") == null){
					tv_set_carpeople_realname.setText("");
				}else{
					tv_set_carpeople_realname.setText(map_result.get("NAME").toString());
				}
				if(map_result.get("GENDER") == null){
					tv_set_carpeople_sex.setText("");
				}else{
					// The gender value is handed to DateNow.setSex, which writes into the view
					// itself instead of going through setText here.
					DateNow.setSex(tv_set_carpeople_sex, map_result.get("GENDER").toString());
				}
				if(map_result.get("PHONE") == null){
					tv_set_carpeople_phone.setText("");
				}else{
					tv_set_carpeople_phone.setText(map_result.get("PHONE").toString());
				}
				if(map_result.get("ADDRESS") == null){
					tv_set_carpeople_place.setText("");
				}else{
					tv_set_carpeople_place.setText(map_result.get("ADDRESS").toString());
				}
				break;
			//用户不存在，退出当前页面
			case HandlerInteger.USER_NOTEXISTS:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
					// Closes the host activity, since there is no profile to edit.
					getActivity().finish();
				}
				break;
			//9999请求失败，请重新请求
			case 2:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	//修改性别的Handler
	private Handler sexHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//显示进度框
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			//关闭进度框
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			//请求超时
			case HandlerInteger.TIMEOUT:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				}
				break;
			//成功
			case HandlerInteger.SUCCESS:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fix_success), Toast.LENGTH_SHORT).show();
				}
				break;
			//失败
			case 1:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fix_fail), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 1.Fragment创建时
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 2.Fragment视图将被创建
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_carpeople, container, false);
		//初始化视图控件
		initView(view);
		//检查系统内存是否丢失数据
		if(savedInstanceState != null){
			// 系统内存中有数据丢失
			username = savedInstanceState.getString("username");
		}else {
			// 系统内存中没有数据丢失 ，重新获取Share数据 
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		//从服务器中获取新信息
		if(NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
			// The lookup runs every time the view is recreated, for example on return from the
			// back stack, so the fields are always refreshed from the server.
			new MyThread(getNetInfo()).start();
		}else{
			if(isAdded()){
				Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "username" key that onCreateView reads back after the system
		// recreates the fragment.
		outState.putString("username", username);
	}
	/**
	 * 获取服务器中的用户个人信息
	 */
	public List<NameValuePair> getNetInfo(){
		// Builds the lookup request: the SERVICE pair selects the operation and USER names the
		// account.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_CARPEOPLE));
		params.add(new BasicNameValuePair("USER", username));
		return params;
	}
	/**
	 * 改变性别
	 */
	public List<NameValuePair> getSexNetInfo(String sex){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SETCARPEOPLESEX));
		params.add(new BasicNameValuePair("USER", username));
		// sex is one of Config.SEX_MAN, SEX_WOMAN or SEX_OTHER, chosen by sexChoice in the dialog.
		params.add(new BasicNameValuePair("GENDER", sex));
		return params;
	}
	
	/**
	 * 初始化视图控件
	 * @param view
	 */
	public void initView(View view){
		et_set_carpeople_userName = (EditText) view.findViewById(R.id.et_set_carpeople_userName);
		tv_set_carpeople_realname = (TextView) view.findViewById(R.id.tv_set_carpeople_realname);
		tv_set_carpeople_sex = (TextView) view.findViewById(R.id.tv_set_carpeople_sex);
		tv_set_carpeople_phone = (TextView) view.findViewById(R.id.tv_set_carpeople_phone);
		tv_set_carpeople_place = (TextView) view.findViewById(R.id.tv_set_carpeople_place);
		// The back button and all four rows share this fragment as their listener; onClick
		// dispatches on the view id.
		view.findViewById(R.id.imageView_set_carpeople_back).setOnClickListener(this);
		view.findViewById(R.id.linear_set_carpeople_realname).setOnClickListener(this);
		view.findViewById(R.id.linear_set_carpeople_sex).setOnClickListener(this);
		view.findViewById(R.id.linear_set_carpeople_phone).setOnClickListener(this);
		view.findViewById(R.id.linear_set_carpeople_place).setOnClickListener(this);
	}
	
	/**
	 * 设置性别
	 */
	public void showAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with a null parent because the dialog builder takes ownership of the view
		// through setView.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog_fix, null);
		//初始化控件
		RadioGroup radioGroup_set_sex = (RadioGroup) dialogView.findViewById(R.id.radioGroup_set_sex);
		final RadioButton radioButton1 = (RadioButton) dialogView.findViewById(R.id.radioButton1);
		final RadioButton radioButton2 = (RadioButton) dialogView.findViewById(R.id.radioButton2);
		final RadioButton radioButton_sex_other = (RadioButton) dialogView.findViewById(R.id.radioButton_sex_other);
		builder.setView(dialogView);
		// Leaves no button checked. sexChoice changes only when the user taps a button, and
		// otherwise keeps its earlier value.
		radioGroup_set_sex.clearCheck();
		//记录所选性别
		radioGroup_set_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked id rather than checkedId. There is no case for -1, so
				// clearing the check never changes sexChoice.
				switch (group.getCheckedRadioButtonId()) {
					case R.id.radioButton1:
						sexChoice = 0;
						break;
					case R.id.radioButton2:
						sexChoice = 1;
						break;
					case R.id.radioButton_sex_other:
						sexChoice = 2;
						break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no network, nothing is sent and the label stays as it was.
				if(!NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}else{
					// The label is updated before the server replies. For example, sexChoice 1
					// sets radioButton2's text and posts Config.SEX_WOMAN.
					if(sexChoice == 0){
						tv_set_carpeople_sex.setText(radioButton1.getText());
						new SexThread(getSexNetInfo(Config.SEX_MAN)).start();
					}
					if(sexChoice == 1){
						tv_set_carpeople_sex.setText(radioButton2.getText());
						new SexThread(getSexNetInfo(Config.SEX_WOMAN)).start();
					}
					if(sexChoice == 2){
						tv_set_carpeople_sex.setText(radioButton_sex_other.getText());
						new SexThread(getSexNetInfo(Config.SEX_OTHER)).start();
					}
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_set_carpeople_back:
				//退出当前activity
				getActivity().finish();
				break;
			case R.id.linear_set_carpeople_realname:
				//跳转至填写姓名页面
				Intent intentName = new Intent(getActivity(),CarPeopleNameActivity.class);
				Bundle bundleName = new Bundle();
				// Concatenating with "" turns the view's CharSequence into a String, which
				// putString needs.
				bundleName.putString("name", ""+tv_set_carpeople_realname.getText());
				intentName.putExtras(bundleName);
				startActivity(intentName);
				break;
			case R.id.linear_set_carpeople_sex:
				showAlertDialog();
				break;
			case R.id.linear_set_carpeople_phone:
				//跳转至填写手机号码页面
				Intent intentPhone = new Intent(getActivity(),PhoneRegeistActivity.class);
				Bundle bundlePhone = new Bundle();
				bundlePhone.putString(IntentArgument.INTENT_REGEIST_PHONE_KEY, ""+tv_set_carpeople_phone.getText());
				// The int flag 1 travels with the current phone number; what it means is decided
				// by PhoneRegeistActivity.
				bundlePhone.putInt(IntentArgument.INTENT_GET_PHONE_CODE, 1);
				intentPhone.putExtras(bundlePhone);
				startActivity(intentPhone);
				break;
			case R.id.linear_set_carpeople_place:
				//跳转至填写住址页面
				Intent intentPlace = new Intent(getActivity(),CarPeoplePlaceActivity.class);
				Bundle bundlePlace = new Bundle();
				// The current address text is passed under "place" so the next screen can start
				// from it.
				bundlePlace.putString("place", ""+tv_set_carpeople_place.getText());
				intentPlace.putExtras(bundlePlace);
				startActivity(intentPlace);
				break;
		}
	}
}
