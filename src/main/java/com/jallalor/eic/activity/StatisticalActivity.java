/*
 * Shows one user's driving statistics for a date range and lets the user share them: mileage, fuel
 * use, fuel cost, hard acceleration and deceleration counts, and per-100 rates derived from them.
 * onCreate picks the username and, if the network is up, starts MyThread. MyThread builds
 * parameters with getNetInfo, posts them, parses the JSON reply and sends codes to handler, which
 * runs on the UI thread. handler then fills the views through uiShowContent or clears them through
 * initNullView. map_result keeps the last successful result and decides whether sharing is
 * allowed, while showAlertDialog changes the range and reruns the request.
 */
package com.jallalor.eic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.dialog.ReminderDialog;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.ShareContent;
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

public class StatisticalActivity extends BaseActivity implements View.OnClickListener {
	private TextView textView_statistical_money;// 金额
	private TextView textView_statistical_oil;// 油耗
	private TextView textView_statistical_fastup;// 急加速
	private TextView textView_statistical_fastdown;// 急减速
	private TextView textView_statistical_hundred_fastup;// 百公里急加速
	private TextView textView_statistical_hundred_fastdown;// 百公里急减速
	private ImageView imageView_record_statistical_back;// 返回按钮
	private TextView textview_starttime;
	private TextView textView_endtime;
	private LinearLayout linear_statistical_starttime;// 开始时间
	private LinearLayout linear_statistical_endtime;// 结束时间
	private TextView tv_record_allmiles;//总里程
	/**
	 * Sent as the USER request parameter and embedded in the shared link.
	 */
	private String username;
	
