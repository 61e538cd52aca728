/*
 * Lets the user look up a destination: saved history shows in one list and live suggestions in
 * another while typing. A city-limited place search then opens the route guide screen with the
 * results. History is kept in the "pmsa" SharedPreferences store as "name==city" strings. A
 * location listener keeps startCity and startLatLng up to date. A history click sets
 * historyCityString, and any text change clears it. setSearchContent picks its search city from
 * these fields, and the result listener in poiSearch turns the places into names, coordinates and
 * distances.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jallalor.eic.adapter.HistoryPlace;
import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.infor.FromPlaceToGuide;
import com.jallalor.eic.infor.MapLatLng;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.utils.JudgeTemp;

import java.util.ArrayList;
import java.util.List;

/**
 * 对目的地的地点进行搜索结果界面，
 * 
 */
public class PlaceMapSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PlaceMapSearchActivity";
	/** 搜索框listview,联想搜索listview **/
	private ListView listView_place_search, listView_suggest_search;
	/** 搜索编辑框 **/
	private EditText editText_place_search;
	/** 搜索相关联 **/
	private SuggestionSearch suggestionSearch;
	/** 地点详细信息搜索**/
	private PoiSearch poiSearch;
	/**本地历史纪录搜索历史**/
	private SharedPreferences place_history_preference;
	/**编辑历史地名**/
	private SharedPreferences.Editor editor_history;
	/** 本地历史纪录 **/
	private List<String> list_history;
	/** 显示历史地名list **/
	private List<String> list_history_name;
	/** 显示历史所在城市 **/
	private List<String> list_history_city;
	/**当前定位的位置**/
	private String startCity;
	/**定位管理者**/
	private LocationClient locationClient;
    /**定位的当前经纬度**/
	private LatLng startLatLng;
	/**历史界一面listview 的适配器**/
	HistoryPlace adapter;
	/**检索历史纪录，城市**/
	private String historyCityString;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws. The map SDK is
		// also initialized before the layout and search objects are created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_place_map_search);
		
		// initView must come first because it creates the list views and the history name/city
		// lists that the parsing below fills. setLocation only starts updates, so startCity and
		// startLatLng stay null until the first fix arrives.
		initView();
		setLocation();
		/** 初始化本地历史存储 **/
		place_history_preference = getSharedPreferences("pmsa", Context.MODE_PRIVATE);
		editor_history = place_history_preference.edit();
		if (place_history_preference.getAll() != null) {
			list_history = DateNow.getHistorylist(place_history_preference);
			try {
				// Each stored entry is split on "==" into name and city, so "A==B" gives name "A"
				// and city "B". An entry without "==" throws at index 1, and parsing stops there,
				// leaving later entries out.
				for (int i = 0; i < list_history.size(); i++) {
					list_history_name.add(list_history.get(i).split("==")[0]);
					list_history_city.add(list_history.get(i).split("==")[1]);
				}
			} catch (Exception e) {
				// 记录格式不符时停止解析
			}
			adapter = new HistoryPlace(list_history_name,
					PlaceMapSearchActivity.this,0);
			listView_place_search.setAdapter(adapter);
			/** 历史listview点击事件 **/
			listView_place_search
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
						// The footer added in initView sits at index list_history.size(), so a
						// click there is the clear-history row. With no history, that click does
						// nothing.
						if (position == list_history.size()) {
							if (list_history.size()!=0) {
								PromptDialog.showDialog(
											PlaceMapSearchActivity.this,
											getResources()
													.getString(
															R.string.dialog_prompt_clear),
											getResources().getString(
													R.string.dialog_no),
											getResources().getString(
													R.string.dialog_yes),
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													switch (v.getId()) {
													case R.id.button_prompt_no:

														PromptDialog.dismissDialog();
														break;
													case R.id.button_prompt_yes:
														PromptDialog.dismissDialog();
														// clear() empties the whole "pmsa" store, not just
														// one entry. The in-memory lists are emptied next,
														// and notifyDataSetChanged redraws the list.
														editor_history.clear().commit();
														list_history_name.clear();
														list_history.clear();
														adapter.notifyDataSetChanged();
														break;
													default:
														break;
													}
												}
											});
								}
							}else {
								// setText fires onTextChanged, which sets historyCityString to
								// null and starts a suggestion lookup. So the history city must be
								// assigned after setText, or it would be lost.
								editText_place_search.setText(list_history_name.get(position));
								// Places the cursor after the filled-in name so the user can keep
								// typing.
								editText_place_search.setSelection(list_history_name.get(position).length());
								historyCityString=list_history_city.get(position);
								listView_place_search.setVisibility(View.GONE);
							}				
						}
				   });
			}
		// Both listeners are registered after initView, because suggestSearch needs
		// editText_place_search to exist.
		suggestSearch();
		poiSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**定位设置**/
	public void setLocation(){
		locationClient = new LocationClient(this);
		// The listener runs on every fix. It overwrites startCity and startLatLng, which later
		// feed the search city and the distance for each result.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					startCity = location.getCity();
					startLatLng=new LatLng (location.getLatitude(),location.getLongitude());
				}
			}
		});
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		// bd09ll is Baidu's latitude/longitude type, so startLatLng can be passed to DistanceUtil
		// along with result locations.
		option.setCoorType("bd09ll");
		// Asks for a fresh fix every 5000 ms until onDestroy stops the client.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();
	}
	
	/** 初始化控件 **/
	@SuppressLint("InflateParams")
	public void initView() {
		listView_place_search = (ListView) findViewById(R.id.listView_place_search);
		listView_suggest_search = (ListView) findViewById(R.id.listView_suggest_search);
		/** 相关联搜索 **/
		editText_place_search = (EditText) findViewById(R.id.editText_place_search);
		editText_place_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				// Only ACTION_DOWN of Enter is acted on, so one key press starts one search and
				// not two. Returning false lets the event continue to default handling.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (editText_place_search.getText() == null
							|| editText_place_search.getText().toString().equals("")) {
						Toast.makeText(PlaceMapSearchActivity.this, getResources()
								.getString(R.string.place_search_edit),
								Toast.LENGTH_SHORT).show();
					} else {
						DateNow.hidesoftKeyBoard(editText_place_search, PlaceMapSearchActivity.this);
						setSearchContent();
					}
				}
				return false;
			}
		});
		//搜索按钮点击事件
		findViewById(R.id.imageView_search_place_left).setOnClickListener(this);
		findViewById(R.id.linear_place_search).setOnClickListener(this);
		
		// addFooterView with selectable true sends footer clicks to onItemClick at position
		// list_history.size(). FOCUS_BLOCK_DESCENDANTS keeps the footer's children from taking
		// focus, so the row itself gets the click.
		View footer_view = LayoutInflater.from(PlaceMapSearchActivity.this).inflate(R.layout.fotter_listview_placemap, null);
		listView_place_search.addFooterView(footer_view, null, true);
		((ViewGroup) footer_view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		/** 初始化历史ArrayList **/
		list_history_name = new ArrayList<String>();
		list_history_city = new ArrayList<String>();
		/** 初始化联想检索 **/
		suggestionSearch = SuggestionSearch.newInstance();
	}
	
	/**地点详情信息搜索**/
	public void poiSearch(){
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result or RESULT_NOT_FOUND only shows a toast, and the screen stays open
				// for another try.
				if (result == null
						|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					Toast.makeText(PlaceMapSearchActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
					return;
				}
				// Builds three parallel lists, one entry per place at the same index: name,
				// coordinates and distance.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					//搜索到结果，跳转到路线引导界面
					List<String> list_poiInfo=new ArrayList<String>();
					List<MapLatLng> list_latLng=new ArrayList<MapLatLng>();
					List<Double> list_distances=new ArrayList<Double>();
					for (int i = 0; i < result.getAllPoi().size(); i++) {
						list_poiInfo.add(result.getAllPoi().get(i).name);
						MapLatLng mapLatLng=new MapLatLng();
						mapLatLng.setLat(result.getAllPoi().get(i).location.latitude);
						mapLatLng.setLon(result.getAllPoi().get(i).location.longitude);
						list_latLng.add(mapLatLng);
						double distance=0;
						if (startLatLng!=null) {
							// DistanceUtil returns metres, and dividing by 1000 gives kilometres;
							// for example, 2345 m becomes 2.345 before DateNow.bumberDouble. When
							// no fix has arrived, startLatLng is null and the distance stays 0.
							distance=DistanceUtil.getDistance(startLatLng,result.getAllPoi().get(i).location)/1000;
							distance=DateNow.bumberDouble(distance);
						}
						list_distances.add(distance);	
					}
					FromPlaceToGuide fromPlaceToGuide=new FromPlaceToGuide();
					fromPlaceToGuide.setList_latlng(list_latLng);
					fromPlaceToGuide.setList_place(list_poiInfo);
					fromPlaceToGuide.setDistance(list_distances);
					Intent  intent=new Intent(PlaceMapSearchActivity.this,PlaceSearchRouteGuideActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("suggestion", fromPlaceToGuide);
					bundle.putInt(IntentArgument.INTENT_ROADNAV_PIC_CHOOSE_KEY, JudgeTemp.ROADNAV_ICON_CHOOSE_DAOHANG);
					intent.putExtras(bundle);
					startActivity(intent);
					// finish() removes this screen, so Back from the guide screen does not return
					// here.
					finish();
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					// 关键字在本市没有找到、但在其他城市找到时，不做处理
				}
                   
			}
			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {
			}
			});
	}
	
	/**关联搜索**/
	public void suggestSearch() { 
		editText_place_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {};
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					// Every edit hides history, shows the suggestion list and sends a new
					// suggestion request, even for empty text.
					listView_place_search.setVisibility(View.GONE);
					listView_suggest_search.setVisibility(View.VISIBLE);
					// Edited text is no longer the history entry, so its city no longer applies.
					historyCityString=null;
					searchPlace(editText_place_search.getText().toString());
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					// afterTextChanged runs after onTextChanged, so clearing the field brings the
					// history list back and hides suggestions.
					if (editText_place_search.getText()!=null) {
						if (editText_place_search.getText().toString().equals("")) {
							listView_place_search.setVisibility(View.VISIBLE);
							listView_suggest_search.setVisibility(View.GONE);
						}
					}
				}
			});
		}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_search_place_left:
			// The left icon and the back key both end here: they open MainActivity and close this
			// screen.
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.linear_place_search:
			setSearchContent();
			break;	
		default:
			break;
		}
	}
	/**地点搜索检索**/
	private void setSearchContent() {
		// 地点
		if ("".equals(editText_place_search.getText().toString()) ) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.place_search_edit),Toast.LENGTH_SHORT).show();
		} else {			
			//历史搜索位于历史纪录
			if (historyCityString!=null) {
				// The search city is chosen in order: a city taken from a history click, then the
				// current location city, then the fixed country-wide value.
				poiSearch.searchInCity((new PoiCitySearchOption().city(historyCityString).keyword(editText_place_search.getText().toString())));
			}else {
				//没有历史城市时，使用当前定位城市
				if (startCity!=null) {
					poiSearch.searchInCity((new PoiCitySearchOption().city(startCity).keyword(editText_place_search.getText().toString())));
				}else {
				   poiSearch.searchInCity((new PoiCitySearchOption().city("中国").keyword(editText_place_search.getText().toString())));
				}
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both search objects are destroyed, and location stops, so the 5-second updates do not
		// outlive the screen.
		if (suggestionSearch != null) {suggestionSearch.destroy();}
		if (poiSearch != null) {poiSearch.destroy();}
		if (locationClient!=null) {
			if (locationClient.isStarted()) {locationClient.stop();}
		}
	}
	
	/**检索地址**/
	public void searchPlace(String searchPlace) {
		SuggestionSearchOption searchOption = new SuggestionSearchOption();
		searchOption.keyword(searchPlace);
	    searchOption.city("中国");
		// The request is sent before the listener is set. Each call replaces the listener, so
		// replies are handled by the newest one, which captures that reply's infos.
		suggestionSearch.requestSuggestion(searchOption);
		suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@SuppressLint("NewApi")
			public void onGetSuggestionResult(SuggestionResult res) {
					final List<SuggestionResult.SuggestionInfo> infos = res.getAllSuggestions();
					if (infos==null || infos.size() == 0) {
						return;
					}
					final List<String> list_string_suggest=new ArrayList<String>();
					for (int i = 0; i < infos.size(); i++) {
						// The row text joins city, district and key with no separator. That text
						// is what goes into history, while the search below uses only the key.
						list_string_suggest.add(infos.get(i).city+infos.get(i).district+infos.get(i).key);
					}
					final HistoryPlace historyPlace =new HistoryPlace(list_string_suggest, PlaceMapSearchActivity.this, 1);
					listView_suggest_search.setAdapter(historyPlace);
					listView_suggest_search
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
						// An empty or missing suggestion city falls back to startCity, then to the
						// country-wide value. For example, city "" with startCity "X" is saved as
						// "text==X".
						String cityString=infos.get(position).city;
						if (cityString==null) {
							if (startCity==null || startCity.equals("")) {
								saveHistoryString(list_string_suggest.get(position)+"=="+"中国");
							}else {
								saveHistoryString(list_string_suggest.get(position)+"=="+startCity);
							}
						}else {
							if (cityString.equals("")) {
								if (startCity==null || startCity.equals("")) {
									saveHistoryString(list_string_suggest.get(position)+"=="+"中国");
								}else {
									saveHistoryString(list_string_suggest.get(position)+"=="+startCity);
								}
							}else {
								saveHistoryString(list_string_suggest.get(position)+"=="+infos.get(position).city);
							}
						}
									
						// The search uses the city saved with the history entry and the suggestion's
						// key, not the combined display text.
						if (cityString==null || cityString.equals("")) {
							cityString=(startCity==null || startCity.equals("")) ? "中国" : startCity;
						}
						// The search result arrives in the poiSearch listener, which opens the
						// guide screen.
						poiSearch.searchInCity((new PoiCitySearchOption().city(cityString).keyword(infos.get(position).key)));
					    }
					 });
			 }
		  });
    }       
	
	/**存储历史纪录**/
	public  void saveHistoryString(String history_search) {
		// The entry is both key and value, so choosing the same suggestion again overwrites it
		// instead of adding a duplicate. commit() writes it to disk synchronously.
		editor_history.putString(history_search, history_search);	
		editor_history.commit();
	};
	
	
	/**监听返回键**/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainActivity instead of just closing. The method returns false for
		// every key and does not call the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}


}
