/*
 * Lets the user choose a place to save as the "me" or "company" place. The choice comes from
 * search history, the current location fix, a typed POI search, or a map screen. onCreate builds
 * the views and starts a location client that keeps location_me, location_city and meLatLng up to
 * date. It then loads history rows into a list, watches the text field for suggestions and creates
 * the POI searcher. Typing shows suggestions, and tapping one or pressing Enter runs a city POI
 * search whose results go to PlaceSearchRouteGuideActivity. Picking a history row or the current
 * location writes place text and lat/lon strings into the preference file chosen by commonEdit,
 * then returns to MainActivity.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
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
import com.jallalor.eic.helper.MyLiteOpenHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.infor.FromPlaceToGuide;
import com.jallalor.eic.infor.MapLatLng;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.utils.JudgeTemp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonEditPlaceActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = CommonEditPlaceActivity.class
			.getSimpleName();

	private EditText editText_place_common;

	/**
	 * Created and started in startLocation and stopped in onDestroy, so updates run for the whole
	 * life of the activity.
	 */
	LocationClient locationClient;

	/**
	 * Stays null until the first fix arrives; saveMyPlaceAsCommonPlace refuses to save, and
	 * onGetPoiResult reports 0.0 distances, while it is null.
	 */
	private LatLng meLatLng;

	private String location_me;
	/**
	 * Used as the POI search city once known; until then setSearchContent falls back to the
	 * country-wide string.
	 */
	private String location_city;

	List<MapLatLng> list_LatLngs;
	/**
	 * Display strings built from list_history in the same order, so a list position indexes both
	 * lists alike.
	 */
	List<String> list_places;
	private PoiSearch poiSearch;

	private MyLiteOpenHelper myLiteOpenHelper;
	private SQLiteDatabase db;

	private ListView listView_every;

	private Cursor cursor;

	/**
	 * Rows of history_table newest first, each a map read by the keys "place", "lat" and "lon".
	 */
	private List<Map<String, Object>> list_history;

	private SuggestionSearch suggestionSearch;
	private ListView listView_everyTwo;

	private LinearLayout linear_common_history;

	/**
	 * Read from the launching intent in onStart; selects which preference file a chosen place is
	 * written to and is passed on to the route guide screen.
	 */
	int commonEdit;

	/**
	 * initView must run first because the later steps use the views, database helper and
	 * suggestion searcher it creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_common_edit_place);
		initView();
		startLocation(getApplicationContext());
		showHistoryList();
		suggestSearch();
		poiSearch();
	}

	private void initListHistory() {
	}

	/**
	 * Switches between the history panel and the suggestion list as the text changes, and requests
	 * fresh suggestions on every change.
	 */
	public void suggestSearch() {
		editText_place_common.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any edit hides history; when the edit leaves the field empty, afterTextChanged
				// runs afterwards and brings history back.
				linear_common_history.setVisibility(View.GONE);
				listView_everyTwo.setVisibility(View.VISIBLE);

				// Called on every change, including deletions, so each keystroke sends a new
				// suggestion request.
				searchPlace(editText_place_common.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (editText_place_common.getText().toString().equals("")) {
					linear_common_history.setVisibility(View.VISIBLE);
					listView_everyTwo.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Requests suggestions for the keyword across the whole country and then sets the listener;
	 * each call replaces the previously set listener.
	 */
	public void searchPlace(String searchPlace) {
		SuggestionSearchOption option = new SuggestionSearchOption();
		option.keyword(searchPlace);
		option.city("中国");
		suggestionSearch.requestSuggestion(option);
		suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				List<SuggestionResult.SuggestionInfo> infos = result
						.getAllSuggestions();

				// An empty or missing result returns early, so the list keeps showing the previous
				// suggestions.
				if (infos == null || infos.size() == 0) {
					return;
				} else {
					List<String> list_string_suggest = new ArrayList<String>();
					for (int i = 0; i < infos.size(); i++) {
						// The label joins city, district and key with no separator, e.g. "A", "B",
						// "C" gives "ABC"; a null field appears as the text "null" through string
						// concatenation.
						list_string_suggest.add("" + infos.get(i).city
								+ infos.get(i).district + infos.get(i).key);

					}
					HistoryPlace historyPlace = new HistoryPlace(
							list_string_suggest, CommonEditPlaceActivity.this,
							1);
					listView_everyTwo.setAdapter(historyPlace);
					listView_everyTwo
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Position indexes infos directly because the labels were
									// built in the same order; the search runs in the suggestion's
									// own city.
									poiSearch
											.searchInCity(new PoiCitySearchOption()
													.city(infos.get(position).city)
													.keyword(infos
															.get(position).key));
								}

							});
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The activity must be started with an extras bundle holding this key, since getExtras()
		// is dereferenced directly.
		commonEdit = this.getIntent().getExtras().getInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY);
	}

	private void initView() {
		findViewById(R.id.linear_place_commen).setOnClickListener(this);
		findViewById(R.id.linear_common_edit_back).setOnClickListener(this);
		findViewById(R.id.linear_place_me).setOnClickListener(this);
		findViewById(R.id.linear_place_map).setOnClickListener(this);

		linear_common_history = (LinearLayout) findViewById(R.id.linear_common_history);
		listView_every = (ListView) findViewById(R.id.listView_every);
		listView_everyTwo = (ListView) findViewById(R.id.listView_everyTwo);
		editText_place_common = (EditText) findViewById(R.id.editText_place_common);
		// Enter runs the same search as the search button; returning false lets the key event
		// continue to normal handling.
		editText_place_common.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// An empty field only shows a prompt; otherwise the keyboard is hidden before
					// the search starts.
					if (editText_place_common.getText() == null
							|| editText_place_common.getText().toString()
									.equals("")) {
						Toast.makeText(
								CommonEditPlaceActivity.this,
								getResources().getString(
										R.string.place_search_edit),
								Toast.LENGTH_SHORT).show();
					} else {
						DateNow.hidesoftKeyBoard(editText_place_common,
								CommonEditPlaceActivity.this);
						setSearchContent();
					}
				}
				return false;
			}
		});
		list_LatLngs = new ArrayList<MapLatLng>();
		list_places = new ArrayList<String>();

		myLiteOpenHelper = new MyLiteOpenHelper(this);
		db = myLiteOpenHelper.getWritableDatabase();

		suggestionSearch = SuggestionSearch.newInstance();
	}

	/**
	 * Picks the search city: the located city if a fix has arrived, otherwise the country-wide
	 * string; results arrive in onGetPoiResult.
	 */
	private void setSearchContent() {
		if ("".equals(editText_place_common.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.place_search_edit),
					Toast.LENGTH_SHORT).show();
		} else if (location_city != null) {
			poiSearch.searchInCity(new PoiCitySearchOption().city(location_city)
					.keyword(editText_place_common.getText().toString()));
		} else {
			poiSearch.searchInCity(new PoiCitySearchOption().city("中国")
					.keyword(editText_place_common.getText().toString()));
		}
	}

	/**
	 * Requests high-accuracy fixes with GPS, every 5 × 1000 = 5000 ms, in bd09ll coordinates.
	 * Address details are requested so getAddrStr and getCity are filled in.
	 */
	public void startLocation(Context context) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix overwrites all three fields together, so they always describe the same
				// fix.
				if (location != null) {
					location_me = location.getAddrStr();
					location_city = location.getCity();
					meLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
						Log.i("===定位==" + TAG, "==location_me=" + location_me);
				}
			}
		});
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption
				.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClientOption.setOpenGps(true);
		locationClientOption.setScanSpan(5 * 1000);
		locationClientOption.setCoorType("bd09ll");
		locationClientOption.setIsNeedAddress(true);
		locationClientOption.setAddrType("all");
		locationClient.setLocOption(locationClientOption);
		locationClient.start();
	}

	@Override
	public void onClick(View v) {
		// Back returns to MainActivity, the search row runs setSearchContent, "me" saves the
		// current fix, and map opens point selection.
		switch (v.getId()) {
		case R.id.linear_common_edit_back:
			Intent intent_back = new Intent(this, MainActivity.class);
			startActivity(intent_back);
			finish();
			break;
		case R.id.linear_place_commen:
			setSearchContent();
			break;
		case R.id.linear_place_me:
			saveMyPlaceAsCommonPlace();
			break;
		case R.id.linear_place_map:
			Intent intent_map = new Intent(this, MapSeclectPointActivity.class);
			Bundle bundle_map = new Bundle();
			// Tells the map screen it was opened from common-place editing and forwards the same
			// place key that this activity received.
			bundle_map.putInt(IntentArgument.INTENT_ROADNAV_COMMON_MAP_KEY, IntentArgument.INTENT_ROADNAV_COMMON_MAP_PLACE);
			bundle_map.putInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY, this.getIntent().getExtras()
					.getInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY));
			intent_map.putExtras(bundle_map);
			startActivity(intent_map);
			break;
		default:
			break;
		}
	}

	/**
	 * Rows are ordered by _id descending so the newest entries show first; tapping a row saves
	 * that row's place and coordinates and returns to MainActivity.
	 */
	private void showHistoryList() {
		cursor = myLiteOpenHelper
				.SelectCursor(
						"select * from history_table order by _id desc", null);
		list_history = myLiteOpenHelper.cursorToList(cursor);
		for (int i = 0; i < list_history.size(); i++) {
			list_places.add("" + list_history.get(i).get("place"));
		}
		HistoryPlace historyPlace = new HistoryPlace(list_places, this, 0);
		listView_every.setAdapter(historyPlace);
		listView_every.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the two known place keys write preferences; any other value just returns to
				// MainActivity without saving.
				if (commonEdit == IntentArgument.INTENT_ROADNAV_ME_PLACE) {
					SharedPreferences mePreferences = getSharedPreferences(
							"meplace", Context.MODE_APPEND);
					SharedPreferences.Editor editor = mePreferences.edit();
					// All values are stored as strings; lat and lon are the row's values turned to
					// text by concatenation.
					editor.putString("meplace_info",
							"" + list_history.get(position).get("place"));
					editor.putString("meplace_lat",
							"" + list_history.get(position).get("lat"));
					editor.putString("meplace_lon",
							"" + list_history.get(position).get("lon"));
					editor.commit();
				} else if (commonEdit == IntentArgument.INTENT_ROADNAV_COMPANY_PLACE) {
					SharedPreferences companyPreferences = getSharedPreferences(
							"companyplace", Context.MODE_APPEND);
					SharedPreferences.Editor editor = companyPreferences.edit();
					editor.putString("companyplace_info",
							"" + list_history.get(position).get("place"));
					editor.putString("companyplace_lat",
							"" + list_history.get(position).get("lat"));
					editor.putString("companyplace_lon",
							"" + list_history.get(position).get("lon"));
					editor.commit();
				}
				Intent intent_me = new Intent(CommonEditPlaceActivity.this,
						MainActivity.class);

				startActivity(intent_me);
				finish();
			}
		});

	}

	/**
	 * Saves the latest fix as the chosen place, but only once both the address and coordinates
	 * exist; otherwise shows a failure toast and stays.
	 */
	public void saveMyPlaceAsCommonPlace() {
		if (location_me != null && meLatLng != null) {
			if (commonEdit == IntentArgument.INTENT_ROADNAV_ME_PLACE) {
				SharedPreferences mePreferences = getSharedPreferences(
						"meplace", Context.MODE_APPEND);
				SharedPreferences.Editor editor = mePreferences.edit();
				editor.putString("meplace_info", location_me);
				// The double is stored as its decimal text, e.g. 39.9 becomes "39.9".
				editor.putString("meplace_lat", meLatLng.latitude + "");
				editor.putString("meplace_lon", meLatLng.longitude + "");
				editor.commit();
			} else if (commonEdit == IntentArgument.INTENT_ROADNAV_COMPANY_PLACE) {
				SharedPreferences companyPreferences = getSharedPreferences(
						"companyplace", Context.MODE_APPEND);
				SharedPreferences.Editor editor = companyPreferences.edit();
				editor.putString("companyplace_info", location_me);
				editor.putString("companyplace_lat", meLatLng.latitude + "");
				editor.putString("companyplace_lon", meLatLng.longitude + "");
				editor.commit();
			}
			Intent intent_me = new Intent(this, MainActivity.class);
			startActivity(intent_me);
			finish();
		} else {
			Toast.makeText(this, "获取位置信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates the POI searcher whose listener turns a successful result into three parallel lists
	 * and opens the route guide screen.
	 */
	public void poiSearch() {
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result or "not found" shows a toast and stops; other errors besides
				// NO_ERROR fall through with no action.
				if (result == null
						|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					Toast.makeText(CommonEditPlaceActivity.this, "未找到结果",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<String> list_poiInfo = new ArrayList<String>();
					List<MapLatLng> list_latLng = new ArrayList<MapLatLng>();
					List<Double> list_distances = new ArrayList<Double>();
					// Names, coordinates and distances are appended at the same index, so entry i
					// in each list describes the same POI.
					for (int i = 0; i < result.getAllPoi().size(); i++) {
						list_poiInfo.add(result.getAllPoi().get(i).name);
						MapLatLng mapLatLng = new MapLatLng();
						mapLatLng
								.setLat(result.getAllPoi().get(i).location.latitude);
						mapLatLng
								.setLon(result.getAllPoi().get(i).location.longitude);
						list_latLng.add(mapLatLng);
						double distance = 0.0;
						if (meLatLng != null) {
							// DistanceUtil returns metres, and dividing by 1000 gives kilometres,
							// e.g. 2350 m gives 2.35 before DateNow.bumberDouble is applied.
							distance = DistanceUtil.getDistance(meLatLng,
									result.getAllPoi().get(i).location) / 1000;
							distance = DateNow.bumberDouble(distance);
						}
						list_distances.add(distance);
					}

					FromPlaceToGuide fromPlaceToGuide = new FromPlaceToGuide();
					fromPlaceToGuide.setList_latlng(list_latLng);
					fromPlaceToGuide.setList_place(list_poiInfo);
					fromPlaceToGuide.setDistance(list_distances);

					Intent intent = new Intent(CommonEditPlaceActivity.this,
							PlaceSearchRouteGuideActivity.class);
					Bundle bundle = new Bundle();
					// The guide screen receives the lists, an icon choice and commonEdit, so it
					// knows which saved place the user is editing.
					bundle.putSerializable("suggestion", fromPlaceToGuide);
					bundle.putInt(IntentArgument.INTENT_ROADNAV_PIC_CHOOSE_KEY, JudgeTemp.ROADNAV_ICON_CHOOSE_COMMON);
					bundle.putInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY, commonEdit);

					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing here removes this screen from the back stack once results are
					// handed over.
					finish();
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic location requests started in startLocation.
		locationClient.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(CommonEditPlaceActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		return false;

	}
}
