/*
 * Fetches a user's fuel records for a chosen date at day, month or year granularity and draws the
 * OIL values as a bar chart that can be shared. onCreateView and each button or date change call
 * startThread, which builds the request in getNetInfo(String) and runs it on a MyThread. The
 * thread posts status and result messages to handler, which draws or clears the chart in
 * linearView on the handler's thread. The fields type, replaceChart and data are shared across
 * these steps: type sets the request and the bar labels, replaceChart decides whether the old
 * chart is removed, and data feeds the share text.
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
 * Acts as the click listener for every button and the date row, so all user actions are routed
 * through onClick.
 */
public class AllFuelFragment extends Fragment implements View.OnClickListener {

	private ImageView imageView_record_allfuel_back, imageView_record_allfuel_day, imageView_record_allfuel_month,imageView_record_allfuel_year;
	private TextView textView_routemanager_record_date;

	/**
	 * Holds the rows of the last successful reply after they are reordered by DATE; it is replaced
	 * on each success.
	 */
	private List<Map<String, Object>> list_result;

	/**
	 * Created empty in onCreateView. Only the no-argument getNetInfo appends to it, so each call
	 * of that method adds three more pairs to the same list.
	 */
	private List<NameValuePair> params;


	private ImageView imageView_record_allfuel_statictical;
	private static final String TAG = "AllFuelFragment";

	private LinearLayout linearView;
	/**
	 * OIL values of the chart on screen, in the same order as its bars. The share action reads
	 * this array, so it reflects the last successful load.
	 */
	float [] data;

	/**
	 * Stays 0 until the user picks a view or a date; any nonzero value makes the handler clear
	 * linearView before adding a new chart.
	 */
	private int replaceChart = 0 ;

	/**
	 * View type sent as TYPE: "0" is day, "1" is month, "2" is year. A reply's bar labels are cut
	 * by the type it was requested with.
	 */
	String type="0";

	private String username;


	/**
	 * One data series, passed both to the dataset and to the renderer, so RENDERER_COLOR needs
	 * exactly one color.
	 */
	final int SERIERS_NUM = 1;


