/*
 * Shows the car series for one brand as a letter-indexed list and forwards the chosen series to
 * CarModelActivity. onCreate inflates the sort-list layout and calls getInfor, which reads BRAND
 * and the carried CarSerializable from the launching intent. When a network is available, getInfor
 * then starts MyThread. MyThread posts the request on a background thread and reports back only
 * through handler messages, which open and close the progress dialog and, on success, pass the
 * SERIES list to SeriesSorter. SeriesSorter builds, sorts and wires the list; tapping a row adds
 * the series to the CarSerializable and opens the model screen.
 */
package com.jallalor.eic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.infor.CarSerializable;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.sortlistview.CharacterParser;
import com.jallalor.eic.sortlistview.PinyinComparator;
import com.jallalor.eic.sortlistview.SideBar;
import com.jallalor.eic.sortlistview.SortAdapter;
import com.jallalor.eic.sortlistview.SortModel;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CarLineActivity extends BaseActivity {
	private static final String TAG = "CarLineActivity";
	/**
	 * Request body built by getInfor and read by MyThread, so it must be filled before the thread
	 * starts.
	 */
	private List<NameValuePair> params;
	/**
	 * Last list delivered to the handler; row clicks read SeriesSorter's sorted copy, not this
	 * list.
	 */
	private List<Map<String, Object>> list_result;
	
	/**
	 * Selection carried between screens; the row click adds the series before passing it on, and
	 * onActivityResult may replace it.
	 */
	private CarSerializable carSerializable;
	
	/**
	 * brand is set by getInfor and forwarded on row click; view is the inflated root that
	 * SeriesSorter searches for the side bar and list.
	 */
	String brand;View view;
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity and runs every
	 * message there; MyThread reaches the views only by sending messages here.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
			
				// The key passed to SeriesSorter must match the field MyThread asked the JSON
				// parser for.
				list_result = (List<Map<String, Object>>) msg.obj;
				SeriesSorter sorter = new SeriesSorter(CarLineActivity.this, list_result,"SERIES");
				sorter.initViews(view);
				break;

			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(CarLineActivity.this, "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			// Sent for a missing body, a null parse result, or a socket or JSON error; the screen
			// closes after the toast.
			case HandlerInteger.TIMEOUT:
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			// Code 3 gets the same toast-and-close handling as TIMEOUT.
			case 3:
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Kept in a field because the list is built later, when the network reply arrives.
		view = LayoutInflater.from(CarLineActivity.this).inflate(R.layout.list_sortlistview, null);
        setContentView(view);
		getInfor();
	};
    
	protected void onStart() {
		super.onStart();
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 with result code 300 replaces the selection; any other result keeps
		// the one taken from the intent.
		if(requestCode == 3 && resultCode ==300){
			carSerializable = (CarSerializable) data.getExtras().getSerializable("allname");
		}
	};
	/**
	 * The launching intent must carry extras with BRAND and allname. Without a network, only a
	 * toast is shown, no request is made, and the list stays empty.
	 */
	public void getInfor() {
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_CAR_LINE));
	Intent intent=this.getIntent();
	  brand=intent.getExtras().getString("BRAND");
	  carSerializable = (CarSerializable) intent
				.getExtras().getSerializable("allname"); 
		params.add(new BasicNameValuePair("BRAND", brand));
	  
		if(NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())){
			new MyThread().start();
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.car_line, menu);
		return true;
	}

	/**
	 * On every path it sends DIALOG_DISMISS before the result, so the dialog is closed before the
	 * list is built or the screen finishes, since the handler processes messages in send order.
	 */
	class MyThread extends Thread implements Runnable {

		public void run() {
			super.run();
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
			
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://service.example:5566", params);

				Message msg = new Message();
				
				// A reply that parses to null is treated the same as no reply at all.
				if (data != null) {
					String jsonString = new String(data);
					Log.i(TAG, "===JSONsTRING" + jsonString);
					// Takes the SERIES field from each element of the SERIESES array.
					List<Map<String, Object>> list = JsonHelper.jsonStringToList(jsonString,
							new String[] { "SERIES" }, "SERIESES");

					msg.obj = list;
					if (list != null) {
						msg.what = HandlerInteger.SUCCESS;
						handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
						
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
						handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
					}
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
	
	
 /**
  * Turns the series maps into SortModel rows, sorts them by section letter, and binds them to the
  * list and side bar; initViews must run after construction and on the UI thread.
  */
 public class SeriesSorter {
	 	
		private List<SortModel> SourceDateList;
		private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ListView sortListView;
	private Context context;
	private String dataStrings[];
	
	/**
	 * Copies each map's key value into dataStrings at the same index; a map without the key leaves
	 * null in that slot.
	 */
	public SeriesSorter(Context context, List<Map<String, Object>> list, String key){
		this.context = context;
		dataStrings = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get(key) != null) {
				dataStrings[i] = list.get(i).get(key).toString();
			}
		}
	}

	public void initViews(View view) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s
						.charAt(0));
				// A position of -1 is ignored, so the list keeps its scroll position.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);

		// Rows are sorted after creation, so list positions follow the sorted order, not the
		// server order.
		SourceDateList = filledData(dataStrings);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(context, SourceDateList);
		sortListView.setAdapter(adapter);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				//记得传值
				Intent intent=new Intent(getApplicationContext(), CarModelActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("BRAND", brand);
				// position indexes the sorted SourceDateList that the adapter displays, so the
				// name always matches the tapped row.
				bundle.putString("SERIES", SourceDateList.get(position).getName());
		 		carSerializable.setCarLine(SourceDateList.get(position).getName());
		        bundle.putSerializable("allname",carSerializable);
				// Passes the INTENT_CARMODE_BOUND flag through unchanged; CarModelActivity uses it
				// after a successful upload to choose where to go.
				bundle.putInt(IntentArgument.INTENT_CARMODE_BOUND, getIntent().getExtras().getInt(IntentArgument.INTENT_CARMODE_BOUND));
				intent.putExtras(bundle);
				 startActivity(intent);
				 
				 // Closing this screen means going back from the model screen skips the series
				 // list.
				 finish();
			}
		});
		

	}

	/**
	 * Builds one row per name, using the uppercased first letter of getSpelling as the section: a
	 * spelling starting with "b" gives "B", and one starting with "5" gives "#".
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			String pinyin = characterParser.getSpelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

}}
