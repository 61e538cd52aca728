/*
 * Fetches one day's safety-check results for the current user from a server and shows them as two
 * lists: normal entries and fault entries. onCreateView builds the views, restores the username,
 * puts today's date into the date label and starts a MyThread if the network is up. MyThread runs
 * off the UI thread and posts the parameters from getNetInfo, which reads the username and the
 * label's text at call time. It parses the JSON reply into a CheckSerializable and passes it, or a
 * status code, to the handler. The handler runs on the main thread, so it is the only place that
 * updates the views.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.CarConditionRecordActivity;
import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.infor.CheckSerializable;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CheckRealTimeFragment extends Fragment implements View.OnClickListener {
	private TextView textView_today_fault;// 今日故障个数
	private TextView textView_today_ok;// 今日检测正常个数
	private TextView textView_routemanager_record_date;// 检测日期
	private ListView listView_today_fault, listView_today_ok;
	private LinearLayout linear_check_date, linearLayout_today_ok, linearLayout_today_fault;

	/**
	 * Replaced on each SUCCESS message with the lists carried by myCheck, re-sorted by TIME when
	 * not empty.
	 */
	private List<Map<String, Object>> list_fault;
	private List<Map<String, Object>> list_normal;

	private CheckSerializable myCheck;
	/**
	 * Sent as the USER request parameter; it comes from saved state after recreation and from
	 * shared preferences otherwise.
	 */
	private String username;

	private static final String TAG = "CheckRealTimeFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checkrealtime,
				container, false);
		initView(view);

		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		getNetInfo();
		// 设置当前日期
		textView_routemanager_record_date.setText(DateNow.TimeNow());
		// The date label must already hold its text here, because MyThread builds its DATE
		// parameter from that label when it runs.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread().start();
		} else {
			// The isAdded check keeps getResources from running on a fragment that is no longer
			// attached to its activity.
			if (isAdded()) {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written here and read back in onCreateView, so a recreated fragment keeps the same user
		// without reading preferences again.
		outState.putString("username", username);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * initView:初始化控件. <br/>
	 */
	public void initView(View view) {

		TextView text_title = (TextView) view.findViewById(R.id.textView_title);
		text_title.setText(getResources().getString(R.string.check));

		listView_today_fault = (ListView) view
				.findViewById(R.id.listView_today_fault);
		listView_today_ok = (ListView) view
				.findViewById(R.id.listView_today_ok);

		textView_today_fault = (TextView) view
				.findViewById(R.id.textView_today_fault);

		textView_routemanager_record_date = (TextView) view
				.findViewById(R.id.textView_routemanager_record_date);
		textView_today_ok = (TextView) view
				.findViewById(R.id.textView_today_ok);

		// 选择日期
		linear_check_date = (LinearLayout) view
				.findViewById(R.id.linear_check_date);
		linear_check_date.setOnClickListener(this);

		linearLayout_today_ok = (LinearLayout) view
				.findViewById(R.id.linearLayout_today_ok);

		linearLayout_today_fault = (LinearLayout) view
				.findViewById(R.id.linearLayout_today_fault);
		view.findViewById(R.id.linear_back).setOnClickListener(this);

	}

	/**
	 * 网络请求参数
	 */
	public List<NameValuePair> getNetInfo() {

		// The list is rebuilt on every call, so DATE always matches the label's current text;
		// after the picker writes a new date, the next request asks for that day.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SAFETODAY));// 业务号
		params.add(new BasicNameValuePair("USER", username));// 用户名
		params.add(new BasicNameValuePair("DATE", textView_routemanager_record_date.getText().toString()));// 日期

		Log.i(TAG, "===params==" + params.toString());

		return params;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 日期选择
		case R.id.linear_check_date:
			// DateNow gets the label and a new MyThread, since a Java Thread can be started only
			// once and each picked date needs a fresh instance.
			DateNow.setDatePickDialogThread(textView_routemanager_record_date,
					new MyThread(), getActivity());
			break;
		case R.id.linear_back:
			// The host activity's "trouble" extra picks where back goes: "record" opens
			// CarConditionRecordActivity and any other value opens MainActivity; finish then
			// closes the host.
			String trouble = getActivity().getIntent().getExtras()
					.getString("trouble");
			if (trouble.equals("record")) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CarConditionRecordActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}		
			break;
		}

	}

	/**
	 * The handler is tied to the Looper of the thread that constructs the fragment, so messages
	 * sent from MyThread are handled there and may touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				myCheck = (CheckSerializable) msg.obj;
				list_normal = myCheck.getList_normal();
				list_fault = myCheck.getList_fault();

				// When both lists are empty the toast is shown, and the code still runs on so that
				// both panels are hidden and both counts read "0".
				if (list_fault.size() == 0 && list_normal.size() == 0) {
					if (isAdded()) {
						ToastView.setToast(
								getActivity(),
								getActivity().getResources().getString(
										R.string.null_safecheck));
					}

				}

				// 正常故障信息
				if (list_normal.size() != 0) {
					try {
						// Any exception in this block is caught and ignored, which leaves the
						// normal panel as it was before this message.
						list_normal = DateNow.getDownList(list_normal, "TIME");

						linearLayout_today_ok.setVisibility(View.VISIBLE);
						// The count shown is the list size; for example, three normal entries
						// display "3".
						textView_today_ok.setText(new StringBuilder()
								.append(list_normal.size()).toString());
						if (isAdded()) {
							SimpleAdapter adapter = new SimpleAdapter(
									getActivity(), list_normal,
									R.layout.item_listview_today_ok,
									new String[] { "SYSTEM_NAME", "TIME" },
									new int[] {
											R.id.textView_item_listview_normal,
											R.id.textView_item_listview_normal_time });
							adapter.notifyDataSetChanged();
							listView_today_ok.setAdapter(adapter);
						}

						DateNow.setListHeight(listView_today_ok);
					} catch (Exception e) {
					}

				
				} else {
					linearLayout_today_ok.setVisibility(View.GONE);
					textView_today_ok.setText("0");
				}

				// 故障信息
				if (list_fault.size() != 0) {
					// Sorted by TIME and counted the same way as the normal list, and shown
					// through its own row layout.
					list_fault = DateNow.getDownList(list_fault, "TIME");

					linearLayout_today_fault.setVisibility(View.VISIBLE);
					textView_today_fault.setText(new StringBuilder()
							.append(list_fault.size()).toString());

					if (isAdded()) {
						SimpleAdapter adapter = new SimpleAdapter(getActivity(),
								list_fault, R.layout.item_listview_today_falut,
								new String[] { "SYSTEM_NAME", "TIME" },
								new int[] { R.id.textView_item_listview_falut,
										R.id.textView_item_listview_falut_time });
						adapter.notifyDataSetChanged();
						listView_today_fault.setAdapter(adapter);
					}
					// 手动设置高度
					DateNow.setListHeight(listView_today_fault);

				} else {
					linearLayout_today_fault.setVisibility(View.GONE);
					textView_today_fault.setText("0");
				}

				break;
			case HandlerInteger.USER_NOTEXISTS:
				// 用户不存在
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.record_usernameNullExists),
							Toast.LENGTH_SHORT).show();
				}

				break;
			// What 2 and 3 mean is set by MyThread: RESULT "9999" gives 2 and any unlisted RESULT
			// gives 3. Both show the same toast as an empty result.
			case 2:
				if (isAdded()) {
					ToastView.setToast(
							getActivity(),
							getActivity().getResources().getString(
									R.string.null_safecheck));
				}
				break;
			case 3:
				if (isAdded()) {
					ToastView.setToast(
							getActivity(),
							getActivity().getResources().getString(
									R.string.null_safecheck));
				}

				break;
			case HandlerInteger.DIALOG_SHOW:
				// Shown at the start of every request. Each outcome MyThread handles sends
				// DIALOG_DISMISS before its result message.
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			// Sent when the response is null, on a SocketException and on a JSONException, so all
			// three show the same no-response toast.
			case HandlerInteger.TIMEOUT:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.net_noresponse),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs one request from start to end. The handler is the only link back to the UI, and it
	 * receives two messages in order: dismiss, then the result.
	 */
	class MyThread extends Thread implements Runnable {
		public void run() {
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte[] data = HttpClientHelper.doPostSubmit("https://server.example:5566",
						getNetInfo());
				// A null body from doPostSubmit is treated the same as a timeout.
				if (data != null) {
					Message msg = new Message();
					// new String(byte[]) decodes with the platform's default charset.
					String jsonString = new String(data);
					String[] resultKeys = { "RESULT", "NORMALCOUNT",
							"ERRORCOUNT" };
					// The map holds only the top-level RESULT, NORMALCOUNT and ERRORCOUNT values.
					// They are compared as strings, so a count of "0" skips parsing the matching
					// array entirely.
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, resultKeys,
							null);
					Log.i(TAG, "====map===" + map.toString());

					CheckSerializable check = new CheckSerializable();

					if (map.get("RESULT").equals("1000")) {

						// 正常故障
						if (!map.get("NORMALCOUNT").equals("0")) {
							String[] keyList = new String[] { "TIME", "ID",
									"SYSTEM_NAME" };
							// For a NORMALCOUNT such as "2", the NORMALDTC array becomes a list of
							// maps with TIME, ID and SYSTEM_NAME keys, matching the keys the
							// handler's adapter binds.
							List<Map<String, Object>> list = JsonHelper.jsonStringToList(jsonString,
									keyList, "NORMALDTC");
							check.setList_normal(list);
							Log.i(TAG, "=====list_正常故障===" + list);

						} else {
							Log.i(TAG, "=====list_正常else故障==="
									+ list_normal);
							// An empty list rather than none is stored so that the handler's size
							// checks always have a list to call.
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							check.setList_normal(list);

						}

						// 故障
						if (!map.get("ERRORCOUNT").equals("0")) {

							String[] keyList = { "TIME", "ID", "SYSTEM_NAME" };

							List<Map<String, Object>> list = JsonHelper.jsonStringToList(jsonString,
									keyList, "FAULTDTC");

							Log.i(TAG, "=====list_故障===" + list);
							check.setList_fault(list);
						} else {
							Log.i(TAG, "=====list_else故障===" + list_fault);
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							check.setList_fault(list);

						}
						// Both lists are set on every "1000" path before the message is marked
						// SUCCESS, which the handler relies on when it reads both sizes.
						msg.obj = check;
						msg.what = HandlerInteger.SUCCESS;
					} else if (map.get("RESULT").equals("1001")) {
						// 用户不存在
						msg.what = HandlerInteger.USER_NOTEXISTS;

					} else if (map.get("RESULT").equals("9999")) {
						msg.what = 2;

					} else {
						msg.what = 3;
					}
					// The handler processes messages in the order they are sent, so the progress
					// dialog closes before the lists or toasts appear.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
				} else {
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
}
