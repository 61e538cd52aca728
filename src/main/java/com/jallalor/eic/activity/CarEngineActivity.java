/*
 * Shows the models of one brand in a list indexed by letter. onCreate inflates the layout and
 * calls getInfor. getInfor reads BRAND and the pinpai object from the launching intent, puts the
 * request parameters into a shared field and, when the network is up, starts MyThread. The thread
 * posts the request, turns the MODELS array into maps keyed MODEL and MODELID, and reports through
 * handler in this order: dialog show, dialog dismiss, then SUCCESS or TIMEOUT. On SUCCESS the UI
 * thread keeps the list in list_result and passes it to EngineSorter, which fills the side-bar
 * list and writes the tapped model into carPinpaiInfo.
 */
package com.jallalor.eic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.infor.CarPinpaiInfo;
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

public class CarEngineActivity extends BaseActivity {
	/**
	 * Inflated root layout, kept so that EngineSorter.initViews can find its views once the
	 * network reply arrives.
	 */
	View view;
	private CarPinpaiInfo carPinpaiInfo;
	/**
	 * Parsed rows in server order; the click handler indexes it by list position, so it must stay
	 * aligned with the adapter rows.
	 */
	private List<Map<String, Object>> list_result;
	private static final String TAG = "CarEngineActivity";
	/**
	 * Filled on the UI thread by getInfor before MyThread starts, and only read by the thread
	 * after that.
	 */
	private List<NameValuePair> params;

	/** 消息处理 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A missing reply or a parse failure shows the toast and then closes this screen.
			case HandlerInteger.TIMEOUT:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// The worker sets SUCCESS with the parsed model list in obj, and TIMEOUT when there is no list.
			case HandlerInteger.SUCCESS:
				list_result = (List<Map<String, Object>>) msg.obj;
				// Sorting and view setup run here on the UI thread because they touch views; MODEL
				// is the key whose values become the row labels.
				EngineSorter sorter = new EngineSorter(
						CarEngineActivity.this, list_result, "MODEL");
				sorter.initViews(view);
				break;
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(CarEngineActivity.this, "", true, false,
						null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(CarEngineActivity.this).inflate(
				R.layout.activity_car_pinpai, null);
		setContentView(view);
		getInfor();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void getInfor() {
		// A new list on each call, so calling again does not append a second SERVICE and BRAND
		// pair.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_CARPAILIANG));
		Intent intent = getIntent();
		String brand = intent.getExtras().getString("BRAND");
		carPinpaiInfo = (CarPinpaiInfo) intent.getExtras().getSerializable(
				"pinpai");
		params.add(new BasicNameValuePair("BRAND", brand));

		// With no network only a toast is shown; no request is made and the screen stays open with
		// an empty list.
		if (!NetWorkWhetherConnect
				.isNetworkAvailable(getApplicationContext()))
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		else
			new MyThread().start();
	}

	class MyThread extends Thread implements Runnable {

		public void run() {
			super.run();
			// Sent first so that the progress dialog is up while the blocking POST runs off the UI
			// thread.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://carservice.example:5566", params);
				if (data != null) {
					Message msg = new Message();
					// Starts as TIMEOUT so that a null parse result is reported as no response; it
					// becomes SUCCESS only when a list comes back.
					msg.what = HandlerInteger.TIMEOUT;
					// byte[] -->String
					String jsonString = new String(data);
					Log.i(TAG, "=====jsonString==" + jsonString);

					// 异步线程传值
					List<Map<String, Object>> mapList = JsonHelper.jsonStringToList(jsonString,
							new String[] { "MODEL", "MODELID" }, "MODELS");

					if (mapList != null) {
						msg.obj = mapList;
						msg.what = HandlerInteger.SUCCESS;
					}
					// Both messages go to the same handler in order, so the dialog is dismissed
					// before the list is built or the screen is closed.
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

	public class EngineSorter {

		/**
		 * 汉字转换成拼音的类
		 */
		private CharacterParser characterParser;

		private List<SortModel> SourceDateList;

		/**
		 * 根据拼音来排列ListView里面的数据类
		 */
		private PinyinComparator pinyinComparator;

		private ListView sortListView;
		private SideBar sideBar;
		private TextView dialog;
		private SortAdapter adapter;
		private Context context;
		private String[] dataStrings;

		/**
		 * Stores each row's value under key in dataStrings at the same index, by toString, so the
		 * labels keep the order of list; a row without the key leaves its slot null.
		 */
		public EngineSorter(Context context,
				List<Map<String, Object>> list, String key) {
			this.context = context;
			dataStrings = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get(key) != null) {
					Log.i("==========================", i +"====" + list.get(i).get(key));
					if (list.get(i).get(key) != null)
						dataStrings[i] = list.get(i).get(key).toString();
					else
						dataStrings[i] = "";
				}
			}
		}

		/**
		 * Must run after the constructor. characterParser is set here before filledData uses it,
		 * and the touch listener reads adapter, assigned further down, only when the user touches
		 * the bar.
		 */
		public void initViews(View v) {
			// 实例化汉字转拼音类
			characterParser = CharacterParser.getInstance();

			pinyinComparator = new PinyinComparator();

			sideBar = (SideBar) v.findViewById(R.id.sidrbar);
			dialog = (TextView) v.findViewById(R.id.dialog);
			sideBar.setTextView(dialog);

			// 设置右侧触摸监听
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}

				}
			});

			sortListView = (ListView) v.findViewById(R.id.country_lvcountry);

			// filledData keeps the source order and nothing sorts it here, so adapter position i
			// is row i of list_result, which onItemClick relies on.
			SourceDateList = filledData(dataStrings);

			adapter = new SortAdapter(context, SourceDateList);
			sortListView.setAdapter(adapter);
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Writes the tapped row's model name and id onto the pinpai object taken from
					// the intent.
					carPinpaiInfo.setPailiang(list_result.get(position)
							.get("MODEL").toString());
					carPinpaiInfo.setPailiangId(list_result.get(position)
							.get("MODELID").toString());
				}
			});
		}

		/**
		 * 为ListView填充数据
		 * 
		 * @param date
		 * @return
		 */
		private List<SortModel> filledData(String[] date) {
			List<SortModel> mSortList = new ArrayList<SortModel>();

			for (int i = 0; i < date.length; i++) {
				SortModel sortModel = new SortModel();
				sortModel.setName(date[i]);
				// 汉字转换成拼音
				String pinyin = characterParser.getSpelling(date[i]);
				if (!"".equals(pinyin)) {
					// The sort letter is the first character of the spelling, in upper case. A
					// spelling starting with a gets A, one starting with a digit such as 1 gets #,
					// and an empty spelling sets no letter.
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
				}

				mSortList.add(sortModel);
			}
			return mSortList;

		}

		/**
		 * 根据输入框中的值来过滤数据并更新ListView
		 * 
		 * @param filterStr
		 * @param adapter
		 */
		@SuppressWarnings("unused")
		private void filterData(String filterStr, SortAdapter adapter) {
			List<SortModel> filterDateList = new ArrayList<SortModel>();

			// An empty filter takes SourceDateList itself rather than a copy, so the sort below
			// reorders that list in place.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					// A row matches when its name contains the filter text or its spelling starts
					// with it; for example, the filter b keeps a row whose spelling begins with b.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSpelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}
}
