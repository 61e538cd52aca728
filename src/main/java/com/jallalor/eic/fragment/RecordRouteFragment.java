/*
 * Shows a driver's trip records for a chosen date range, with a header that sums them and per-trip
 * rows that open a replay screen. onCreateView binds the views, restores the username and fills
 * empty date fields with today's date, then showDialog decides how to start the first query. The
 * first visit asks whether to query today; later visits reuse the stored answer from the
 * "recordnow" preferences. A query runs on MyThread, which posts the parameters from
 * recordRouteManager, parses the JSON reply and sends status codes to handler on the main thread.
 * handler toggles the progress dialog, shows a toast, or calls showRecords to total the rows, fill
 * the header and attach the adapter and click handling.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.TrackReplayActivity;
import com.jallalor.eic.adapter.RecordRouteListAdapter;
import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.dialog.ReminderDialog;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.infor.ManagerRecordTotalInfo;
import com.jallalor.eic.infor.ToReplaySerializable;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.ShareContent;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 路线记录界面
 *
 */
@SuppressWarnings("deprecation")
public class RecordRouteFragment extends Fragment implements OnClickListener {
	// 这个是打印查看log的TAG
	private static final String TAG = "RecordRouteFragment";
	
	private ImageView imageView_routemanager_record_back;// 路线记录的返回按钮
	/**
	 * Rows from the latest successful query, each map keyed by the server field names that
	 * MyThread parses; handler replaces it on success and initNullView clears it. The list header
	 * sits at position 0, so row i of this list is list position i + 1.
	 */
	List<Map<String, Object>> list_result;
	/**
	 * One field reused for both preference files ("record" and "recordnow"), so it is reassigned
	 * before every read or write.
	 */
	private SharedPreferences preferences;

	/**
	 * Summary TextViews inside headerView, bound by total(); showRecords writes them and
	 * initTextNullView resets most of them to "--".
	 */
	private TextView textView_manager_record_drive_time_total1,
			textView_manager_record_drive_time_total2,
			textView_manager_record_drive_time_total3,
			textView_manager_record_drive_time_total4,
			textView_manager_record_drive_miles_total,
			textView_manager_record_oil_total,
			textView_manager_record_hundred_total,
			textView_manager_record_totaloilprice, textView_record_passup,
			textView_record_passdown;

	/**
	 * Date text shown to the user; recordRouteManager and the share action append Config.STARTTIME
	 * or Config.ENDTIME to build full time values.
	 */
	private TextView textview_starttime,// 选择日期的开始时间
			textView_endtime;// 选择日期的结束时间

	private ImageView imageView_share_route_record;// 路线分享按钮

	/**
	 * Builder and dialog for the first-visit prompt; onPause dismisses the dialog if it is still
	 * showing.
	 */
	AlertDialog.Builder notifyBuilder;

	// 是否第一次进入路线记录
	private boolean recordok = true;
	// 是否查询当前日期的记录
	private boolean recordnow_time = true;

	private ListView listView_manager_record;// 把要查询的历史记录显示的列表
	private RecordRouteListAdapter adapter;

	private LinearLayout linear_record_list, linear_querydate,
			linear_total_share, linear_route_updown;
	/**
	 * Inflated only while null, so the header and its TextViews are bound once per fragment
	 * instance.
	 */
	View headerView;

	/**
	 * Text form of the total travel time, set by showRecords and used in the share text.
	 */
	private String stringUserTime;// 用去时间类
	/**
	 * Snapshot of the last totals, created lazily by showRecords and read when the header is
	 * clicked.
	 */
	ManagerRecordTotalInfo info;
	/**
	 * Counts per 100 units of mileage as strings; showRecords sets them to "0" when mileage is
	 * zero, and PromptDialog receives them.
	 */
	private String upHundred;
	private String downHundred;
	AlertDialog notifyDialog;
	private AlertDialog dateDialog;
	private RelativeLayout relative_record;

	private String username;

