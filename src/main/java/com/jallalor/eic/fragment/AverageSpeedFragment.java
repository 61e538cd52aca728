/*
 * Shows a chart of one day's speed samples for the logged-in user. On view creation it resolves
 * the user name, sets the date label to today and starts MyThread, which posts the user and that
 * date to the server off the main thread. The thread turns the JSON reply into a message code and
 * sends it to handler. On the main thread, handler toggles the progress dialog and then either
 * draws a SpeedSurfaceView or clears the chart area and shows a toast. Tapping the date row lets
 * the user pick another day and hands a fresh MyThread to the date helper.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.CarConditionRecordActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.utils.SpeedSurfaceView;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class AverageSpeedFragment extends Fragment implements View.OnClickListener {

	private LinearLayout linear_record_speed;
	private ImageView imageView_record_averagespeed;
	private TextView textView_routemanager_record_date;
	private LinearLayout linearLayout_speedSurface;
	/**
	 * Holds the speed rows from the last SUCCESS message; only handler writes it.
	 */
	private List<Map<String, Object>> list_result;
	private static final String TAG = "AverageSpeedFragment";
	private String username;
	/**
	 * Counts taps on the date row; while it is zero, SUCCESS adds the chart without first clearing
	 * the container.
	 */
	private int datePicks = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record_speed, container,
				false);
		initView(view);
		// A recreated fragment takes the user name from its saved state; a fresh one reads it from
		// preferences.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		// The request starts only after initView, so getNetInfo finds the date label already set
		// to today.
		startMythread();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the name here lets onCreateView restore it after recreation without reading
		// preferences again.
		outState.putString("username", username);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView(View view) {
		linearLayout_speedSurface = (LinearLayout) view
				.findViewById(R.id.linearLayout_speedSurface);
		linear_record_speed = (LinearLayout) view
				.findViewById(R.id.linear_record_speed);
		imageView_record_averagespeed = (ImageView) view
				.findViewById(R.id.imageView_record_averagespeed);
		textView_routemanager_record_date = (TextView) view
				.findViewById(R.id.textView_routemanager_record_date);
		textView_routemanager_record_date.setText(DateNow.TimeNow());
		linear_record_speed.setOnClickListener(this);
		imageView_record_averagespeed.setOnClickListener(this);
	}

	/**
	 * Runs on MyThread and reads the date label at request time, so a date picked just before the
	 * request is what gets sent.
	 */
	public List<NameValuePair> getNetInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_AVERAGESPEED));
		params.add(new BasicNameValuePair("USER", username));
		// An empty label is refilled with today, so DATE is never sent blank.
		if ("".equals(textView_routemanager_record_date.getText().toString()))
			textView_routemanager_record_date.setText(DateNow.TimeNow());
		params.add(new BasicNameValuePair("DATE",
				textView_routemanager_record_date.getText().toString()));
		Log.i(TAG, "====PARAMS===" + params.toString());
		return params;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 开启发送网络请求的线程
	 */
	public void startMythread() {
		// Without a network only a toast appears and no thread starts, so the chart area stays
		// empty.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread().start();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_record_speed:
			// Incremented before the picker opens, so the next SUCCESS replaces the old chart
			// instead of stacking a second one.
			datePicks++;
			DateNow.setDatePickDialogThread(
					textView_routemanager_record_date, new MyThread(),
					getActivity());
			break;
		case R.id.imageView_record_averagespeed:
			startActivity(new Intent(getActivity(),
					CarConditionRecordActivity.class));
			// Finishing the host activity after the launch means going back from
			// CarConditionRecordActivity does not return here.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	// 0: data, 1: no user, 2: server error, 3: nothing, 4/5: progress dialog, 10: timeout
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				list_result = (List<Map<String, Object>>) msg.obj;
				// On the first load the container is empty, so clearing is skipped; after any date
				// pick the old chart is removed first.
				if (datePicks != 0) {
					linearLayout_speedSurface.removeAllViews();
				}
				// Any exception thrown while building or adding the view is swallowed, so the
				// chart area simply stays as it is.
				try {
					linearLayout_speedSurface.addView(new SpeedSurfaceView(
							getActivity(), null, list_result));
				} catch (Exception e) {
				}
				break;
			case HandlerInteger.USER_NOTEXISTS:
				// A reply can arrive after the fragment has been detached; getResources would then
				// throw, so the toast and the clearing are skipped.
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.toast_nouser),
							Toast.LENGTH_SHORT).show();
					linearLayout_speedSurface.removeAllViews();
				}
				break;
			case 3:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.nothing),
							Toast.LENGTH_SHORT).show();
					linearLayout_speedSurface.removeAllViews();
				}
				break;
			case 2:
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.net_network_reposenine),
							Toast.LENGTH_SHORT).show();
					linearLayout_speedSurface.removeAllViews();
				}
				break;
			case HandlerInteger.TIMEOUT:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.net_noresponse),
							Toast.LENGTH_SHORT).show();
					linearLayout_speedSurface.removeAllViews();
				}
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
			// The dialog is shown before the blocking post, and every path below sends
			// DIALOG_DISMISS, so it never stays open.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte data[] = HttpClientHelper.doPostSubmit(
						"https://data.example:5566", getNetInfo());
				if (data != null) {
					Message msg = new Message();
					// Starts as "nothing": a JSON reply with an unrecognised RESULT code keeps
					// this value.
					msg.what = 3;
					String jsonString = new String(data);
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString,
							new String[] { "RESULT" }, null);
					if (map != null) {
						// Code "1000" parses the TIME and SPEED fields of each SPEEDDATA entry; a
						// null list falls back to code 3.
						if (map.get("RESULT").equals("1000")) {
							List<Map<String, Object>> speedList = JsonHelper
									.jsonStringToList(
											jsonString,
											new String[] { "TIME", "SPEED" },
											"SPEEDDATA");
							Log.i(TAG,
									"===speedList===" + speedList);
							if (speedList != null) {
								msg.obj = speedList;
								msg.what = HandlerInteger.SUCCESS;
							} else {
								msg.what = 3;
							}
						}
						// These checks run after the "1000" branch but cannot clash with it,
						// because RESULT holds only one value.
						if (map.get("RESULT").equals("1001")) {
							msg.what = HandlerInteger.USER_NOTEXISTS;
						}
						if (map.get("RESULT").equals("9999")) {
							msg.what = 2;
						}
					} else {
						msg.what = 3;
					}
					// DIALOG_DISMISS is queued before msg, so the dialog closes before the chart
					// or toast is handled.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
				} else {
					// A null body is reported as a timeout, the same way as the socket and JSON
					// failures below.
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
