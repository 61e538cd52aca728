/*
 * Shows a user's mileage as a bar chart by day, month or year around a chosen date. Tapping a
 * period button, or confirming a date in the picker, sets type and calls startThread. startThread
 * builds the POST parameters from username, the date text and type on the UI thread, then starts
 * MyThread. MyThread posts a show-progress message, fetches and parses the JSON reply, then posts
 * a dismiss message followed by one result message to handler. handler either draws the chart into
 * linearView or shows a toast, and keeps list_result and data so the share button can use them.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.CarConditionRecordActivity;
import com.jallalor.eic.activity.StatisticalActivity;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.ShareContent;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.BarChart;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * @className: AllMilesFragment
 * @description: 里程
 */
public class AllMilesFragment extends Fragment implements View.OnClickListener{
	
	private static final String TAG="AllMilesFragment";
	private ImageView imageView_record_allmiles_back;//返回
    private ImageView imageView_record_allmiles_day;//day
    private ImageView imageView_record_allmiles_month;//month
    private ImageView imageView_record_allmiles_year;//year
    private ImageView imageView_record_allmiles_statistical;//统计
    private ImageView imageView_allmiles_share;//右边分享
    
    private TextView textView_routemanager_record_date;//时间
	
    /**
     * Rows of the last successful load, each holding KM, DATE and OIL, in the order returned by
     * DateNow.getUpList.
     */
    List<Map<String, Object>> list_result;//方便分享扑捉
    
    private String username;//用户名
	
    private LinearLayout linearView;//用于存放柱状图  
    
    /**
     * Stays 0 only until the first period button or date confirmation, so the first chart is
     * appended to an empty layout and every later chart replaces the old one.
     */
    private int replaceChart = 0;//判断数据适配器是否重复添加
    
    /**
     * Read by the date dialog to re-query with the current period, and sent as the TYPE parameter.
     */
    String type = "0";//0：日 1：月  2：年 统计
    
	/**
	 * KM values of the last successful load, used for the Y-axis maximum, the bar renderer and the
	 * share text.
	 */
	float[] data;//柱状图数据
	
	/**
	 * Passed to both GetDataset and getRenderer so the dataset and its renderer are built with the
	 * same series count.
	 */
	final int SERIERS_NUM = 2;
	
	
	public AllMilesFragment() {
		super();
	}
	
	
	
	/**
	 * 
	 * @methodsName: BarChartColor
	 * @description: 获取柱状图颜色（只判断第一个值）
	 * @param @param data
	 * @param @return
	 * @return int[]
	 * @throws
	 */
	public int[] BarChartColor(float[] data) {
		// Returns a single color chosen from data[0] alone. A one-element array gets the min
		// color. Otherwise data[0] gets the max color if it equals the maximum, the min color if
		// it equals the minimum, else the normal color. For example, {5, 9, 2} gives normal and
		// {9, 5} gives max; an empty array skips both branches and returns null.
		int[] colored = null;
		//只有一个
		if (data.length == 1) {
			colored = new int[] { getResources().getColor(R.color.bar_min_color) };
			return colored;
		} else {
			int i = 0;
			if (i < data.length) {

				if (data[i] == DateNow.getMaxValue(data)|| data[i] == DateNow.getMinValue(data)) {
					if (data[i] == DateNow.getMaxValue(data)) {
						colored = new int[] { getResources().getColor(R.color.bar_max_color) };// 最大值
					} else {// 最小值
						colored = new int[] { getResources().getColor(R.color.bar_min_color) };
					}

				} else {
					colored = new int[] { getResources().getColor(R.color.bar_normal_color)};// 普通值
				}
			}
		}
		return colored;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_record_allmiles, container, false);
		initView(view);
		
