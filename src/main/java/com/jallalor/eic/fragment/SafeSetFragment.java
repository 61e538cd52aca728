/*
 * Lets the user change the account password: three fields are validated on the main thread, then a
 * background MyThread posts the service name, user name and both hashed passwords and reports back
 * only through the handler. The handler shows and hides a progress dialog and turns each result
 * code into a toast, finishing the host activity on success. params is filled once in onCreateView
 * and rebuilt before each submission, and every field strips a trailing space or Chinese character
 * as it is typed.
 */
package com.jallalor.eic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.judgement.IsChinese;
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

public class SafeSetFragment extends Fragment implements View.OnClickListener,TextWatcher{

	/** 修改密码返回按钮 */
	private ImageView imageView_set_safe_back;
	/** 用户名 */
	private String username;
	/** 旧密码 */
	private EditText et_set_safe_uoldpassword;
	/** 新密码 */
	private EditText et_set_safe_newpassword;
	/** 确认密码 */
	private EditText et_set_safe_sure;
	
	/** 网络参数  */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	/**
	 * Built with the fragment, so messages sent from MyThread are handled on the constructing
	 * thread's looper, where dialogs and toasts are shown.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			case HandlerInteger.TIMEOUT:
				// isAdded guards each toast because the reply can arrive after the fragment has
				// left its activity.
				if(isAdded())
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				break;
			case HandlerInteger.SUCCESS:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_password_sure), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				break;
			// Code 2 is what MyThread sends when RESULT equals Config.FAIL_OTHER.
			case 2:
				if(isAdded())
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
				break;
			// Code 3 covers Config.SET_SAFE, a missing RESULT and any value that matched nothing.
			case 3:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_password_fail), Toast.LENGTH_SHORT).show();
				}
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_safe, container,false);
		initView(view);
		if(savedInstanceState != null){
			username = savedInstanceState.getString("username");
		}else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		// Adds the service and user pairs; changePassword clears and re-adds them, so a view built
		// more than once leaves no duplicate pairs in a submission.
		addUserParams();
		return view;
	}
	
	public void initView(View view){
		view.findViewById(R.id.button_safeset_sure).setOnClickListener(this);
		
		imageView_set_safe_back = (ImageView) view.findViewById(R.id.imageView_set_safe_back);
		
		et_set_safe_uoldpassword = (EditText) view.findViewById(R.id.et_set_safe_uoldpassword);
		et_set_safe_newpassword = (EditText) view.findViewById(R.id.et_set_safe_newpassword);
		et_set_safe_sure = (EditText) view.findViewById(R.id.et_set_safe_sure);
		
		et_set_safe_uoldpassword.addTextChangedListener(this);
		et_set_safe_newpassword.addTextChangedListener(this);
		et_set_safe_sure.addTextChangedListener(this);
		
		imageView_set_safe_back.setOnClickListener(this);
	}
	
	/**
	 * Runs one request off the main thread and reports only through handler messages.
	 */
	class MyThread extends Thread implements Runnable{
		@Override
		public void run() {
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte[] data = HttpClientHelper.doPostSubmit("https://api.example:5566", params);
				Message message = new Message();
				// 没有处理的返回码按修改失败处理
				message.what = 3;
				if (data != null) {
					String jsonString = new String(data);
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, new String[] { "RESULT" }, null);
					if (map != null && map.get("RESULT") != null) {
						// The three checks run in turn, so a RESULT equal to more than one
						// constant keeps the last match.
						if(map.get("RESULT").equals(Config.SUCCESS)){
							message.what = HandlerInteger.SUCCESS;
						}
						if(map.get("RESULT").equals(Config.FAIL_OTHER)){
							message.what = 2;
						}
						if (map.get("RESULT").equals(Config.SET_SAFE)) {
							message.what = 3;
						}
					} else {
						message.what = 3;
					}
					// Dismiss is queued before the result so the progress dialog closes before the
					// toast or finish is handled.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(message);
				}else {
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				// Socket and JSON errors are both reported to the user as a timeout.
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
	
	public void addUserParams(){
		// USER takes whatever username holds at call time, which is why onCreateView sets username
		// before calling this.
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SAFE));
		params.add(new BasicNameValuePair("USER", username));
	}
	
	public void changePassword(){
		String oldpassword = et_set_safe_uoldpassword.getText().toString();
		String newpassword = et_set_safe_newpassword.getText().toString();
		String surepassword = et_set_safe_sure.getText().toString();
		// Checks stop at the first failure; for example a five-character new password shows the
		// too-short toast, while lengths 6 to 15 pass on to the confirmation checks.
		if ("".equals(oldpassword)) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_oldpassword), Toast.LENGTH_SHORT).show();
		}else if ("".equals(newpassword)) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_newpassword), Toast.LENGTH_SHORT).show();
		}else if(newpassword.length()<6){
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_newpasswordlimits), Toast.LENGTH_SHORT).show();
		}else if (newpassword.length()>15) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_newpasswordlimits2), Toast.LENGTH_SHORT).show();
		}else if ("".equals(surepassword)) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_surepassword), Toast.LENGTH_SHORT).show();
		}else if(!surepassword.equals(newpassword)){
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_sure), Toast.LENGTH_SHORT).show();
		}else {
			// Network availability is checked only after all local validation passes.
			if (!NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}else {
				// 重新组装参数，避免重复提交时累积旧的密码参数
				params.clear();
				addUserParams();
				// Both passwords go into params only after DateNow.encryptionMD5.
				params.add(new BasicNameValuePair("OLDPASSWORD", DateNow.encryptionMD5(oldpassword)));
				params.add(new BasicNameValuePair("NEWPASSWORD", DateNow.encryptionMD5(newpassword)));
				
				// Each confirm tap that passes validation starts its own thread.
				new MyThread().start();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreateView restore the user name without reading preferences again.
		outState.putString("username", username);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_set_safe_back:
			getActivity().finish();
			break;
		case R.id.button_safeset_sure:
			changePassword();
			break;
		}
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
		// 删除刚输入的空格或中文字符
		if (s.length()>0) {
			// Only the last character is checked; deleting it fires this watcher again, so a
			// trailing run of spaces or Chinese characters is removed one at a time, while such
			// characters earlier in the text stay.
			int last = s.length()-1;
			char lastChar = s.charAt(last);
			if (lastChar==' ' || IsChinese.isChinese(lastChar)) {
				s.delete(last, last+1);
			}
		}
	}
}