	private ImageView imageView_allfuel_share;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freagment_record_allfuel, container, false);
		initView(view);
		// A restored state gives back the saved username; a fresh start reads it from shared
		// preferences.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername( getActivity());
		}
		// The first request always uses type "0", which matches initView leaving only the day
		// button disabled.
		if (isAdded())
		{
			params = new ArrayList<NameValuePair>();
			startThread(type);	
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the name lets a recreated fragment skip the preference lookup.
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



	public void getNetInfo() {
		Intent intent = getActivity().getIntent();
		// Reads the user from the host activity's intent extras, not from the username field. If
		// the intent has no extras, getExtras returns null and this line throws.
		String userName = intent.getExtras().getString("username");
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_ALLMILES));
		params.add(new BasicNameValuePair("USER", userName));
		params.add(new BasicNameValuePair("DATE", textView_routemanager_record_date.getText().toString()));
		Log.i(TAG, "==pAARAMS=====" + params);
	}

	public void initView(View view) {

		imageView_record_allfuel_back = (ImageView) view.findViewById(R.id.imageView_record_allfuel_back);
		imageView_record_allfuel_day = (ImageView) view.findViewById(R.id.imageView_record_allfuel_day);
		imageView_record_allfuel_month = (ImageView) view.findViewById(R.id.imageView_record_allfuel_month);
		imageView_record_allfuel_year = (ImageView) view.findViewById(R.id.imageView_record_allfuel_year);
		imageView_record_allfuel_statictical =(ImageView) view.findViewById(R.id.imageView_record_allfuel_statictical);
		imageView_allfuel_share =(ImageView) view.findViewById(R.id.imageView_allfuel_share);
		textView_routemanager_record_date = (TextView) view.findViewById(R.id.textView_routemanager_record_date);
		// Starts the date label at DateNow.TimeNow(); the date dialog later splits this text on
		// "-" into year, month and day, so it must keep that order.
		textView_routemanager_record_date .setText(DateNow.TimeNow());
		linearView=(LinearLayout) view.findViewById(R.id.chart_show);
		view.findViewById(R.id.linear_allfuel_date).setOnClickListener(this);
		imageView_record_allfuel_back.setOnClickListener(this);
		imageView_record_allfuel_day.setOnClickListener(this);
		imageView_record_allfuel_month.setOnClickListener(this);
		imageView_record_allfuel_year.setOnClickListener(this);	
		imageView_record_allfuel_statictical.setOnClickListener(this);
		imageView_allfuel_share.setOnClickListener(this);
		// Day starts disabled to mark it as the active view, matching the default type "0".
		imageView_record_allfuel_day.setEnabled(false);
		imageView_record_allfuel_month.setEnabled(true);
		imageView_record_allfuel_year.setEnabled(true);
	}


	public void startThread(String typeString) {
		// Without a network no thread starts; the old chart stays and only the share button is
		// hidden.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity()) == true) {
			new MyThread(getNetInfo(typeString)).start();
		}else {
			Toast.makeText(getActivity(),getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
			imageView_allfuel_share.setVisibility(View.INVISIBLE);
		}
	}
	
	

		/**
		 * Builds a fresh local list, which shadows the params field. The order SERVICE, USER,
		 * DATE, TYPE matters, because MyThread reads TYPE back from index 3.
		 */
		public List<NameValuePair> getNetInfo(String type) {	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_ALLMILES));
			params.add(new BasicNameValuePair("USER", username));
			// Refills an empty date label with the current date, so DATE is never sent empty.
			if ("".equals(textView_routemanager_record_date.getText().toString())) {
				textView_routemanager_record_date.setText(DateNow.TimeNow());
			}
			params.add(new BasicNameValuePair("DATE", textView_routemanager_record_date.getText().toString()));
			params.add(new BasicNameValuePair("TYPE", type));
			return params;
		}

		
	@SuppressLint("NewApi")
	public void showDialog(final TextView textView,Context context) {   
		  
	    LayoutInflater inflater = LayoutInflater.from(context);  
	           View pickerView = inflater.inflate(R.layout.main, null);  
	           final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.datepicker);  
	           // Seeds the picker from the label text. The month part has 1 subtracted because
	           // DatePicker months start at 0, so month "3" becomes index 2. Text without three
	           // numeric "-" parts throws here.
	           datePicker.init(Integer.parseInt(textView.getText().toString().split("-")[0]),Integer.parseInt(textView.getText().toString().split("-")[1])-1,
	        		   Integer.parseInt(textView.getText().toString().split("-")[2]), new DatePicker.OnDateChangedListener() {
	        	
	                   @Override
	                   public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                   // Any pick on or after today resets the picker to today, so future dates
	                   // can't be chosen. Picking today also resets it, to the same date.
	                   if (isDateAfter(view)) {
	                           view.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance()
	                                           .get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE), this);  
	                   }  
	                   }
	                    @SuppressLint("SimpleDateFormat")
	                private boolean isDateAfter(DatePicker picker) {
	                           boolean after = false;
	                           SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	                           String timeNowString = dateFormat.format(new Date());
	                           try {
	                   Date today = dateFormat.parse(timeNowString);
	                   String datePickerString = new StringBuilder()  
	                           .append(picker.getYear())  
	                           .append("-")  
	                           .append(picker.getMonth() + 1).append("-")  
	                           .append(picker.getDayOfMonth()).toString();  
	                   Date picked = dateFormat.parse(datePickerString);
	                   // A difference of zero counts as after, so today itself returns true.
	                   if (picked.getTime() - today.getTime() >= 0) {
	                           after = true;  
	                   }
	                       } catch (ParseException e) {
	                                   e.printStackTrace();
	                           }  
	                           return after;  
	                   }  
	                   });
	           
                       try {
                                   // Hides the calendar beside the spinners on API level 14 and
                                   // up; any exception from this call is ignored.
                                   if (DateNow.versionApi()>=14) {
                                           datePicker.setCalendarViewShown(false);
                                   }
                           } catch (Exception e) {
                           }
	           Dialog dialog =new AlertDialog.Builder(context).setView(pickerView)
	                           .setNeutralButton("确定", new DialogInterface.OnClickListener() {  
	                   
	                                   @Override
	                                   public void onClick(DialogInterface dialog, int which) {
	                                	   
	                                	   // Writes the date without zero padding, so a
	                                	   // single-digit month or day is sent with one digit.
	                                	   // This text becomes the DATE of the next request.
	                                	   textView.setText(new StringBuilder()  
	                                               .append(datePicker.getYear())  
	                                               .append("-")  
	                                               .append((datePicker.getMonth() + 1)).append("-")  
	                                               .append(datePicker.getDayOfMonth()).toString());  
	                                	   
                                		   // Keeps the current view type and only restores its
                                		   // button state. In day view replaceChart becomes 1, so the next
                                		   // chart replaces the old one.
                                		   if (type.equals("0")) {
											replaceChart = 1 ;
											imageView_record_allfuel_day.setEnabled(false);
											imageView_record_allfuel_month.setEnabled(true);
											imageView_record_allfuel_year.setEnabled(true);
                                		   } else if (type.equals("1")) {
                                			   imageView_record_allfuel_day.setEnabled(true);
                                				imageView_record_allfuel_month.setEnabled(false);
                                				imageView_record_allfuel_year.setEnabled(true);
										} else
										{
											imageView_record_allfuel_day.setEnabled(true);
											imageView_record_allfuel_month.setEnabled(true);
											imageView_record_allfuel_year.setEnabled(false);
										}			
	                                	   // Refetches with the current type, so changing the date
	                                	   // keeps the day, month or year view.
	                                	   startThread(type);
	                                	   
	                   
	                           }  
	                   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                           @Override
	                           public void onClick(DialogInterface dialog, int which) {  
	                   
	                                   dialog.cancel();  
	                           }  
	                   }).create();  
	           dialog.show();  
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_allfuel_date:
			showDialog(textView_routemanager_record_date, getActivity());
		break;
		case R.id.imageView_record_allfuel_back:
			// Opens the record screen and finishes the host activity instead of only leaving the
			// fragment.
			startActivity(new Intent(getActivity(), CarConditionRecordActivity.class));
			getActivity().finish();
		break;
		case R.id.imageView_record_allfuel_statictical:
			startActivity(new Intent(getActivity(), StatisticalActivity.class));
		break;
		
		case R.id.imageView_allfuel_share:
			if (isAdded())
			{
				// The share content combines a link built from the service, user, date label and
				// current type with a text made from data. Before any successful load data is
				// still null.
				ShareContent.setShareContent(getActivity(), DateNow.stringToShare("https://server.example:8080/4s_web/histogram.jsp",
						DateNow.stringToAscallString(DateNow.stringToBarString(Service.SERVICE_ALLMILES_FUEL, username,textView_routemanager_record_date.getText().toString(),type))), 
						getActivity().getResources().getString(R.string.share_content_allfuel),
						DateNow.setShareBarContent(getActivity(),getActivity().getString(R.string.share_min2),getActivity().getString(R.string.share_max2),getActivity().getString(R.string.share_who1),getActivity().getString(R.string.unit_sheng), data), Config.SHAREOTHER);
			}							
		break;
		case R.id.imageView_record_allfuel_day:
			imageView_record_allfuel_day.setEnabled(false);
			imageView_record_allfuel_month.setEnabled(true);
			imageView_record_allfuel_year.setEnabled(true);
			type="0";
			// Each view button sets a nonzero replaceChart, so the chart that arrives next
			// replaces the current one instead of being added beside it.
			replaceChart = 3 ;
			startThread(type);
		break;
		case R.id.imageView_record_allfuel_month:
			imageView_record_allfuel_day.setEnabled(true);
			imageView_record_allfuel_month.setEnabled(false);
			imageView_record_allfuel_year.setEnabled(true);
			type ="1";
			replaceChart = 1 ;		
			startThread(type);
		break;
		case R.id.imageView_record_allfuel_year:
			imageView_record_allfuel_day.setEnabled(true);
			imageView_record_allfuel_month.setEnabled(true);
			imageView_record_allfuel_year.setEnabled(false);
			type="2";
			replaceChart = 2 ;
			startThread(type);
		break;

		default:
		break;
		}
	}


	class MyThread extends Thread implements Runnable {

		private List<NameValuePair> params;

		private MyThread(List<NameValuePair> params) {
			this.params = params;
		}

		@Override
		public void run() {
			// The progress dialog is requested first, so a dismiss is sent on every path below,
			// including the two caught exceptions.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				// A null reply is handled like a timeout in the else branch further down.
				byte[] buffer = HttpClientHelper.doPostSubmit("https://server.example:5566", params);
				if (buffer != null) {
					Message msg = new Message();
					msg.what = 3;
					// Keeps the requested TYPE with the reply so the handler cuts labels by the
					// view that was requested, even if the user switched views in the meantime.
					// This parse relies on TYPE being at index 3.
					msg.arg1 = Integer.parseInt(params.get(3).getValue());// 请求时的TYPE
					String text = new String(buffer);
					// Only RESULT and COUNT are read here; the DATA rows are parsed in a second
					// pass over the same text.
					Map<String,Object> map = JsonHelper.jsonStringToMap(text, new String[]{"RESULT","COUNT"},null);
					if (map != null) {
					// RESULT 1000 with a nonzero COUNT and a non-empty DATA list gives what 0 with
					// the list. Any empty or unparsable step, or any other RESULT, gives 3.
					if (map.get("RESULT").equals("1000")){
						if (!map.get("COUNT").equals("0")) {
							List<Map<String, Object>> list = JsonHelper.jsonStringToList(text, new String[]{"KM","DATE","OIL"},"DATA");
							if (list!=null) {
								if (list.size() != 0) {
									msg.obj = list;
									msg.what = HandlerInteger.SUCCESS;
								}else {
									msg.what = 3 ;
								}
							}else {
								msg.what = 3 ;	
							}
						} else {
							msg.what = 3 ;
						}
					} 
					// These checks run after the 1000 block, so RESULT 1001 or 9999 sets what even
					// though what started as 3.
					if (map.get("RESULT").equals("1001")) {
						msg.what = HandlerInteger.USER_NOTEXISTS;
					}
					if (map.get("RESULT").equals("9999")) {
						msg.what = 2;
					}
					} else {
						msg.what = 3 ;
					}
					// Dismiss is queued before the result, so the dialog closes before any toast
					// or chart appears.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendMessage(msg);
				} else
				{
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				// Socket and JSON failures both end as TIMEOUT, so the user sees the same
				// no-response message.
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
	 * A Handler built with no looper argument binds to the thread that constructs the fragment, so
	 * the chart and toasts are changed on that thread, not on MyThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				
				// SUCCESS is sent only with a non-empty list, so the share button is made visible
				// in practice; the empty check only guards other senders.
				list_result = (List<Map<String, Object>>) msg.obj;
				if (list_result == null||list_result.size() == 0) {
					imageView_allfuel_share.setVisibility(View.INVISIBLE);
				} else {
					imageView_allfuel_share.setVisibility(View.VISIBLE);
				}
				// Rows are reordered by DATE before the labels and values are built, so bars,
				// labels and data stay index-aligned.
				list_result = DateNow.getUpList(list_result, "DATE");
				final String SERIERS_NAME ="油耗(L)";
				String [] TextLable = new String [list_result.size()];
				double [] BarValue = new double [list_result.size()];
				data= new float [list_result.size()];
				for (int i = 0; i < list_result.size(); i++) {
					// In day view the first five characters are dropped, turning yyyy-MM-dd into
					// MM-dd. Month and year views keep the whole DATE string.
					if (msg.arg1 == 0) {
						TextLable [i]= list_result.get(i).get("DATE").toString().substring(5);
					}else {
						TextLable [i]= list_result.get(i).get("DATE").toString();
					}
					BarValue[i] = Double.parseDouble(list_result.get(i).get("OIL").toString());
					// The same OIL text is parsed twice: as a double for the bars and as a float
					// into data for sharing. A non-numeric OIL throws here, outside the try, and
					// leaves the chart unchanged.
					data[i] = Float.parseFloat(list_result.get(i).get("OIL").toString());
				}
				
				try {
					if (isAdded())
					{
					int [] RENDERER_COLOR=new int[]{ getResources().getColor(R.color.fuel) };
					// The y-axis top is the rounded largest OIL value plus 10; for a maximum of
					// 42.6 that is 43 + 10 = 53. The bar count is passed twice, as the x range and
					// as the label count.
					BarChart barchart = new BarChart("", "", list_result.size(),  Math.round(DateNow.getMaxValue(data))+10, getActivity(), list_result.size());					
					GraphicalView chartview = ChartFactory.getBarChartView(getActivity(), barchart.GetDataset(SERIERS_NUM ,SERIERS_NAME,BarValue), barchart.getRenderer(SERIERS_NUM ,RENDERER_COLOR,TextLable,data), org.achartengine.chart.BarChart.Type.STACKED);
					// Clears the previous chart only after the first load. A reload while replaceChart is
					// still 0 adds a second chart beside the first.
					if (replaceChart != 0) {				
						linearView.removeAllViews();
						}
					linearView.addView(chartview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					
					}
					
				} catch (Exception e) {
					
				}
				break;
			case HandlerInteger.USER_NOTEXISTS:
				if (isAdded())
				{
					imageView_allfuel_share.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
				break;
			case 2:
				if (isAdded())
				{
					imageView_allfuel_share.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();				
				}
				break;
			case 3:	
				if (isAdded())
				{
					imageView_allfuel_share.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), getResources().getString(R.string.nothing), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
				break;	
			// progress dialog show
			case HandlerInteger.DIALOG_SHOW:
					// Shown even when the fragment is detached, unlike the result cases, which
					// check isAdded first.
					CustomProgress.show(getActivity(), "", true, false, null);			
				break;
			// progress dialog dismiss
			case HandlerInteger.DIALOG_DISMISS:
					CustomProgress.dismissDialog();								
				break;
			// request timed out
			case HandlerInteger.TIMEOUT:
				// A timeout clears the chart but leaves the share button as it was; this case then
				// falls through to default, which does nothing.
				if (isAdded())
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
					linearView.removeAllViews();
				}
			default:
				break;
			}
		};
	};
}
