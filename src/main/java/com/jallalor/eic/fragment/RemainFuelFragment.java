/*
 * Shows a chart of a user's remaining fuel over a chosen date range, using data fetched from a
 * server. onCreateView builds the screen, sets both dates to today and, if a network is available,
 * starts MyThread. MyThread posts the form built by getNetInfo, turns the JSON reply into a
 * message and sends it to handler. handler runs on the main thread: it opens and closes a progress
 * dialog, then either draws the chart or shows a toast. The date dialog writes new dates back into
 * the two fragment text views, which every request reads, and then runs the request again.
 */
package com.jallalor.eic.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.CarConditionRecordActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.dialog.ReminderDialog;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.OilRemainSurfaceView;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class RemainFuelFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "RemainFuelFragment";

	
	/**
	 * Holds the last list received through the SUCCESS message; each map carries TIME and OIL
	 * values and is passed straight to OilRemainSurfaceView.
	 */
	private List<Map<String, Object>> list_result;

	private LinearLayout linearLayout_oilremainSurface;
	private LinearLayout linear_record_remainfuel_datechoose;
	/**
	 * These two views hold the current range as display text and are the only source of the
	 * request dates.
	 */
	private TextView textview_starttime,textView_endtime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record_remainfuel, 
				container, false);
		
		initView(view);
		
		// Without a network only a toast is shown and the chart area stays empty until a new range
		// is confirmed.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread().start();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	  
	/**
	 * 获取网络请求参数
	 */
	@SuppressWarnings("deprecation")
	public List<NameValuePair> getNetInfo() throws ParseException {
		// Reads the username from the host activity's intent extras. Returns null instead of a
		// list when DateNow.getTwoTimeLone gives a negative value for the start and end views;
		// callers treat null as a rejected range.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String userName = getActivity().getIntent().getExtras().getString("username");
		
		if(DateNow.getTwoTimeLone(textview_starttime,textView_endtime)>=0){
			
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_OILREMAINDAY));
		params.add(new BasicNameValuePair("USER", userName));
		// The day text from each view has Config.STARTTIME or Config.ENDTIME appended before it is
		// sent.
		params.add(new BasicNameValuePair("STARTTIME",textview_starttime.getText().toString()+Config.STARTTIME));
		params.add(new BasicNameValuePair("ENDTIME",textView_endtime.getText().toString()+Config.ENDTIME));
		}else{
			params = null;
		}
		
		return params;
	}
	
	/**
	 * 初始化view
	 */
	public void initView(View view) {
		TextView text_title = (TextView) view.findViewById(R.id.textView_title);
		text_title.setText(getResources().getString(R.string.carbrand_record_remainfuel));
		linearLayout_oilremainSurface = (LinearLayout) view.findViewById(R.id.linearLayout_oilremainSurface);
		linear_record_remainfuel_datechoose = (LinearLayout) view.findViewById(R.id.linear_record_remainfuel_datechoose);
		textview_starttime = (TextView) view.findViewById(R.id.textview_starttime);
		textView_endtime = (TextView) view.findViewById(R.id.textView_endtime);
		
		view.findViewById(R.id.linear_back).setOnClickListener(this);
		linear_record_remainfuel_datechoose.setOnClickListener(this);
		// Both views start with the same DateNow.TimeNow() text, so the first request uses one
		// value for both start and end.
		textview_starttime.setText(DateNow.TimeNow());
		textView_endtime.setText(DateNow.TimeNow());
		}
		

	/**
	 * Runs the blocking HTTP call off the main thread and never touches views itself; it only
	 * sends messages to handler. It always sends DIALOG_SHOW first, then DIALOG_DISMISS, then one
	 * result message, so the dialog is closed before any toast or chart appears.
	 */
	class MyThread extends Thread implements Runnable {
		@Override
		public void run() {

			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);

			try {
				byte[] result = HttpClientHelper.doPostSubmit(
						"https://api.example:5566", getNetInfo());
				 // Starts at 3, so any RESULT other than the three codes checked below ends up in
				 // handler's 3 case, the no-data toast.
				 Message msg = new Message();
				 msg.what = 3;
				if (result != null) {
					String strJson = new String(result);

					Map<String, Object> map = JsonHelper.jsonStringToMap(strJson,
							new String[] { "RESULT" }, null);

					if (map != null) {
						// 1000 carries data: the OILDATA array is parsed into maps with TIME and
						// OIL keys. A null or empty list leaves the message at 3.
						if (map.get("RESULT").equals("1000")) {
							List<Map<String, Object>> list = JsonHelper.jsonStringToList(strJson,
									new String[] { "TIME","OIL" }, "OILDATA");

							if (list != null) {
								if (list.size() != 0) {
									msg.what = HandlerInteger.SUCCESS;
									msg.obj = list;
								} else {
									msg.what = 3;
								}

							} else {
								msg.what = 3;
							}

						}

						// These checks are separate ifs, not else-ifs, but at most one can match
						// because RESULT has a single value.
						if (map.get("RESULT").equals("1001")) {// 用户名为空或者不存在
							
							msg.what = HandlerInteger.USER_NOTEXISTS;
						}

						if (map.get("RESULT").equals("9999")) {
							
							msg.what = 2;
						}

					} else {
						msg.what = 3;
					}
					
					// The dismiss message is queued before the result, so handler processes them
					// in that order.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
					

				} else {
					// A null reply gets the same handling as a timeout.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
					
				}
			} catch (SocketException e) {
				// Every caught exception ends the same way as a null reply: dismiss, then TIMEOUT.
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (ParseException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}

		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * these cases can update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:// 请求成功
					 list_result = (List<Map<String, Object>>) msg.obj;
					// Old content is removed first, so repeated queries replace the chart instead
					// of stacking charts.
					linearLayout_oilremainSurface.removeAllViews();
					try {
						linearLayout_oilremainSurface.addView(new OilRemainSurfaceView(
								getActivity(), null, list_result));
					} catch (Exception e) {
					}
				break;
			case HandlerInteger.USER_NOTEXISTS:// 用户名为空或不存在
				// The reply can arrive after the fragment is detached, when getActivity and
				// getResources are no longer usable, so the UI work is skipped then.
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
					// A missing user closes the host activity as well as showing the toast.
					getActivity().finish();
					linearLayout_oilremainSurface.removeAllViews();
				}
				
				break;
			case 2:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
					linearLayout_oilremainSurface.removeAllViews();
				}
				
				break;
			case 3:// 没有数据
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.nothing), Toast.LENGTH_SHORT).show();
					linearLayout_oilremainSurface.removeAllViews();
				}
				
				break;
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			case HandlerInteger.TIMEOUT:// 网络超时
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
					linearLayout_oilremainSurface.removeAllViews();
				}
				
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns a new MyThread that has not been started; the caller must call start.
	 */
	public Thread createThread() {
		return new MyThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog edits copies of the dates. The fragment's views change only on confirm, so
		// Cancel leaves the range as it was.
		case R.id.linear_record_remainfuel_datechoose:// 日期选择
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setCancelable(false);

			View dialogView = LayoutInflater.from(getActivity()).inflate(
					R.layout.alertdialog_datechoose, null);

			final TextView textView_dialog_starttime = (TextView) dialogView
					.findViewById(R.id.textView_dialog_starttime);
			final TextView textView_dialog_endtime = (TextView) dialogView
					.findViewById(R.id.textView_dialog_endtime);
			builder.setView(dialogView);
			
			textView_dialog_starttime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DateNow.setDatePickDialog(textView_dialog_starttime,getActivity());
				}
			});
			
			textView_dialog_endtime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DateNow.setDatePickDialog(textView_dialog_endtime,getActivity());
				}
			});

			textView_dialog_starttime.setText(textview_starttime.getText().toString());
			textView_dialog_endtime.setText(textView_endtime.getText().toString());
			
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The fragment views are written before validation so that getNetInfo
							// reads the new dates. If the range is then rejected, the views still
							// show the new values.
							textview_starttime.setText(textView_dialog_starttime.getText()+"");
							textView_endtime.setText(textView_dialog_endtime.getText()+"");
							
							try {
								
								if(getNetInfo()!=null){
									// A range passes only if getTwoTimeLone gives at least 0
									// (through getNetInfo) and under 30 here. For example, 0 runs
									// the query, 45 opens the ReminderDialog, and -1 shows the
									// date-choose toast.
									if(DateNow.getTwoTimeLone(textView_dialog_starttime,textView_dialog_endtime) < 30){
										if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
											
											getNetInfo();
											// The thread calls getNetInfo again itself, so it
											// reads the updated fragment views.
											new MyThread().start();

										} else {
											if(isAdded()){
												Toast.makeText(getActivity(), getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
											}
											
										}
									}else{
										if(isAdded()){
											new ReminderDialog(getActivity(),getResources().getString(R.string.toast_record_date2)).creatDialog();
										}
										
									}	
								}else{
									if(isAdded()){
										Toast.makeText(getActivity(), getResources().getString(R.string.toast_date_choose_result), Toast.LENGTH_SHORT).show();
									}
								}
								
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}	
						}
					});
			builder.create().show();

			break;
			
		case R.id.linear_back://返回
			
			// Back reopens CarConditionRecordActivity and finishes the current one.
			startActivity(new Intent(getActivity(), CarConditionRecordActivity.class));
			getActivity().finish();
			
			break;
		default:
			break;

		}	
	}
	
}
