/*
 * Shows a chart of battery voltage readings for the logged-in user over a chosen date range. The
 * view opens with today as both start and end, and MyThread posts the user and the range to the
 * server off the main thread. The thread maps the JSON reply to a message code for handler, which
 * toggles the progress dialog and then draws a MySurfaceView or clears the chart area. A date
 * dialog edits the range, checks it through getNetInfo and DateNow.getTwoTimeLone, and starts a
 * new request only when the range passes both checks and a network is available.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.MySurfaceView;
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

/**
 * 查看电瓶状态
 *
 */
public class BatteryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Receives the MySurfaceView; every handled result clears it first.
	 */
	private LinearLayout linearLayout_batterySurface;
	private LinearLayout linear_record_battery_datechoose;
	private TextView textview_starttime;
	private TextView textView_endtime;
	/**
	 * Holds the voltage rows from the last SUCCESS message; handler may append a duplicate row to
	 * it.
	 */
	List<Map<String, Object>> list_result;
	private String username;
	private static final String TAG = "BatteryFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record_battery,
				container, false);
		initView(view);
		// The name comes from saved state after recreation, or from preferences otherwise, before
		// the first request reads it.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		// The first request runs straight away with the today-to-today range set by initView.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread().start();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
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
	 * 封装参数
	 * 
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public List<NameValuePair> getNetInfo() throws ParseException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The range must give a non-negative DateNow.getTwoTimeLone result; otherwise params is
		// null, which the confirm button uses to reject the range.
		if (DateNow.getTwoTimeLone(textview_starttime, textView_endtime) >= 0) {
			params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_BATTERYDAY));
			params.add(new BasicNameValuePair("USER", username));
			// Config.STARTTIME and Config.ENDTIME are appended to the bare dates from the labels.
			params.add(new BasicNameValuePair("STARTTIME",
					textview_starttime.getText().toString() + Config.STARTTIME));
			params.add(new BasicNameValuePair("ENDTIME",
					textView_endtime.getText().toString() + Config.ENDTIME));
		} else {
			params = null;
		}

		return params;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	public void initView(View view) {
		TextView text_title = (TextView) view.findViewById(R.id.textView_title);
		text_title.setText(getResources().getString(R.string.carbrand_record_battery));
		linear_record_battery_datechoose = (LinearLayout) view
				.findViewById(R.id.linear_record_battery_datechoose);
		linearLayout_batterySurface = (LinearLayout) view
				.findViewById(R.id.linearLayout_batterySurface);
		textview_starttime = (TextView) view
				.findViewById(R.id.textview_starttime);
		textView_endtime = (TextView) view.findViewById(R.id.textView_endtime);
		linear_record_battery_datechoose.setOnClickListener(this);
		view.findViewById(R.id.linear_back).setOnClickListener(this);
		// 获取当前系统日期
		textview_starttime.setText(DateNow.TimeNow());
		// Both labels start at today, so the first request covers one day.
		textView_endtime.setText(DateNow.TimeNow());
	}

	/**
	 * 创建请求线程
	 */
	public Thread createThread() {
		// Returns a thread that has not been started; the caller must call start.
		return new MyThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_record_battery_datechoose:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			// A non-cancelable dialog closes only through its two buttons.
			builder.setCancelable(false);
			// 动态加载一个Layout作为视图
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View dialogView = inflater.inflate(
					R.layout.alertdialog_datechoose, null);
			final TextView textView_dialog_starttime = (TextView) dialogView
					.findViewById(R.id.textView_dialog_starttime);
			final TextView textView_dialog_endtime = (TextView) dialogView
					.findViewById(R.id.textView_dialog_endtime);
			builder.setView(dialogView);

			textView_dialog_starttime
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each dialog label opens its own date picker, which writes into that
							// label and not into the fragment's labels.
							DateNow.setDatePickDialog(textView_dialog_starttime, getActivity());
						}
					});

			textView_dialog_endtime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DateNow.setDatePickDialog(textView_dialog_endtime, getActivity());
				}
			});
			// The dialog opens with the range shown in the fragment.
			textView_dialog_starttime.setText(textview_starttime.getText()
					.toString());
			textView_dialog_endtime.setText(textView_endtime.getText()
					.toString());
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel leaves the fragment's labels and chart unchanged.
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen dates are copied to the fragment's labels before validation, so
					// they stay shown even if the checks below reject them.
					textview_starttime.setText(textView_dialog_starttime
							.getText() + "");
					textView_endtime.setText(textView_dialog_endtime.getText()
							+ "");
					try {
						// getNetInfo reads the labels just updated: a null result means the range
						// failed the non-negative check.
						if (getNetInfo() != null) {
							// The range must also be below 7, for example a start and end on the
							// same day; a larger value shows ReminderDialog instead of a request.
							if (DateNow.getTwoTimeLone(
									textView_dialog_starttime,
									textView_dialog_endtime) < 7) {
								if (NetWorkWhetherConnect
										.isNetworkAvailable(getActivity())) {
									getNetInfo();
									// MyThread builds its parameters again from the labels when it
									// runs.
									new MyThread().start();
								} else {
									if (isAdded()) {
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.no_network),
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								if (isAdded()) {
									new ReminderDialog(
											getActivity(),
											getResources()
													.getString(
															R.string.toast_record_date)).creatDialog();
								}
							}
						} else {
							if (isAdded()) {
								Toast.makeText(
										getActivity(),
										getResources()
												.getString(
														R.string.toast_date_choose_result),
										Toast.LENGTH_SHORT).show();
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
		case R.id.linear_back:
			startActivity(new Intent(getActivity(),
					CarConditionRecordActivity.class));
			// The host activity finishes after the launch, so going back does not return to this
			// screen.
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	// 0: data, 1: no user, 2: server error, 3: nothing, 4/5: progress dialog, 10: timeout
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				list_result = (List<Map<String, Object>>) msg.obj;
				Log.i("=======BatteryFragment", "====list_result===="
						+ list_result);
				// The old chart is removed before a new one is added, so repeated requests never
				// stack charts.
				linearLayout_batterySurface.removeAllViews();
				if (list_result != null) {
					// A single reading is duplicated, so MySurfaceView always gets at least two
					// entries; for example one row at 12.5 becomes two identical rows.
					if (list_result.size() == 1) {
						list_result.add(list_result.get(0));
					}
					// An exception thrown while building the view is swallowed, leaving the
					// container empty.
					try {
						linearLayout_batterySurface.addView(new MySurfaceView(
								getActivity(), null, list_result));
					} catch (Exception e) {
					}
				}
				break;
			case HandlerInteger.USER_NOTEXISTS:
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.record_usernameNullExists),
							Toast.LENGTH_SHORT).show();
					// An unknown user closes the host activity after the toast, but only while the
					// fragment is attached.
					getActivity().finish();
				}
				// Clearing runs even when detached, unlike the toast, which needs getResources.
				linearLayout_batterySurface.removeAllViews();
				break;
			case 2:
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.net_network_reposenine),
							Toast.LENGTH_SHORT).show();
				}
				linearLayout_batterySurface.removeAllViews();
				break;
			case 3:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.nothing),
							Toast.LENGTH_SHORT).show();
				}
				linearLayout_batterySurface.removeAllViews();
				break;
			case HandlerInteger.TIMEOUT:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.net_noresponse),
							Toast.LENGTH_SHORT).show();
				}
				linearLayout_batterySurface.removeAllViews();

				break;
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	class MyThread extends Thread implements Runnable {
		@Override
		public void run() {
			// Every path below sends DIALOG_DISMISS, so the dialog opened here is always closed.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte data[] = HttpClientHelper.doPostSubmit(
						"https://data.example:5566", getNetInfo());
				if (data != null) {
					Message msg = new Message();
					String jsonString = new String(data);
					// Reads only RESULT and COUNT from the top level; COUNT is just printed.
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, new String[] {
							"RESULT", "COUNT" }, null);
					System.out.println("" + map.get("COUNT"));
					// Code "1000" with a non-empty VOLTAGEDATA list gives SUCCESS; an empty or
					// null list, or any other code, gives code 3.
					if (map.get("RESULT").equals("1000")) {
						List<Map<String, Object>> voltageList = JsonHelper.jsonStringToList(jsonString,
								new String[] { "TIME", "VOLTAGE" },
								"VOLTAGEDATA");
						if (voltageList != null) {
							if (voltageList.size() != 0) {
								msg.what = HandlerInteger.SUCCESS;
								msg.obj = voltageList;
							} else {
								msg.what = 3;
							}
						} else {
							msg.what = 3;
						}
					} else {
						msg.what = 3;
					}
					// These later checks overwrite the code 3 set above, so "1001" and "9999"
					// still reach their own cases.
					if (map.get("RESULT").equals("1001")) {
						msg.what = HandlerInteger.USER_NOTEXISTS;
					}
					if (map.get("RESULT").equals("9999")) {
						msg.what = 2;
					}
					// DIALOG_DISMISS is queued before msg, so the dialog closes before the result
					// is handled.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
				} else {
					// A null body is treated as a timeout.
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
			} catch (ParseException e) {
				// A parse failure in getNetInfo's date comparison is also reported to the user as
				// a timeout.
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}
	}

}