		// Prefer the name saved across recreation; fall back to the stored preference on a fresh
		// start.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		
		// The first load is always the day view, matching the button states set in initView.
		if(isAdded()){
			type = "0";
			startThread(type);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView before the first request, so a recreated fragment queries the
		// same user.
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
	
	public void initView(View view){
		imageView_record_allmiles_back=(ImageView) view.findViewById(R.id.imageView_record_allmiles_back);
		imageView_record_allmiles_day=(ImageView) view.findViewById(R.id.imageView_record_allmiles_day);
		imageView_record_allmiles_month=(ImageView)view.findViewById(R.id.imageView_record_allmiles_month);
		imageView_record_allmiles_statistical=(ImageView)view.findViewById(R.id.imageView_record_allmiles_statistical);
		imageView_record_allmiles_year=(ImageView)view.findViewById(R.id.imageView_record_allmiles_year);
		imageView_allmiles_share = (ImageView)view.findViewById(R.id.imageView_allmiles_share);
		
		textView_routemanager_record_date = (TextView) view.findViewById(R.id.textView_routemanager_record_date);
		
		
		// showDialog splits this text on "-" into year, month and day, so it must stay in that
		// three-part form.
		textView_routemanager_record_date.setText(DateNow.TimeNow());
		
		linearView = (LinearLayout) view.findViewById(R.id.chart_show);
		
		imageView_record_allmiles_back.setOnClickListener(this);
		imageView_record_allmiles_day.setOnClickListener(this);
		imageView_record_allmiles_month.setOnClickListener(this);
		imageView_record_allmiles_statistical.setOnClickListener(this);
		imageView_record_allmiles_year.setOnClickListener(this);
		imageView_allmiles_share.setOnClickListener(this);
		view.findViewById(R.id.linear_allmiles_date).setOnClickListener(this);
		
		// The disabled button marks the active period; this trio matches the initial type "0".
		imageView_record_allmiles_day.setEnabled(false);
		imageView_record_allmiles_month.setEnabled(true);
		imageView_record_allmiles_year.setEnabled(true);
	}
	
	/**
	 * 开启线程
	 */
	public void startThread(String typeString){
		// getNetInfo runs here on the UI thread, so the date TextView is read before the worker
		// thread starts.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread(getNetInfo(typeString)).start();
		} else {
			if (isAdded()) {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			// Without a fresh result there is nothing to share, so the share icon is hidden.
			imageView_allmiles_share.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * @methodsName: getNetInfo
	 * @description:[组建网络数据传递相关参数]
	 * @param @return
	 * @return List<NameValuePair>
	 * @throws
	 */
	public List<NameValuePair> getNetInfo(String type){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Order matters: MyThread reads TYPE back by index 3, so SERVICE, USER and DATE must stay
		// the first three entries.
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_ALLMILES));
		params.add(new BasicNameValuePair("USER", username));
		// Refills an empty date with today so DATE is never sent blank.
		if("".equals(textView_routemanager_record_date.getText())){
		    textView_routemanager_record_date.setText(DateNow.TimeNow());
		}
		params.add(new BasicNameValuePair("DATE", textView_routemanager_record_date.getText().toString()));
		params.add(new BasicNameValuePair("TYPE", type));
		Log.i(TAG, "======params="+params.toString());
		return params;
	}
	
	/**
	 * @methodsName: showDialog
	 * @description:[弹出日期选择框，确定后按所选日期重新加载数据]
	 * @param @param textView
	 * @param @param context
	 * @return void
	 * @throws
	 */
	@SuppressLint("NewApi")
	public void showDialog(final TextView textView , Context context){
		 
		LayoutInflater li = LayoutInflater.from(context);
		View pickerView = li.inflate(R.layout.main, null);
		final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.datepicker);
		// Parses year, month and day from the label; the month is decremented because DatePicker
		// months run from 0 to 11.
		datePicker.init(Integer.parseInt(textView.getText().toString().split("-")[0]),
				Integer.parseInt(textView.getText().toString().split("-")[1])-1, 
				Integer.parseInt(textView.getText().toString().split("-")[2]), new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						// Any pick on or after today snaps back to today, so future dates can't be
						// chosen; picking today re-inits to the same date.
						if(isDateAfter(view)){
							view.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 
									Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
						}
					}
					
					//所选日期是否不早于今天
		            @SuppressLint("SimpleDateFormat")
					private boolean isDateAfter(DatePicker picker){
		            	boolean after = false;
		            	
		            	// Today is formatted and re-parsed to drop the time of day, so the
		            	// comparison is per day. Picking tomorrow gives a positive difference and
		            	// triggers the reset.
		            	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		            	String today = simpleDateFormat.format(new Date());
		            	try {
							Date todayDate = simpleDateFormat.parse(today);
							
		            		String pickTimeString = new StringBuilder().append(picker.getYear())
									.append("-").append((picker.getMonth() + 1)).append("-")
									.append(picker.getDayOfMonth()).toString();
		            		Date pickDate = simpleDateFormat.parse(pickTimeString);
		            		
							if(pickDate.getTime()-todayDate.getTime() >= 0){// pick>=today true生效
								after = true;
							}
							
						} catch (ParseException e) {
							// On a parse failure the method returns false, and the pick is left as
							// it is.
							e.printStackTrace();
						}
		            	
		            	return after;
		            }
		});
		
		try {
			//API 14 起隐藏日历视图
			if(DateNow.versionApi() >=14){
				// Hides the calendar next to the spinners; any failure here is ignored and the
				// picker is shown as is.
				datePicker.setCalendarViewShown(false);
			}
		} catch (Exception e) {
		}
		
		Dialog dialog = new AlertDialog.Builder(context).setView(pickerView)
						.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Written without zero padding (month 3 becomes "3").
								// SimpleDateFormat parsing and the split in showDialog both accept
								// this form.
								textView.setText(new StringBuilder().append(datePicker.getYear())
										.append("-").append((datePicker.getMonth() + 1)).append("-")
										.append(datePicker.getDayOfMonth()).toString());
								
								// Re-syncs the buttons to the current period. Only the day case
								// sets replaceChart, because the month and year buttons already
								// left it nonzero.
								if(type.equals("0")){
									replaceChart = 1;
									imageView_record_allmiles_day.setEnabled(false);
									imageView_record_allmiles_month.setEnabled(true);
									imageView_record_allmiles_year.setEnabled(true);
								}else if(type.equals("1")){
									imageView_record_allmiles_day.setEnabled(true);
									imageView_record_allmiles_month.setEnabled(false);
									imageView_record_allmiles_year.setEnabled(true);
								}else{
									imageView_record_allmiles_day.setEnabled(true);
									imageView_record_allmiles_month.setEnabled(true);
									imageView_record_allmiles_year.setEnabled(false);
								}
								// Re-queries with the new date and the unchanged period.
								startThread(type);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_record_allmiles_back:
	    	// Opens the record screen and closes the host activity, so back does not return here.
	    	startActivity(new Intent(getActivity(),CarConditionRecordActivity.class));
			getActivity().finish();
			break;
		case R.id.imageView_record_allmiles_statistical:
			startActivity(new Intent(getActivity(),StatisticalActivity.class));
			break;
		case R.id.imageView_allmiles_share://分享
				// Builds the share from the current date label, type and the data array of the
				// last successful load. The icon is hidden after every failed load, so a visible
				// icon goes with a drawn chart.
				if(isAdded()){
					ShareContent.setShareContent(getActivity(), DateNow.stringToShare("https://records.example:8080/4s_web/histogram.jsp", 
					DateNow.stringToAscallString(DateNow.stringToBarString(Service.SERVICE_ALLMILES_KM, username,
					textView_routemanager_record_date.getText()
					.toString(), type))), 
					getActivity().getResources().getString(R.string.share_content_allmiles),
					DateNow.setShareBarContent(
							getActivity(),getActivity().getString(R.string.share_min2), 
							getActivity().getString(R.string.share_max2), 
							getActivity().getString(R.string.share_who2), 
							getActivity().getString(R.string.unit_gongli), data),
							Config.SHAREOTHER);
				}
			break;
		case R.id.imageView_record_allmiles_day:
			imageView_record_allmiles_day.setEnabled(false);
			imageView_record_allmiles_month.setEnabled(true);
			imageView_record_allmiles_year.setEnabled(true);
			// Each period button disables itself, sets type, marks the chart for replacement and
			// reloads.
			type = "0";
			replaceChart = 3;
			startThread(type);
			break;
		case R.id.imageView_record_allmiles_month:
			imageView_record_allmiles_day.setEnabled(true);
			imageView_record_allmiles_month.setEnabled(false);
			imageView_record_allmiles_year.setEnabled(true);
			
			type = "1";
			replaceChart = 1;
			startThread(type);
			break;
		case R.id.imageView_record_allmiles_year:
			imageView_record_allmiles_day.setEnabled(true);
			imageView_record_allmiles_month.setEnabled(true);
			imageView_record_allmiles_year.setEnabled(false);
			type = "2";
			replaceChart = 2;
			startThread(type);
			break;
		case R.id.linear_allmiles_date:
			// The date row opens the picker bound to the date label; confirming it triggers the
			// reload.
			showDialog(textView_routemanager_record_date, getActivity());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络线程类 ： 负责加载网络数据
	 */
	class MyThread extends Thread implements Runnable {
		private List<NameValuePair> paramsList;
		
		private MyThread(List<NameValuePair> params) {
			this.paramsList = params;
		}

		@Override
		public void run() {
			// Sent before the request so the progress dialog shows on the handler thread while
			// this thread blocks on the POST.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte[] response = HttpClientHelper.doPostSubmit(
						"https://records.example:5566", paramsList);
				if(response != null){
					Message msg = new Message();
					// 3 is the default, so empty data, a missing body and any RESULT other than
					// 1000, 1001 or 9999 all end as the no-data case.
					msg.what = 3;
					// The request's own TYPE travels with the message, so labels match the request
					// even if type changes before the reply arrives.
					msg.arg1 = Integer.parseInt(paramsList.get(3).getValue());// 请求时的TYPE
					String jsonString = new String(response);
					String keys[] = { "RESULT", "COUNT" };
					// Only RESULT and COUNT are read here; the rows under DATA are parsed only
					// after a RESULT of 1000 with a nonzero COUNT.
					Map<String, Object> headResult = JsonHelper.jsonStringToMap(jsonString, keys, null);
					if (headResult != null) {
						if (headResult.get("RESULT").equals("1000")) {
							if (!headResult.get("COUNT").equals("0")){
								List<Map<String, Object>> lists = JsonHelper.jsonStringToList(jsonString, new String[] { "KM", "DATE","OIL" }, "DATA");
								if (lists != null) {
									if (lists.size() != 0) {
										// The rows pass through DateNow.getUpList keyed on DATE
										// before being handed to the UI thread.
										lists = DateNow.getUpList(lists, "DATE");
										msg.obj = lists;
										msg.what = HandlerInteger.SUCCESS;
									} else {
										msg.what = 3;
									}
								} else {
									msg.what = 3;
								}
							} else {
								msg.what = 3;
							}
						}
						if (headResult.get("RESULT").equals("1001")) {
							msg.what = HandlerInteger.USER_NOTEXISTS;
						}
						if (headResult.get("RESULT").equals("9999")) {
							msg.what = 2;
						}
					}else{
						msg.what = 3;
					}
 
					// Dismiss is queued before the result, and the Handler handles messages in
					// order, so the progress dialog closes before the chart or toast appears.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					// A null body is reported the same way as a socket or JSON failure.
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
	
	/**
	 * 消息处理器
	 */
	private Handler handler=new Handler(){
		// The Handler is created with the fragment, so it runs on the creating thread's Looper,
		// and MyThread's messages are handled where views may be changed.
		@Override
		public void handleMessage(Message msg) {
			double[] numBar;
			String[] barLabels;
			GraphicalView chartView;
			switch (msg.what) {
			case HandlerInteger.DIALOG_SHOW://显示加载框
				CustomProgress.show(getActivity(), "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS://关闭加载框
				CustomProgress.dismissDialog();
				break;
			case HandlerInteger.SUCCESS://图形加载
				list_result = (List<Map<String, Object>>)msg.obj;
				if(list_result == null && list_result.size() ==0){
					imageView_allmiles_share.setVisibility(View.INVISIBLE);
				}else{
					imageView_allmiles_share.setVisibility(View.VISIBLE);
				}
				// Used as the series title passed to GetDataset.
				String SERIERS_NAME = "里程(Km)";
				//名称
				barLabels = new String[list_result.size()];
				//值
				numBar = new double[list_result.size()];
				data = new float[(list_result.size())];
				// For the day view, DATE loses its first five characters ("yyyy-MM-dd" becomes
				// "MM-dd"); month and year views keep the whole string.
				for (int i = 0;i < list_result.size() ; i++) {
					if(msg.arg1 == 0){
						barLabels[i] = list_result.get(i).get("DATE").toString().substring(5);
					}else{
						barLabels[i] = list_result.get(i).get("DATE").toString();
					}
					// KM is parsed twice: as double for the chart dataset, and as float into data
					// for the axis maximum, renderer and share text.
					numBar[i] = Double.parseDouble(list_result.get(i).get("KM").toString());
					data[i] = Float.parseFloat(list_result.get(i).get("KM").toString());
				}
				try {
					if(isAdded()){
						int[] RENDERER_COLOR =new int[]{
								getResources().getColor(R.color.bar_max_color),
								getResources().getColor(R.color.bar_min_color),
								getResources().getColor(R.color.bar_normal_color)};
						//Y轴最大值为数据最大值再加十分之一
						BarChart bar = new BarChart("", "", list_result.size(), Math.round(DateNow.getMaxValue(data))+Math.round(DateNow.getMaxValue(data))/10, getActivity(), list_result.size());
						chartView = ChartFactory.getBarChartView(getActivity(), 
						bar.GetDataset(SERIERS_NUM, SERIERS_NAME, numBar),
						bar.getRenderer(SERIERS_NUM, RENDERER_COLOR, barLabels, data),
						org.achartengine.chart.BarChart.Type.STACKED);
						// The old chart is removed before the new one is added, except on the very
						// first draw.
						if(replaceChart != 0){
							linearView.removeAllViews();
						}
						linearView.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					} catch (Exception e) {
				}
				break;
			// The no-data case hides sharing and clears any earlier chart, so no stale bars stay
			// on screen.
			case 3://无数据
				imageView_allmiles_share.setVisibility(View.INVISIBLE);
				
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.nothing), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
				break;
			// Sent for RESULT 1001; clears the chart like every other failure.
			case HandlerInteger.USER_NOTEXISTS://用户名为空或不存在
				imageView_allmiles_share.setVisibility(View.INVISIBLE);
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
				break;
			// Sent for RESULT 9999.
			case 2://服务器返回9999
				imageView_allmiles_share.setVisibility(View.INVISIBLE);
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
				break;
			// Covers a null body and caught socket or JSON exceptions from MyThread.
			case HandlerInteger.TIMEOUT://网络无响应
				imageView_allmiles_share.setVisibility(View.INVISIBLE);
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
				break;
			default:
				break;
			}
		}
	};
}