	private ImageView imageView_sta_share;//分享按钮
	/**
	 * Null or empty until a SUCCESS message arrives, and reset to null by every failure code, so
	 * sharing never uses a result from an earlier failed query.
	 */
	private  Map<String,Object>  map_result;
	private static final String TAG="StatisticalActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_statistical);
		// When the activity is recreated, the bundle written by onSaveInstanceState wins over the
		// stored preference value.
		if(savedInstanceState!=null){
			username =  savedInstanceState.getString("username");
			}else{
			username= SharePreferenceUtils.getUsername(this);
			}
		initView();
		// Without a network the statistic fields keep their layout text, and map_result stays
		// null, so sharing shows the reminder.
		if(NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())){
			new MyThread().start();
		} else {
			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity queries for the same user.
		outState.putString("username", username);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {//在onCreate()方法之后
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the same key that onCreate already used when the bundle was non-null.
		username=savedInstanceState.getString("username");
	}
	/**
	 * initView
	 */
	public void initView() {

		textView_statistical_money = (TextView) findViewById(R.id.textView_statistical_money);
		textView_statistical_oil = (TextView) findViewById(R.id.textView_statistical_oil);
		textView_statistical_fastup = (TextView) findViewById(R.id.textView_statistical_fastup);
		textView_statistical_fastdown = (TextView) findViewById(R.id.textView_statistical_fastdown);
		textView_statistical_hundred_fastup = (TextView) findViewById(R.id.textView_statistical_hundred_fastup);
		textView_statistical_hundred_fastdown = (TextView) findViewById(R.id.textView_statistical_hundred_fastdown);		
		tv_record_allmiles=(TextView)findViewById(R.id.tv_record_allmiles);		
		textview_starttime = (TextView) findViewById(R.id.textview_starttime);
		textView_endtime = (TextView) findViewById(R.id.textView_endtime);	
		imageView_record_statistical_back = (ImageView) findViewById(R.id.imageView_record_statistical_back);
		// Clicks are taken on the share container; imageView_sta_share is only shown or hidden by
		// handler.
		findViewById(R.id.linear_record_sta_share).setOnClickListener(this);
		linear_statistical_starttime = (LinearLayout) findViewById(R.id.linear_statistical_starttime);
		linear_statistical_endtime = (LinearLayout) findViewById(R.id.linear_statistical_endtime);
		imageView_record_statistical_back.setOnClickListener(this);
		linear_statistical_starttime.setOnClickListener(this);
		linear_statistical_endtime.setOnClickListener(this);
		imageView_sta_share=(ImageView)findViewById(R.id.imageView_sta_share);
		// 初始化时间
		textview_starttime.setText(DateNow.TimeNow());
		textView_endtime.setText(DateNow.TimeNow());
	}
	public void uiShowContent(Map<String, Object> map_result){
		// Only an empty-string value shows "--"; any other value is shown through toString, for
		// example a mileage of 2169.5.
		if("".equals(map_result.get("TOTALMILEAGE"))){
			tv_record_allmiles.setText("--");
		}else{
		tv_record_allmiles.setText(map_result.get("TOTALMILEAGE").toString());//总里程
		Log.i(TAG, "===我是总里程，我执行了==="+tv_record_allmiles.getText());
		}
		if("".equals(map_result.get("TOTALFUELCONSUMPTION"))){			
			textView_statistical_oil.setText("--");//油耗
		}else{
			textView_statistical_oil.setText(map_result.get("TOTALFUELCONSUMPTION").toString());//油耗
		}
		if("".equals(map_result.get("TOTALFUELCOSTS"))){
			textView_statistical_money.setText("--");//花费金额
		}else{
		textView_statistical_money.setText(map_result.get("TOTALFUELCOSTS").toString());
		}
		// Only the count fields are inside the try; a parse exception ends the remaining updates
		// in this block without a message.
		try {
		if("".equals(map_result.get("HARDACCELERATIONTIMES"))){
			textView_statistical_fastup.setText("--");//急加速
		}else{
			textView_statistical_fastup.setText(map_result.get("HARDACCELERATIONTIMES").toString());
		}
		if("".equals(map_result.get("RAPIDDECELERATIONTIMES"))){
			textView_statistical_fastdown.setText("--");
		}else{
			textView_statistical_fastdown.setText(map_result.get("RAPIDDECELERATIONTIMES").toString());
		}
		
		// The per-100 value is ceil(count / mileage * 100). For 11 hard accelerations over 2169.5
		// this is 0.507, shown as 1. Zero mileage shows "0" so there is no division by zero. The
		// count goes through Integer.parseInt, so it must be integer text.
		if("".equals(map_result.get("HARDACCELERATIONTIMES"))){
			textView_statistical_hundred_fastup.setText("--");//百公里急加速
		}else{
			if(Double.parseDouble(map_result.get("TOTALMILEAGE").toString())==0){
				textView_statistical_hundred_fastup.setText("0");
			}else{
				textView_statistical_hundred_fastup.setText((int) Math.ceil(Integer.parseInt(map_result.get("HARDACCELERATIONTIMES").toString())/Double.parseDouble(map_result.get("TOTALMILEAGE").toString())*100)+"");
			}
			
		}
		// For example, 90 decelerations over 2169.5 give 4.148, which rounds up to 5.
		if("".equals(map_result.get("RAPIDDECELERATIONTIMES"))){
			textView_statistical_hundred_fastdown.setText("--");//百公里急减速：RAPIDDECELERATIONTIMES/TOTALMILEAGE*100，向上取整
		}else{
			if(Double.parseDouble(map_result.get("TOTALMILEAGE").toString())==0){
				textView_statistical_hundred_fastdown.setText("0");
			}else{
			textView_statistical_hundred_fastdown.setText((int) Math.ceil(Integer.parseInt(map_result.get("RAPIDDECELERATIONTIMES").toString())/Double.parseDouble(map_result.get("TOTALMILEAGE").toString())*100)+"");
			}
			
		}
		} catch (Exception e) {
			
		}

	}
	/**
	 * Used by every failure code, so no earlier result stays on screen next to the error toast.
	 */
	public void  initNullView(){
		textView_statistical_money.setText("--");//花费金额
		textView_statistical_oil.setText("--");//油耗
		textView_statistical_fastup.setText("--");//急加速
		textView_statistical_fastdown.setText("--");
		textView_statistical_hundred_fastup.setText("--");//百公里急加速
		textView_statistical_hundred_fastdown.setText("--");//百公里急减速
		tv_record_allmiles.setText("--");//总里程
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_record_statistical_back:
			finish();
			break;
		case R.id.linear_record_sta_share:
			// Sharing needs a non-empty result from the last successful request; otherwise the
			// share_str_s reminder dialog appears.
			if(map_result == null || map_result.size() == 0){
				new ReminderDialog(this, this.getResources().getString(R.string.share_str_s)).creatDialog();
			}else{
			// The link is built from the service name, the username and the displayed range with
			// the same Config suffixes that getNetInfo sends, so it reflects the query on screen.
			// The message text comes from setShareStrContent.
			ShareContent.setShareContent(this,
					DateNow.stringToShare("https://server.example:8080/4s_web/statistics.jsp",
							DateNow.stringToAscallString(DateNow.stringToStrString(Service.SERVICE_STATISTICAL, username,
									textview_starttime.getText().toString() + Config.STARTTIME,
									textView_endtime.getText().toString() + Config.ENDTIME))),
					getResources().getString(R.string.share_content_str), setShareStrContent(map_result), Config.SHAREOTHER);
			}

			break;
			
		// Both date rows open the same dialog, which edits both ends at once.
		case R.id.linear_statistical_starttime:
			showAlertDialog();
			break;
		case R.id.linear_statistical_endtime:
			showAlertDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Joins the fuel consumption and cost values from the result map with localized labels and
	 * units into one line of share text.
	 */
	public String setShareStrContent(Map<String, Object> map){
	
		return getResources().getString(R.string.share_who1)+" "+map.get("TOTALFUELCONSUMPTION")+
				getResources().getString(R.string.unit_l)+","+getResources().getString(R.string.replay_oilprice)+
				map.get("TOTALFUELCOSTS")+getResources().getString(R.string.unit_money);
	}
	/**
	 * The dialog opens with the current range. The date pickers write only into the dialog's own
	 * views, so the screen range changes only on confirm, and cancel discards the edits.
	 */
	public void showAlertDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(StatisticalActivity.this);
		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(StatisticalActivity.this);
		View dialogView = inflater.inflate(R.layout.alertdialog_datechoose, null);
		
		final TextView textView_dialog_starttime = (TextView) dialogView.findViewById(R.id.textView_dialog_starttime);
		final TextView textView_dialog_endtime = (TextView) dialogView.findViewById(R.id.textView_dialog_endtime);
		
		builder.setView(dialogView);

		textView_dialog_starttime.setText(textview_starttime.getText().toString());
		textView_dialog_endtime.setText(textView_endtime.getText().toString());

		textView_dialog_starttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DateNow.setDatePickDialog(textView_dialog_starttime, StatisticalActivity.this);
			}
		});

		textView_dialog_endtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DateNow.setDatePickDialog(textView_dialog_endtime, StatisticalActivity.this);
			}
		});


		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The screen fields are set first because getNetInfo reads the screen fields, not
				// the dialog's views.
				textview_starttime.setText("" + textView_dialog_starttime.getText());
				textView_endtime.setText("" + textView_dialog_endtime.getText());

				try {
					// A null result means the start is later than the end, which shows
					// toast_date_choose_result instead of querying.
					if (getNetInfo() != null) {

						// The range is queried only when DateNow.getTwoTimeLone returns less than
						// 90; otherwise a reminder dialog appears, but the screen keeps the newly
						// chosen dates.
						if (DateNow.getTwoTimeLone(textView_dialog_starttime, textView_dialog_endtime) < 90) {

							if(NetWorkWhetherConnect.isNetworkAvailable(StatisticalActivity.this)){
								getNetInfo();
								new MyThread().start();
							} else {
								Toast.makeText(StatisticalActivity.this,StatisticalActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
							}
						} else {
							new ReminderDialog(StatisticalActivity.this, getResources().getString(R.string.toast_record_date4)).creatDialog();
						}

					} else {
						Toast.makeText(StatisticalActivity.this, StatisticalActivity.this.getResources().getString(R.string.toast_date_choose_result), Toast.LENGTH_SHORT).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Created with the activity on the UI thread, so its messages are handled there. Codes 5 and 6
	 * show and hide the progress dialog around each request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				// The share icon is visible only for a non-empty result.
				map_result=(Map<String, Object>)msg.obj;
				if(map_result==null||map_result.size()==0){
					imageView_sta_share.setVisibility(View.GONE);
				}else{
					imageView_sta_share.setVisibility(View.VISIBLE);
				}
				
				uiShowContent(map_result);
			
				break;
			// Every failure code follows the same pattern: hide the share icon, show a toast,
			// clear map_result and reset the fields.
			case HandlerInteger.USER_NOTEXISTS:
				imageView_sta_share.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), StatisticalActivity.this.getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
				map_result=null;
			//记录里面的数据为空
				initNullView();
				break;	
			// Code 2 covers server code 9999, any unknown RESULT and a reply that parses to a null
			// map, because MyThread presets msg.what to 2.
			case 2:
				imageView_sta_share.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), StatisticalActivity.this.getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
				map_result=null;
				//记录里面的数据为空
				initNullView();
				break;
			// Sent when the post returns no data or when MyThread catches any of its exceptions.
			case HandlerInteger.TIMEOUT:
				imageView_sta_share.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), StatisticalActivity.this.getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				map_result=null;
				//记录里面的数据为空
				initNullView();
				break;
			case 4:
				imageView_sta_share.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),StatisticalActivity.this.getResources().getString(R.string.nothing), Toast.LENGTH_SHORT).show();
				map_result=null;
				//记录里面的数据为空
				initNullView();
				break;
			case 5:
				// Code 5 is the first message each MyThread sends.
				CustomProgress.show(StatisticalActivity.this, "", true, false, null);
				break;
			case 6:
				CustomProgress.dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取网络请求参数
	 * 
	 * @return List<NameValuePair>，开始时间晚于结束时间时为null
	 * @throws java.text.ParseException 
	 * @throws ParseException 
	 */
	public List<NameValuePair> getNetInfo() throws ParseException, java.text.ParseException {
		// Empty date fields are filled with DateNow.TimeNow before the order check. STARTTIME and
		// ENDTIME append the Config suffixes to the displayed date text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if ("".equals(textview_starttime.getText().toString())) {
			textview_starttime.setText(DateNow.TimeNow());
		}
		if ("".equals(textView_endtime.getText().toString())) {
			textView_endtime.setText(DateNow.TimeNow());
		}
		
		// The parameters are built only when the difference is at least 0; equal dates, as set at
		// start-up, pass.
		if (DateNow.getTwoTimeLone(textview_starttime,textView_endtime) >= 0) {
			
			params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_STATISTICAL));
			params.add(new BasicNameValuePair("USER", username));
			params.add(new BasicNameValuePair("STARTTIME", textview_starttime.getText() + Config.STARTTIME));
			params.add(new BasicNameValuePair("ENDTIME", textView_endtime.getText() + Config.ENDTIME));
			
		} else {
			params = null;
		}

		return params;
	}
	


	/**
	 * Each instance makes one request off the UI thread, and every path sends 5 first and 6 before
	 * its result message.
	 */
	class MyThread extends Thread implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(5);
			
			try {
				byte[] data = HttpClientHelper.doPostSubmit("https://server.example:5566", getNetInfo());
				if (data != null) {
					Message msg = new Message();
					// The preset of 2 stays when the reply cannot be parsed into a map or its
					// RESULT matches none of the codes below.
					msg.what = 2;
					String jsonString = new String(data);
					// This first parse reads only RESULT; the statistic fields are parsed a second
					// time only for code 1000.
					Map<String, Object> map=JsonHelper.jsonStringToMap(jsonString, new String[] { "RESULT" },null);
					
					if(map!=null){
						// Maps the server RESULT to handler codes: 1000 to 0 with the parsed
						// fields, 1001 to 1, 9999 to 2 and 1304 to 4; any other code stays 2.
						if(map.get("RESULT").equals("1000")){
							//请求成功，解析出JSONString里面的数据
							//{"TOTALMILEAGE":2169.5,"TOTALFUELCONSUMPTION":289.10501,"RESULT":1000,"TOTALFUELCOSTS":1408.03
							//"HARDACCELERATIONTIMES":11,"RAPIDDECELERATIONTIMES":90}	
							msg.obj=JsonHelper.jsonStringToMap(jsonString, new String[] { "TOTALMILEAGE",
									"TOTALFUELCONSUMPTION", "TOTALFUELCOSTS" ,"HARDACCELERATIONTIMES","RAPIDDECELERATIONTIMES"},null);
							msg.what=HandlerInteger.SUCCESS;
						} 
						if(map.get("RESULT").equals("1001")){
							msg.what=HandlerInteger.USER_NOTEXISTS;
						}
						if(map.get("RESULT").equals("9999")){
							msg.what=2;
						}if(map.get("RESULT").equals("1304")){
							msg.what=4;//没有数据返回的情况
						}
					}
					// The progress dialog is dismissed before the result message, so it is gone by
					// the time the toast or new values appear.
					handler.sendEmptyMessage(6);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(6);
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT); //连接异常的情况
				}

			} catch (SocketException e) {
				// All four exception types are handled the same way: close the progress dialog and
				// report TIMEOUT.
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (ParseException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}

	}

}
