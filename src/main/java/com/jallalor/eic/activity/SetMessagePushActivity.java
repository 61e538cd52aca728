/*
 * Screen for turning vehicle message push on or off, editing three push flags (late night,
 * ignition, engine-off) and clearing stored messages. onCreate reads the master switch and the
 * stored flags through SharePreferenceUtils. When the switch is on, it shows the stored flags and
 * then refreshes them from the server with getNetContent mode 0. Taps on the flag rows change only
 * the in-memory flags and icons; the finish row sends them with mode 1 and closes on success. Mode
 * 2 clears messages after a confirm dialog and sets resultCode to 1, which every exit path returns
 * to the caller.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.Jpush;
import com.jallalor.eic.utils.PostParams;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;

public class SetMessagePushActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SetMessagePushActivity";
	
	private LinearLayout linear_message_set_push;//是否显示消息推送设置行
	
	private ImageView imageView_setmessage_openorclose;//是否接受车辆信息开关
	
	private ImageView imageView_push_night;//深夜推送开关
	private ImageView imageView_push_egnition;//发动机点火开关	
	private ImageView imageView_push_flameout;//发动机熄火开关

	/**
	 * 0 while the master switch is on and 1 while it is off. onClick reads it to pick the
	 * direction of a tap on the receive row, so it must match the icon.
	 */
	private int pushClosed = 0;
	/**
	 * Result handed back to the caller. It stays 0 unless a clear (mode 2) succeeds, and then
	 * stays 1 for the rest of this visit.
	 */
	private int resultCode = 0;
	/**
	 * Counts taps on the receive row in either direction. While it is still 0, turning push on
	 * fetches settings from the server; after that it restores pushSettings.
	 */
	private int receiveTaps;
	
	/**
	 * Flags sent on save. In showPushSet, 0 shows the close icon and any other value shows open;
	 * row taps set them to 0 or 1.
	 */
	private int nightPush;
	private int startPush;
	private int stopPush;
	
	/**
	 * Holds the keys "messagenight", "messagestart" and "messagestop", as read by setOpenOrClose.
	 */
	private Map<String, Integer> pushSettings;
	private String username;
	/**
	 * Master switch state, stored per device serial from getSn and read only at creation.
	 */
	private boolean pushOpen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_message_push);		
		initView();
		
		// Saved state is used first, so a recreated activity keeps the username it was using
		// before.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		}else {
			username = SharePreferenceUtils.getUsername(SetMessagePushActivity.this);
		}
		
		// Replaces the empty map made in initView. A fetch refreshes it with the values it saves.
		pushSettings = SharePreferenceUtils.getMessageSetPush(SetMessagePushActivity.this);
		pushOpen = SharePreferenceUtils.getMessagePush(SetMessagePushActivity.this, SharePreferenceUtils.getSn(SetMessagePushActivity.this));//上次中央状态
		
		// The stored flags are shown at once and then replaced by the fetch result. If offline, a
		// toast appears and the stored values stay.
		if (pushOpen) {//上次为开启状态，显示页面中所有项目
			setOpenOrClose(pushSettings);
			imageView_setmessage_openorclose.setImageResource(R.drawable.open);
			if (NetWorkWhetherConnect.isNetworkAvailable(SetMessagePushActivity.this)) {
				getNetContent(0 , PostParams.paramsPush(Service.SERVICE_PUSH_SET_GETINFO, username));
			}else {
				ToastView.setToast(SetMessagePushActivity.this, getResources().getString(R.string.no_network));
			}
		}else {
			// While off, the flag rows are hidden and the three flag fields stay 0 until a later
			// turn-on fetches them.
			imageView_setmessage_openorclose.setImageResource(R.drawable.close);
			linear_message_set_push.setVisibility(View.GONE);
			pushClosed = 1;//当前为关闭状态
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}
	
	/**
	 * Copies the three stored flags into the fields that a save sends and updates the icons. Each
	 * get is unboxed to int, so the map must hold all three keys.
	 */
	private void setOpenOrClose(Map<String, Integer> map){
		
		nightPush = map.get("messagenight");
		startPush = map.get("messagestart");
		stopPush = map.get("messagestop");
		showPushSet(map.get("messagenight"), map.get("messagestart"), map.get("messagestop"));
		
	}
	
	
	/**
	 * 向服务器发送消息推送相关请求
	 * @param judge 0，获取推送设置  1，保存推送设置  2，清除中央信息
	 */
	public void getNetContent(final int judge, RequestParams params){
				
		// Posts params and handles the reply according to judge. The progress dialog shown in
		// onStart is dismissed in onFinish, and also in onFailure.
		Log.i("====SetMessagePushActivity", "===params=="+params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://server.example:5567", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(SetMessagePushActivity.this, "", true, false, null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// Decoded with the platform default charset. getMapResult extracts the result code
				// that picks the branch below.
				String jsonString = new String(responseBody);
				Log.i("====SetMessagePushActivity", "===jsonString=="+jsonString);
				String result = JsonHelper.getMapResult(jsonString);//获取返回结果
				try {
					if (result.equals(Config.SUCCESS)) {//成功
						if (judge == 0) {
							String[] keyword = {"TRUBOSWITCH" ,"FIREDOWNSWICH" ,"FIREUPSWITCH"};
							Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, keyword, null);
							Log.i("=====SetMessagePushActivity", "===map=="+map);
							// Server keys map to flags: TRUBOSWITCH to night, FIREUPSWITCH to
							// ignition, FIREDOWNSWICH to engine-off. Each value is parsed from its
							// string form, so "1" gives 1.
							int night = Integer.parseInt(map.get("TRUBOSWITCH").toString());
							int start = Integer.parseInt(map.get("FIREUPSWITCH").toString());
							int stop = Integer.parseInt(map.get("FIREDOWNSWICH").toString());
							
							nightPush = night;
							startPush = start;
							stopPush = stop;
							//保存到本地
							SharePreferenceUtils.setMessagePush(SetMessagePushActivity.this, night, start, stop);
							pushSettings = SharePreferenceUtils.getMessageSetPush(SetMessagePushActivity.this);
							
							showPushSet(night, start, stop);
							
						}else if (judge == 1) {	
							ToastView.setToast(getApplicationContext(), getResources().getString(R.string.message_push_set_success));
							// Returns resultCode, so a clear done earlier in this visit still
							// reports 1 to the caller.
							setResult(resultCode , new Intent(SetMessagePushActivity.this, MainActivity.class));
							finish();					
						}else if (judge == 2){
							// The activity stays open after a clear; the 1 is returned whenever it
							// is finally closed.
							resultCode = 1;
							ToastView.setToast(getApplicationContext(), getResources().getString(R.string.message_push_clear_all));
						}
					}else if (result.equals(Config.FAIL_OTHER)) {//系统错误
						ToastView.setToast(getApplicationContext(), getResources().getString(R.string.net_noresponse));
					}else {
						//失败
						Map<String, String> map = Config.setNetReturnToast(2);
						Set<String> keys = map.keySet();
						for (String key : keys) {
							if (result.equals(key)) {
								ToastView.setToast(getApplicationContext(), map.get(key));
							}
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

				CustomProgress.dismissDialog();
				ToastView.setToast(getApplicationContext(), getResources().getString(R.string.net_noresponse));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CustomProgress.dismissDialog();
			}

		});
	}
	
	/**
	 * 请求成功后调用显示推送信息设置状态
	 */
	private void showPushSet(int night, int start, int stop){
		// Each flag is checked alone. For example, (1, 0, 2) gives open, close, open.
		if (night == 0) {
			imageView_push_night.setImageResource(R.drawable.close);
		}else {
			imageView_push_night.setImageResource(R.drawable.open);
		}
		if (start == 0) {
			imageView_push_egnition.setImageResource(R.drawable.close);
		}else {
			imageView_push_egnition.setImageResource(R.drawable.open);
		}
		if (stop == 0) {
			imageView_push_flameout.setImageResource(R.drawable.close);
		}else {
			imageView_push_flameout.setImageResource(R.drawable.open);
		}
	}
	
	/**
	 * 对页面内view进行初始化设置
	 */
	private void initView(){
		
		LinearLayout linear_finish = (LinearLayout)findViewById(R.id.linear_finish);
		linear_finish.setOnClickListener(this);
		// The finish row gets its icon here; tapping it saves the flags through mode 1.
		ImageView imageView_finish = new ImageView(SetMessagePushActivity.this);
		imageView_finish.setImageResource(R.drawable.roadnav_map_point_finish);
		linear_finish.addView(imageView_finish);
		
		TextView textView_title = (TextView)findViewById(R.id.textView_title);
		textView_title.setText(getResources().getString(R.string.title_left_messageset));
		
		findViewById(R.id.linear_setmessage_receive).setOnClickListener(this);//不接收车辆信息按钮
		findViewById(R.id.linear_back).setOnClickListener(this);
		findViewById(R.id.linear_push_night).setOnClickListener(this);//深夜推送设置
		findViewById(R.id.linear_push_egnition).setOnClickListener(this);//发动机点火宣传
		findViewById(R.id.linear_push_flameout).setOnClickListener(this);//发动机熄火宣传		
		findViewById(R.id.linear_setmessage_clear).setOnClickListener(this);//清楚中央信息
		
		linear_message_set_push = (LinearLayout)findViewById(R.id.linear_message_set_push);
		imageView_setmessage_openorclose = (ImageView)findViewById(R.id.imageView_setmessage_openorclose);
		imageView_push_night = (ImageView)findViewById(R.id.imageView_push_night);
		imageView_push_egnition = (ImageView)findViewById(R.id.imageView_push_egnition);
		imageView_push_flameout = (ImageView)findViewById(R.id.imageView_push_flameout);
		
		// Keeps the field non-null until onCreate replaces it with the stored map.
		pushSettings = new HashMap<String, Integer>();	
		
	}	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.linear_setmessage_receive://接受车辆信息
			
			if (pushClosed == 0) {//为打开状态
				
				//关闭推送
				Jpush.onStopJpush(getApplicationContext());
				
				imageView_setmessage_openorclose.setImageResource(R.drawable.close);
				linear_message_set_push.setVisibility(View.GONE);
				// Stored per device serial, so the next onCreate starts in the off state.
				SharePreferenceUtils.setMessagePush(SetMessagePushActivity.this, false ,SharePreferenceUtils.getSn(SetMessagePushActivity.this));
				pushClosed = 1;
			}else {
				
				//开启推送
				Jpush.resumeJpush(getApplicationContext());
				
				imageView_setmessage_openorclose.setImageResource(R.drawable.open);
				linear_message_set_push.setVisibility(View.VISIBLE);
				SharePreferenceUtils.setMessagePush(SetMessagePushActivity.this, true ,SharePreferenceUtils.getSn(SetMessagePushActivity.this));
				
				// The first turn-on in this visit fetches from the server. Later turn-ons restore
				// the values last read from preferences, at creation or after a fetch.
				if (receiveTaps == 0) {
					if (NetWorkWhetherConnect.isNetworkAvailable(SetMessagePushActivity.this)) {
						getNetContent(0, PostParams.paramsPush(Service.SERVICE_PUSH_SET_GETINFO, username));
					}else {
						ToastView.setToast(SetMessagePushActivity.this, getResources().getString(R.string.no_network));
					}
				}else {
					setOpenOrClose(pushSettings);
				}
				
				pushClosed = 0;
			}
			receiveTaps++;
			break;
			
		case R.id.linear_setmessage_clear://清楚中央消息
			
			// The "no" button only dismisses the dialog. The "yes" button dismisses it and, if
			// online, sends the clear request keyed by the device serial rather than the username.
			PromptDialog.showDialog(SetMessagePushActivity.this, getResources().getString(R.string.dialog_message_clear), getResources().getString(R.string.dialog_no), getResources().getString(R.string.dialog_yes), new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.button_prompt_no:
						PromptDialog.dismissDialog();
						break;
						
					case R.id.button_prompt_yes:
						PromptDialog.dismissDialog();						
						if (NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
							
							getNetContent(2, PostParams.paramsPush(Service.SERVICE_PUSH_HISTORY_MESSAGE_CLEAR, SharePreferenceUtils.getSn(SetMessagePushActivity.this)));
							
						}else {
							ToastView.setToast(getApplicationContext(), getResources().getString(R.string.no_network));
						}
						break;
	
					default:
						break;
					}
				}
			});		
			
			
			break;			
		
		case R.id.linear_push_night://深夜推送设置
			// Each toggle changes only the field and icon; nothing is sent until the finish row is
			// tapped.
			if (nightPush == 0) {
				imageView_push_night.setImageResource(R.drawable.open);
				nightPush = 1;
			}else {
				imageView_push_night.setImageResource(R.drawable.close);
				nightPush = 0;
			}
			break;
			
		case R.id.linear_push_egnition://发动机点火宣传
			if (startPush == 0) {
				imageView_push_egnition.setImageResource(R.drawable.open);
				startPush = 1;
			}else {
				imageView_push_egnition.setImageResource(R.drawable.close);
				startPush = 0;
			}
			break;
			
		case R.id.linear_push_flameout://发动机熄火宣传
			if (stopPush == 0) {
				imageView_push_flameout.setImageResource(R.drawable.open);
				stopPush = 1;
			}else {
				imageView_push_flameout.setImageResource(R.drawable.close);
				stopPush = 0;
			}
			
			break;
			
		case R.id.linear_back:
			// Leaves without saving any toggled flags, returning 1 only if a clear succeeded in
			// this visit.
			setResult(resultCode , new Intent(SetMessagePushActivity.this, MainActivity.class));
			finish();
			break;
			
		case R.id.linear_finish:

			// Sends the username with the three current flags; a successful reply finishes the
			// screen with resultCode.
			if (NetWorkWhetherConnect.isNetworkAvailable(SetMessagePushActivity.this)) {
				getNetContent(1, PostParams.paramsSetPush(Service.SERVICE_PUSH_SET_SETINFO, username, nightPush, startPush, stopPush));
			}else {
				ToastView.setToast(SetMessagePushActivity.this, getResources().getString(R.string.no_network));
			}
			
			break;
		}
	}
	
	/**
	 * 返回键监听-手机自带返回按钮
	 */
	@Override
	public void onBackPressed() {
		Log.i("======SetMessagePushActivity", "=====返回键生效======");
		// Gives the same result as the back row, so both ways out report a successful clear.
		setResult(resultCode , new Intent(SetMessagePushActivity.this, MainActivity.class));
		finish();
	};
	
}
