/*
 * Shows the car models for one brand and series as a letter-indexed list and uploads the model the
 * user picks. getInfor reads BRAND, SERIES and the carried CarSerializable from the intent and
 * starts MyThread. MyThread's parsed MODEL/MODELID list reaches handler, where ModelSorter binds
 * it. Tapping a row records the model in the CarSerializable and starts UploadThread, which posts
 * the model code with the stored username. uploadHandler then saves the model id and closes the
 * screen, or shows a failure toast; username survives recreation through the saved-instance
 * bundle.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.sortlistview.CharacterParser;
import com.jallalor.eic.sortlistview.PinyinComparator;
import com.jallalor.eic.sortlistview.SideBar;
import com.jallalor.eic.sortlistview.SortAdapter;
import com.jallalor.eic.sortlistview.SortModel;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.JudgeTemp;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CarModelActivity extends BaseActivity {
	private static final String TAG = "CarModelActivity";
	/**
	 * Request body for the model list, built by getInfor before MyThread starts; the upload uses a
	 * separate list from getNetInfo.
	 */
	private List<NameValuePair> params;
	/**
	 * Model maps in server order; ModelSorter's click handler indexes this list directly, so it
	 * must stay aligned with the rows shown.
	 */
	private List<Map<String, Object>> list_result;
	private CarSerializable carSerializable;
	/**
	 * Set on row click and read by uploadHandler after a successful upload, which saves it to
	 * preferences.
	 */
	String modelId;
	View view;
	/**
	 * Sent as USER in the upload; taken from the saved bundle on recreation, otherwise from
	 * preferences.
	 */
	private String username;
	/**
	 * Bound to the thread that constructs the activity; MyThread's messages drive the dialog and
	 * the list building here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
			
				list_result = (List<Map<String, Object>>) msg.obj;
				Log.i(TAG, "======" + list_result+"");
				ModelSorter sorter = new ModelSorter(CarModelActivity.this, list_result,"MODEL");
				sorter.initViews(view);
				
				break;

			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(CarModelActivity.this, "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			// Reached both for transport failures and for a RESULT other than 1000, because
			// MyThread preloads TIMEOUT into its message; the screen closes after the toast.
			case HandlerInteger.TIMEOUT:
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	
	
	/**
	 * Receives only UploadThread results; unlike handler, failures here keep the screen open so
	 * another model can be tapped.
	 */
	private Handler uploadHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_success),
						Toast.LENGTH_SHORT).show();				
					// The model id is saved before any navigation, on both branches below.
					SharePreferenceUtils.setCarModel(CarModelActivity.this, modelId);
					// 设置过车型后回到主页
					if (getIntent().getExtras().getInt(IntentArgument.INTENT_CARMODE_BOUND)==0) {
						MyApplication.getInstance().exit();
						SharePreferenceUtils.setIntentToMainOrRoadnav(
								CarModelActivity.this,
								JudgeTemp.INTENT_MAIN);
						startActivity(new Intent(CarModelActivity.this,
								MainActivity.class));
					}
					finish();
				break;
			// 1 is UploadThread's code for a RESULT other than 1000.
			case 1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_fix_fail),
						Toast.LENGTH_SHORT).show();
				
				break;
				
			// No finish here, so the list stays open and the tap can be repeated.
			case HandlerInteger.TIMEOUT:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
				break;
			
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(CarModelActivity.this).inflate(R.layout.list_sortlistview, null);
        setContentView(view);
        // A non-null bundle means the activity is being recreated, so the username saved in
        // onSaveInstanceState is used instead of preferences.
        if(savedInstanceState!=null){
        	username=savedInstanceState.getString("username");
        	
        }else{
			username = SharePreferenceUtils.getUsername(CarModelActivity.this);
        }
        getInfor();
	};
	protected void onStart() {
		super.onStart();
	
	}
	
	/**
	 * Requires BRAND, SERIES and allname extras; without a network, only a toast is shown and no
	 * request is made.
	 */
	public void getInfor() {
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_CAR_MODEL));
	    Intent intent=this.getIntent();
	    String brand=intent.getExtras().getString("BRAND");
	    params.add(new BasicNameValuePair("BRAND", brand));
	    
	    String series=intent.getExtras().getString("SERIES");
	    params.add(new BasicNameValuePair("SERIES", series));
	    
	    carSerializable = (CarSerializable) intent.getExtras().getSerializable("allname");
		
	    if(NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())){
			new MyThread().start();
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the reads in onCreate and onRestoreInstanceState under the same username key.
		outState.putString("username", username);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		username = savedInstanceState.getString("username");
	}
	
	/**
	 * Builds a fresh list on each call, leaving the model-list params untouched; modelCode is sent
	 * as VEHICLENUM.
	 */
	public List<NameValuePair> getNetInfo(String modelCode) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_SETCARINFOCARCARTYPE));
		params.add(new BasicNameValuePair("USER", username));
		params.add(new BasicNameValuePair("VEHICLENUM", modelCode));
		return params;
	}
	
	class MyThread extends Thread implements Runnable {

		public void run() {
			super.run();
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
			
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://service.example:5566", params);
				if (data != null) {
					Message msg = new Message();
					// Defaults to TIMEOUT, so a RESULT other than 1000 is reported like a network
					// failure; only 1000 switches it to SUCCESS with the parsed list.
					msg.what = HandlerInteger.TIMEOUT;
					String jsonString = new String(data);
					Log.i(TAG, "===jsonstring++model=" + jsonString);
					// The first parse reads only RESULT; the same JSON string is parsed again for
					// the MODELS array.
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString,
							new String[] { "RESULT" }, null);
					if (map != null) {
						if (map.get("RESULT").equals("1000")) {
							List<Map<String, Object>> list = JsonHelper.jsonStringToList(jsonString,
									new String[] { "MODEL" ,"MODELID"}, "MODELS");
							
							msg.obj = list;
							msg.what = HandlerInteger.SUCCESS;
							
						} 
						// DIALOG_DISMISS is queued before the result, so the dialog is gone by the
						// time the list is built or the screen finishes.
						handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
						
						handler.sendMessage(msg);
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
	 * 选择车型后，上传车型选择框
	 */
	class UploadThread extends Thread implements Runnable {
		private String modelCode;

		public UploadThread(String modelCode) {
			this.modelCode = modelCode;
		}

		/**
		 * Runs without the progress dialog; a null body or a socket or JSON error is reported to
		 * uploadHandler as TIMEOUT.
		 */
		public void run() {

			try {
			
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://service.example:5566",
						getNetInfo(modelCode));

				if (data != null) {
					Message msg = new Message();
					
					Map<String, Object> map = JsonHelper.jsonStringToMap(new String(data),
							new String[] { "RESULT" }, null);
					if (map != null) {
						// RESULT 1000 counts as success; any other value is sent as code 1.
						if (map.get("RESULT").equals("1000")) {
							msg.what = HandlerInteger.SUCCESS;
						} else {
							msg.what = 1;
						}
					}
				
					uploadHandler.sendMessage(msg);
				} else {
					
					uploadHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				uploadHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				uploadHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}

		}

	}
	
	
	
	/**
	 * Binds the model names to the list and side bar. Unlike SeriesSorter, it does not sort, so
	 * row positions equal list_result indexes, which the click handler depends on.
	 */
	public class ModelSorter {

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
		 * Copies each map's key value into dataStrings at the same index; a map without the key
		 * leaves null in that slot.
		 */
		public ModelSorter(Context context, List<Map<String, Object>> list, String key){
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
					int position = adapter.getPositionForSection(s.charAt(0));
					// A position of -1 is ignored, leaving the scroll position unchanged.
					if (position != -1) {
						sortListView.setSelection(position);
					}

				}
			});

			sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
			
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
//对应该系列汽车的车型选择
						carSerializable.setCarModel(list_result.get(position).get("MODEL").toString());
						carSerializable.setCarModelCode(list_result.get(position).get("MODELID").toString());
					//记得上传
						modelId = list_result.get(position).get("MODELID").toString();
						// modelCode and modelId hold the same MODELID string here.
						String modelCode = carSerializable.getCarModelCode();
						if(NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())){
							new UploadThread(modelCode).start();						
						}else {
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
						}
						
				
				}
			});

			// There is no Collections.sort here, unlike SeriesSorter; adding one would make the
			// click lookup read the wrong model.
			SourceDateList = filledData(dataStrings);

			adapter = new SortAdapter(context, SourceDateList);
			sortListView.setAdapter(adapter);

			
		}

		/**
		 * Same section rule as the series list: the uppercased first letter of the spelling when
		 * it is A–Z, otherwise "#".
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

	}
}