	/**
	 * Running sums that are only valid inside showRecords: the loop adds to them and the non-empty
	 * branch resets them to zero at its end. IDLELONG and RAPIDDECELERATIONTIMES go into int
	 * fields through Integer.parseInt, so those values must be integer strings.
	 */
	private double totalTime = 0;
	private double totalMileage = 0;
	private double totalOil = 0;
	private double totalFastUp = 0;
	private int totalIdleTime = 0;
	private int totalFastDown = 0;
	private double totalOilPrice = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first, because the date checks below and the query started by
		// showDialog read the bound views.
		View view = inflater.inflate(R.layout.fragment_routemanager_record,
				container, false);
		initView(view);
		// 异常崩溃重新启动的时候,可能的一个状态
		if(savedInstanceState != null){
			// After a restart the username comes from the saved bundle rather than from
			// preferences.
			username = savedInstanceState.getString("username");
		}else{
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		
		// Today's date is filled in only when the field is empty, so text already in the view is
		// kept.
		if ("".equals(textView_endtime.getText())) {
			textView_endtime.setText(DateNow.TimeNow());
		}
		if ("".equals(textview_starttime.getText())) {
			textview_starttime.setText(DateNow.TimeNow());
		}
		// 提示框,问是否查询当前的时间的历史记录
		showDialog();
		return view;
	}

	/**
	 * Empties the shared row list in place; the adapter holds that same list object, so
	 * notifyDataSetChanged shows an empty list. It also hides the share icon and the list after an
	 * error or an empty result.
	 */
	private void initNullView() {
		if (list_result != null) {
			list_result.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();// 刷新列表
			}
			imageView_share_route_record.setVisibility(View.INVISIBLE);
			listView_manager_record.setVisibility(View.GONE);// 防止一些意外情况,把列表隐藏
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreateView.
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

	@Override
	public void onPause() {
		super.onPause();
		// Only the first-visit prompt is dismissed here; onDestroy dismisses the date dialog.
		if(notifyDialog != null && notifyDialog.isShowing()){
			notifyDialog.dismiss();
		}
		
	}
	
	/**
	 * Binds the views and registers this fragment as the click listener for the back button, the
	 * date area, the share area and the header's record and up/down areas.
	 */
	public void initView(View view) {
		list_result = new ArrayList<Map<String, Object>>();
		listView_manager_record = (ListView) view
				.findViewById(R.id.listView_manager_record);// 路线记录的ListView
		textview_starttime = (TextView) view
				.findViewById(R.id.textview_starttime);
		textView_endtime = (TextView) view.findViewById(R.id.textView_endtime);
		linear_record_list = (LinearLayout) view
				.findViewById(R.id.linear_record_list);
		// 查询日期的区域
		linear_querydate = (LinearLayout) view
				.findViewById(R.id.linear_querydate);
		// 路线记录总计的分享功能
		linear_total_share = (LinearLayout) view
				.findViewById(R.id.linear_total_share);

		imageView_routemanager_record_back = (ImageView) view
				.findViewById(R.id.imageView_routemanager_record_back);// 路线记录返回按钮
		imageView_share_route_record = (ImageView) view
				.findViewById(R.id.imageView_share_route_record);
		imageView_routemanager_record_back.setOnClickListener(this);

		linear_querydate.setOnClickListener(this);
		linear_total_share.setOnClickListener(this);
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.include_routemanager_record, null);
			relative_record = (RelativeLayout) headerView
					.findViewById(R.id.relative_record);
			relative_record.setOnClickListener(this);
			linear_route_updown = (LinearLayout) headerView.findViewById(R.id.linear_route_updown);
			linear_route_updown.setOnClickListener(this);
			total(headerView);
		}
		// The header is added as selectable, so it also reaches onItemClick at position 0; the
		// item listener in showRecords ignores that position.
		listView_manager_record.addHeaderView(headerView, 0, true);// 汇总头部,可点击
		((ViewGroup) headerView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);// 子控件不抢占焦点
	}

	/**
	 * Binds the summary TextViews from the given header view. It must run before showRecords or
	 * initTextNullView touch them.
	 */
	public void total(View v) {
		// 汇总标题里面的所有的控件
		textView_manager_record_drive_time_total1 = (TextView) v
				.findViewById(R.id.textView_manager_record_drive_time_total1);
		textView_manager_record_drive_time_total2 = (TextView) v
				.findViewById(R.id.textView_manager_record_drive_time_total2);
		textView_manager_record_drive_time_total3 = (TextView) v
				.findViewById(R.id.textView_manager_record_drive_time_total3);
		textView_manager_record_drive_time_total4 = (TextView) v
				.findViewById(R.id.textView_manager_record_drive_time_total4);
		textView_manager_record_oil_total = (TextView) v
				.findViewById(R.id.textView_manager_record_oil_total);
		textView_manager_record_totaloilprice = (TextView) v
				.findViewById(R.id.textView_manager_record_totaloilprice);
		textView_manager_record_hundred_total = (TextView) v
				.findViewById(R.id.textView_manager_record_hundred_total);
		textView_manager_record_drive_miles_total = (TextView) v
				.findViewById(R.id.textView_manager_record_drive_miles_total);
		textView_record_passup = (TextView) v
				.findViewById(R.id.textView_record_passup);
		textView_record_passdown = (TextView) v
				.findViewById(R.id.textView_record_passdown);
	}

	/**
	 * Packs nine strings into the object TrackReplayActivity receives. All parameters are Strings,
	 * so arguments passed in the wrong order still compile; the row click and the header click
	 * both depend on this order.
	 */
	public ToReplaySerializable newReplaySerializable(String starttime, String endTime,
			String drive, String userTime, String idTime, String averdSpeed,
			String oil, String oilMoney, String hundredOil) {
		ToReplaySerializable replaySerializable = new ToReplaySerializable();
		replaySerializable.setStartTime(starttime);
		replaySerializable.setEndTime(endTime);
		replaySerializable.setDrive(drive);
		replaySerializable.setUserTime(userTime);
		replaySerializable.setIdTime(idTime);
		replaySerializable.setAverdSpeed(averdSpeed);
		replaySerializable.setOil(oil);
		replaySerializable.setOilMoney(oilMoney);
		replaySerializable.setHundredOil(hundredOil);
		return replaySerializable;
	}

	/**
	 * Called after the first-visit answer. When recordnow_time is true it checks the date order
	 * and the network, then starts MyThread. When it is false it opens the date dialog. A
	 * ParseException from the date comparison is only printed.
	 */
	public void firstGetNet() {
		if (recordnow_time) {
			try {
				// The parameters are built here only to validate the range; MyThread calls
				// recordRouteManager again to build the request.
				List<NameValuePair> params = recordRouteManager();
				if (params != null) {
					if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
						new MyThread().start();
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "选择的时间不对",
							Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			showAlertDialog();
		}
	}

	/**
	 * 非第一次进入且查询当前日期时直接查询,否则弹出日期选择框
	 */
	public void bacGetNet() {
		// showDialog calls this only when recordok is false, so there the test reduces to
		// recordnow_time: true queries directly, false opens the date dialog.
		if (recordnow_time && recordok != true) {
			try {
				List<NameValuePair> params = recordRouteManager();
				if (params != null) {
					if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
						new MyThread().start();
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "选择的时间不对",
							Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			showAlertDialog();
		}
	}

	/**
	 * 这个是提示框,提示用户,是否查询当前时间的历史记录
	 */
	public void showDialog() {
		// 这个框是第一次点击路线记录的时候就弹出的框
		preferences = getActivity().getSharedPreferences("record", Activity.MODE_PRIVATE);
		// Defaults to true on the first visit. The end of this method always writes false, even
		// before the user answers, so the prompt shows only once.
		recordok = preferences.getBoolean("recordok", true);
		// 第一次的状态
		if (recordok) {
			notifyBuilder = new AlertDialog.Builder(getActivity());
			// Not cancelable, so the dialog closes only through the yes or no image.
			notifyBuilder.setCancelable(false);
			View dialogView = LayoutInflater.from(getActivity()).inflate(
					R.layout.alertdialog_notify, null);
			ImageView imageView_yes = (ImageView) dialogView.findViewById(R.id.imageView_yes);// 是查询当前时间的历史 记录
			ImageView imageView_no = (ImageView) dialogView.findViewById(R.id.imageView_no);// 否,改为选择日期
			notifyBuilder.setView(dialogView);
			imageView_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击是,时间不用改变
					preferences = getActivity().getSharedPreferences("recordnow", Activity.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("recordnow_time", true);
					editor.commit();
					// 保存这个时间过后,在返回去获取这个,然后再get一次
					// 结果就是获取当前的时间的历史记录
					preferences = getActivity().getSharedPreferences("recordnow", Activity.MODE_PRIVATE);
					recordnow_time = preferences.getBoolean("recordnow_time", true);
					firstGetNet();
					// notifyDialog is assigned by create() below, before any click on this view
					// can happen.
					notifyDialog.dismiss();
				}
			});

			imageView_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击否,弹出日期选择框
					preferences = getActivity().getSharedPreferences("recordnow", Activity.MODE_PRIVATE);
					Editor editor = preferences.edit();
					// Storing false makes firstGetNet open the date dialog now, and makes later
					// visits go through bacGetNet to the date dialog as well.
					editor.putBoolean("recordnow_time", false);
					editor.commit();
					// 保存这个时间过后,在返回去获取这个,然后再get一次
					preferences = getActivity().getSharedPreferences("recordnow", Activity.MODE_PRIVATE);
					recordnow_time = preferences.getBoolean("recordnow_time", true);
					firstGetNet();
					notifyDialog.dismiss();
				}
			});
			notifyDialog = notifyBuilder.create();
			notifyDialog.show();
		} else {
			// 第二次来,就是原来的状态
			preferences = getActivity().getSharedPreferences("recordnow", Activity.MODE_PRIVATE);
			// Later visits reuse the stored answer; a missing value counts as true, which means
			// querying today.
			recordnow_time = preferences.getBoolean("recordnow_time", true);
			bacGetNet();
		}
		// 第一次进入过后,会将记号值变为false
		preferences = getActivity().getSharedPreferences("record", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("recordok", false);
		editor.commit();

	}

	/**
	 * 生成查询历史记录的请求参数
	 * 
	 * @return 请求参数,结束时间早于开始时间时为null
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public List<NameValuePair> recordRouteManager() throws ParseException {
		// Builds the form fields SERVICE, USER, STARTTIME and ENDTIME from the fragment's date
		// fields. It returns null when DateNow.getTwoTimeLone is negative, meaning the end is
		// before the start. Equal start and end dates give 0, which passes, so a single-day query
		// is allowed.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 结束时间不能早于开始时间
		if (DateNow.getTwoTimeLone(textview_starttime, textView_endtime) >= 0) {
			params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_MANAGERRECORDQUERY));
			params.add(new BasicNameValuePair("USER", username));
			params.add(new BasicNameValuePair("STARTTIME",
					textview_starttime.getText().toString() + Config.STARTTIME));
			params.add(new BasicNameValuePair("ENDTIME", textView_endtime
					.getText().toString() + Config.ENDTIME));
		} else {
			params = null;
		}
		return params;
	}

	// 拿到回应就要根据数据进行一些操作
	private Handler handler = new Handler() {
		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				try {
					// On success, msg.obj is the list MyThread sorted by DEPARTURETIME and it
					// replaces list_result. The share icon shows only when the start and end dates
					// are equal and rows exist.
					list_result = (List<Map<String, Object>>) msg.obj;
					listView_manager_record.setVisibility(View.VISIBLE);
					Log.i("======RecordRouteFragment", "====list_result====="+list_result.size());
					if (textview_starttime.getText().toString()
							.equals(textView_endtime.getText().toString())) {
						if (list_result == null || list_result.size() == 0) {
							imageView_share_route_record
									.setVisibility(View.INVISIBLE);// 如果集合为空,那么分享按钮不显示,当时间不一样的时候也不显示这个分享按钮
						} else {
							imageView_share_route_record
									.setVisibility(View.VISIBLE);
						}
					} else {
						imageView_share_route_record
								.setVisibility(View.INVISIBLE);// 如果集合为空,那么分享按钮不显示,当时间不一样的时候也不显示这个分享按钮
					}
					showRecords();
				} catch (Exception e) {
				}
				break;
			// Error replies can arrive after the fragment is detached, and getResources needs an
			// attached fragment, so each error case checks isAdded before showing the toast and
			// clearing the list.
			case HandlerInteger.USER_NOTEXISTS:// 登录账号不存在
				if(isAdded()){
					Toast.makeText(getActivity(),getResources().getString(R.string.record_usernameNullExists),Toast.LENGTH_SHORT).show();
					initNullView();
				}
				break;
			// Code 2 is MyThread's default, so "9999" and any other unhandled RESULT value end up
			// here.
			case 2:// 未知错误,请重新发送请求
				if(isAdded()){
					Toast.makeText(getActivity(),getResources().getString(R.string.net_network_reposenine),Toast.LENGTH_SHORT).show();
					initNullView();
				}
				
				break;
			case HandlerInteger.DIALOG_SHOW:
				// MyThread sends DIALOG_SHOW before the request, and always sends DIALOG_DISMISS
				// before its result message.
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			// Code 6 means the reply was "1000" but its DRIVELLOGS list was missing or empty.
			case 6://没有轨迹
				if(isAdded()){
					Toast.makeText(getActivity(),getResources().getString(R.string.nothing),Toast.LENGTH_SHORT).show();
					initNullView();
				}
				break;
			case HandlerInteger.TIMEOUT:// 请求超时
				if(isAdded()){
					Toast.makeText(getActivity(),getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
					initNullView();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		// The date dialog can outlive a pause, so it is dismissed here rather than in onPause.
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.dismiss();
		}
		super.onDestroy();
	}

	// 这个是查询记录的用户所选择的时间,然后弹窗,确认数据是否要从网络获取
	public void showAlertDialog() {
		// The dialog edits its own copies of the two dates, and tapping either copy opens
		// DateNow's date picker on it. Only the positive button writes the copies back to the
		// fragment's fields; cancel leaves them unchanged.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.alertdialog_datechoose, null);
		final TextView textView_dialog_starttime = (TextView) dialogView
				.findViewById(R.id.textView_dialog_starttime);// 开始时间
		final TextView textView_dialog_endtime = (TextView) dialogView
				.findViewById(R.id.textView_dialog_endtime);// 结束时间

		builder.setView(dialogView);
		textView_dialog_starttime.setText(textview_starttime.getText()
				.toString());
		textView_dialog_endtime
				.setText(textView_endtime.getText().toString());

		textView_dialog_starttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateNow.setDatePickDialog(textView_dialog_starttime,
						getActivity());
			}
		});
		textView_dialog_endtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateNow
						.setDatePickDialog(textView_dialog_endtime, getActivity());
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
				// The dates must be copied back before the checks, because recordRouteManager and
				// MyThread read the fragment's fields. A range that is then rejected stays in
				// those fields.
				textview_starttime.setText("" + textView_dialog_starttime.getText());
				textView_endtime.setText("" + textView_dialog_endtime.getText());
				try {
					List<NameValuePair> params = recordRouteManager();
					if (params != null) {
						// 所选时间相差不能达到30天
						if (DateNow.getTwoTimeLone(textView_dialog_starttime,
								textView_dialog_endtime) < 30) {
							if (NetWorkWhetherConnect
									.isNetworkAvailable(getActivity())) {
								recordRouteManager();
								new MyThread().start();
							} else {
								if(isAdded()){
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.no_network),
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							if(isAdded()){
								ReminderDialog reminderDialog = new ReminderDialog(
										getActivity(),
										getResources()
												.getString(
														R.string.toast_record_date3));
								reminderDialog.creatDialog();
							}
						}
					} else {
						if(isAdded()){
							Toast.makeText(
									getActivity(),
									getResources().getString(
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
		dateDialog = builder.create();
		dateDialog.show();
	}

	/**
	 * Puts "--" in the summary fields when a reply has no rows; the up and down count views keep
	 * their earlier text.
	 */
	private void initTextNullView() {
		// 初始化为文字
		textView_manager_record_drive_time_total1.setText("--");
		textView_manager_record_drive_time_total2.setText("--");
		textView_manager_record_drive_time_total3.setText("--");
		textView_manager_record_drive_time_total4.setText("--");
		textView_manager_record_drive_miles_total.setText("--");
		textView_manager_record_oil_total.setText("--");
		textView_manager_record_hundred_total.setText("--");
		textView_manager_record_totaloilprice.setText("--");
	}

	/**
	 * Expects list_result to be non-null. Each value is parsed from the map entry's toString, so
	 * every row must carry all of the summed keys. For two rows with MILEAGE "10" and "30" and
	 * FUELCONSUMPTION "2" and "3", the totals are mileage 40 and fuel 5.
	 */
	public void showRecords() {
		if (list_result.size() != 0) {
			linear_record_list.setVisibility(View.VISIBLE);
			for (int i = 0; i < list_result.size(); i++) {
				// 由于list长度是不确定,所以要获取他的长度
				totalTime = totalTime
						+ Double.parseDouble(list_result.get(i)
								.get("TRAVELTIME").toString());
				totalMileage = totalMileage
						+ Double.parseDouble(list_result.get(i).get("MILEAGE")
								.toString());
				totalOil = totalOil
						+ Double.parseDouble(list_result.get(i)
								.get("FUELCONSUMPTION").toString());
				totalFastUp = totalFastUp
						+ Double.parseDouble(list_result.get(i)
								.get("HARDACCELERATIONTIMES").toString());
				// 这个是怠速的时间总和
				totalIdleTime = totalIdleTime
						+ Integer.parseInt(list_result.get(i).get("IDLELONG")
								.toString());
				totalFastDown = totalFastDown
						+ Integer
								.parseInt(list_result.get(i)
										.get("RAPIDDECELERATIONTIMES")
										.toString());
				totalOilPrice = totalOilPrice
						+ Double.parseDouble(list_result.get(i)
								.get("FUELCOSTS").toString());
			}

			// One info object is reused and overwritten on every non-empty result, so the header
			// click sees the latest totals.
			if (info == null) {
				info = new ManagerRecordTotalInfo();
			}
			info.setTotalTime(totalTime);
			info.setTotalMileage(totalMileage);
			info.setTotalOil(totalOil);
			info.setTotalFastUp(totalFastUp);
			info.setTotalIdleTime(totalIdleTime);
			info.setTotalFastDown(totalFastDown);
			info.setTotalOilPrice(totalOilPrice);
			// 赋值进来
			if (isAdded()) {
				// Travel time is truncated to an int before DateNow splits it into the four
				// duration fields.
				DateNow.setDurationParts((int) totalTime, textView_manager_record_drive_time_total1,textView_manager_record_drive_time_total2, textView_manager_record_drive_time_total3,textView_manager_record_drive_time_total4);
				stringUserTime = DateNow.getDurationText((int) totalTime);
				textView_manager_record_drive_miles_total.setText(DateNow
						.bumberDouble(totalMileage) + "");
				// 油耗这个值
				textView_manager_record_oil_total.setText(DateNow
						.bumberDouble(totalOil) + "");
				// 里程为零时不计算百公里的值
				if (totalMileage == 0) {
					textView_manager_record_hundred_total.setText("0");
					textView_manager_record_totaloilprice.setText(DateNow.bumberDouble(totalOilPrice) + "");
					if (totalFastUp < 0) {
						// 处理结果为负数
						textView_record_passup.setText("0");
						upHundred = "0";
					} else {
						textView_record_passup.setText((int) totalFastUp + "");
						upHundred = "0";
					}
					if (totalFastDown < 0) {
						// 处理结果为负数
						textView_record_passdown.setText("0");
						downHundred = "0";
					} else {
						textView_record_passdown.setText(totalFastDown + "");
						downHundred = "0";
					}
				} else {
					//对单位时间耗油作判断
					if (DateNow.bumberDouble(totalOil * 100.0 / totalMileage) > 30d) {
						
						textView_manager_record_hundred_total.setText("30");
					} else {
						// A single row shows its own HUNDREDKILOMETERS string instead of the
						// recomputed value.
						if (list_result.size() == 1) {
							// 为一张数据的时候,百公里油耗和list_result的值是一样的
							// 为字符串
							textView_manager_record_hundred_total.setText(list_result.get(0).get("HUNDREDKILOMETERS").toString());
						} else {
							textView_manager_record_hundred_total.setText(DateNow.bumberDouble(totalOil * 100.0 / totalMileage) + "");
						}
					}

					textView_manager_record_totaloilprice.setText(DateNow.bumberDouble(totalOilPrice) + "");
					if (totalFastUp < 0) {
						// 处理结果为负数
						textView_record_passup.setText("0");
						upHundred = "0";
					} else {
						textView_record_passup.setText((int) totalFastUp + "");
						// Rounds up. For 3 hard accelerations over mileage 40: 3 / 40 * 100 = 7.5,
						// giving "8".
						upHundred = ((int) Math.ceil((totalFastUp / totalMileage * 100))) + "";// 表示上坡的百公里分数
					}
					// 下坡的统计结果
					if (totalFastDown < 0) {
						// 处理结果为负数
						textView_record_passdown.setText("0");
						downHundred = "0";
					} else {
						textView_record_passdown.setText(totalFastDown + "");
						// totalMileage is a double, so this division is not integer division. For
						// 1 over 40: 1 / 40 * 100 = 2.5, giving "3".
						downHundred = ((int) Math.ceil((totalFastDown / totalMileage * 100))) + "";// 表示下坡的百公里分数
					}
				}
			}

			// A new adapter and a new item listener are attached for each result, replacing the
			// previous ones.
			adapter = new RecordRouteListAdapter(list_result, getActivity(), getActivity());
			listView_manager_record.setAdapter(adapter);
			listView_manager_record.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
							// Position 0 is the summary header, so rows are read at position - 1.
							// Their HUNDREDKILOMETERS value is capped at 30, the same as in the
							// header.
							if (position != 0) {
								Intent intent = new Intent(getActivity(),TrackReplayActivity.class);
								Bundle bundle = new Bundle();
								String hundredkilometerString;
								// 如果这个数据大于30,那么按30显示
								if (Double.parseDouble(list_result.get(
										position - 1).get("HUNDREDKILOMETERS").toString()) <= 30d) {
									hundredkilometerString = list_result.get(
											position - 1).get(
											"HUNDREDKILOMETERS").toString();
								} else {
									hundredkilometerString = "30";
								}
								ToReplaySerializable ser = newReplaySerializable(
										list_result.get(position - 1).get(
												"DEPARTURETIME").toString(),// 起始时间
										list_result.get(position - 1).get(
												"ARRIVALTIME").toString(),// 结束时间
										list_result.get(position - 1).get(
												"MILEAGE").toString(),// 里程
										list_result.get(position - 1).get(
												"TRAVELTIME").toString(),// 行程时间
										list_result.get(position - 1)
												.get("IDLELONG").toString(),// 怠速时间
										list_result.get(position - 1).get(
												"AVERAGESPEED").toString(),// 平均速度
										list_result.get(position - 1).get(
												"FUELCONSUMPTION").toString(),// 总体耗油
										list_result.get(position - 1).get(
												"FUELCOSTS").toString(),// 总体花费
										hundredkilometerString);// 百公里油耗
								bundle.putSerializable("replay", ser);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
			// Resetting here means the next query sums from zero; the totals stay available in
			// info.
			totalTime = 0;
			totalMileage = 0;
			totalOil = 0;
			totalFastUp = 0;
			totalIdleTime = 0;// 这个是怠速时间总和
			totalFastDown = 0;
			totalOilPrice = 0;
		} else {// 报错,不然有时候点击会空指针报错
			// Hiding the list area when there are no rows keeps stale items from being clicked.
			linear_record_list.setVisibility(View.GONE);
			initTextNullView();
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_routemanager_record_back:// 路线管理返回按钮,直接返回到首页
			// Starts MainActivity and finishes the host activity rather than popping a back stack.
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.linear_querydate:// 查询日期,也就是查询历史记录时间点按钮
			showAlertDialog();
			break;
		case R.id.linear_total_share:// 这个是底部分享的总计,和上面的分享按钮是一样的

			if (isAdded()) {
				// The share link is built by DateNow helpers from the replay service name, the
				// username and both dates with their suffixes. The share text uses the header
				// mileage, stringUserTime and the up and down count views.
				ShareContent
						.setShareContent(
								getActivity(),
								DateNow
										.stringToShare(
												"https://app.example:8080/4s_web/replay.jsp",
												DateNow
														.stringToAscallString(DateNow
																.stringToReplayString(
																		Service.SERVICE_MANAGER_REPLAY,
																		username,
																		textview_starttime
																				.getText()
																				.toString()
																				+ Config.STARTTIME,
																		textView_endtime
																				.getText()
																				.toString()
																				+ Config.ENDTIME))),
								getActivity()
										.getResources()
										.getString(
												R.string.share_content_replayl),
								DateNow
										.getShareContent(
												getActivity(),
												textView_manager_record_drive_miles_total,
												stringUserTime,
												textView_record_passup,
												textView_record_passdown), Config.SHAREOTHER);
			}
			break;
		case R.id.relative_record:// 页头的总计
			try {
				// 判断一下,如果选择时间开始和结束一样
				if (textview_starttime.getText().equals(textView_endtime.getText())) {
					Intent intent_total = new Intent(getActivity(),TrackReplayActivity.class);
					Bundle bundle_total = new Bundle();
					String totalHundred;
					// With one row, the header already shows that row's value or the cap, so its
					// text is reused.
					if (list_result.size() == 1) {// 判断一下,当只有一条记录的时候,应该是一样
						totalHundred = textView_manager_record_hundred_total.getText().toString();
					} else {
						// 如果为零,那么不需要继续计算百公里油耗
						if (info.getTotalMileage() == 0d) {
							totalHundred = "0";
						} else {
							// 百公里油耗
							if (DateNow.bumberDouble(info.getTotalOil() * 100.0 / info
									.getTotalMileage()) <= 30d) {
								totalHundred = DateNow.bumberDouble(info
										.getTotalOil() * 100.0 / info.getTotalMileage()) + "";
							} else {
								totalHundred = "30";
							}
						}
					}
					ToReplaySerializable ser = newReplaySerializable(
							textview_starttime.getText().toString()
									+ Config.STARTTIME,// 起始时间
							textView_endtime.getText().toString()
									+ Config.ENDTIME,// 结束时间
							DateNow.bumberDouble(info.getTotalMileage()) + "",// 里程
							DateNow.bumberDouble(info.getTotalTime()) + "",// 行程时间
							info.getTotalIdleTime() + "",// 怠速时间
							DateNow.averageSpeed(info.getTotalMileage(),
									info.getTotalTime())
									+ "",// 平均速度,这个要进去进行计算
							DateNow.bumberDouble(info.getTotalOil()) + "",// 总体耗油
							DateNow.bumberDouble(info.getTotalOilPrice()) + "",// 总体花费
							totalHundred);// 百公里油耗
					bundle_total.putSerializable("replay", ser);
					intent_total.putExtras(bundle_total);
					startActivity(intent_total);
					// Both paths end with break, so this case never falls through into the up/down
					// dialog.
					break;
				}
				break;
			} catch (Exception e) {
				break;
			}
		case R.id.linear_route_updown://弹窗显示上下坡的概率
			try {
				// Passes the displayed counts and the per-100 strings that showRecords stored.
				PromptDialog.showRouteDialog(getActivity(),
						textView_record_passup.getText().toString(),
						textView_record_passdown.getText().toString(),upHundred, downHundred);
			} catch (Exception e) {
				break;
			}
		}
	}

	/**
	 * Runs the query off the main thread and reports only through handler. The order is:
	 * DIALOG_SHOW, the POST, DIALOG_DISMISS, then one result code. A null reply, a
	 * SocketException, a ParseException or a JSONException while parsing the list each send
	 * DIALOG_DISMISS followed by TIMEOUT.
	 */
	class MyThread extends Thread implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			byte[] data;
			try {
				// The parameters are rebuilt from the date fields at send time, so they match
				// whatever range was confirmed last.
				data = HttpClientHelper.doPostSubmit(
						"https://app.example:5566",
						recordRouteManager());
				if (data != null) {
					Message msg = new Message();
					// Stays 2 unless RESULT matches a known value.
					msg.what = 2;// 其他返回码也按未知错误处理
					String jsonString = new String(data);
					// 首先解析返回码
					Map<String, Object> resultMap = new HashMap<String, Object>();
					try {
						// When the reply cannot be parsed, this catch sends TIMEOUT and resultMap
						// stays empty, so the RESULT check below sends nothing more.
						resultMap = JsonHelper.jsonStringToMap(jsonString,
								new String[] { "RESULT" }, null);
					} catch (JSONException e2) {
						e2.printStackTrace();
						handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
						handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
					}
					if (resultMap.get("RESULT") != null) {
						// "1000" means the rows are parsed from the "DRIVELLOGS" array with the
						// listed keys; the other two codes only set msg.what.
						if (resultMap.get("RESULT").equals("1000")) {// 如果一切正常,那么返回结果为数组
							List<Map<String, Object>> records = JsonHelper
									.jsonStringToList(jsonString,
											new String[] {
													"RAPIDDECELERATIONTIMES",
													"DEPARTURETIME",
													"FUELCONSUMPTION",
													"ARRIVALTIME",
													"TRAVELTIME",
													"HARDACCELERATIONTIMES",
													"MAXIMUMSPEED",
													"HUNDREDKILOMETERS",
													"MILEAGE", "TOPSPEED", "ID",
													"AVERAGESPEED","IDLELONG", "FUELCOSTS","FROM", "DESTINANTION" },
											"DRIVELLOGS");
							Log.i("======RecordRouteFragment", "===list==="+records);
							if (records != null && records.size() != 0) {
								// 日期重新排序,降序排
								msg.obj = DateNow.getDownList(records,"DEPARTURETIME");
								msg.what = HandlerInteger.SUCCESS;
							}else{
								msg.what = 6;
							}
						} else if (resultMap.get("RESULT").equals("1001")) {
							msg.what = HandlerInteger.USER_NOTEXISTS;
						} else if (resultMap.get("RESULT").equals("9999")) {
							msg.what = 2;
						}
						// The progress dialog is closed before the result message, and both go to
						// the same handler, so they are handled in that order.
						handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
						handler.sendMessage(msg);
					}
				} else {// 请求超时,也就是没网络的时候
					// A null reply is handled the same way as a timeout.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (ParseException e) {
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
