/*
 * Shows the road-navigation home screen: two saved places, home and company, read from shared
 * preferences, and a list of earlier destinations read from history_table. onCreateView builds the
 * views and, while attached, starts the navigation engine and opens the database helper that
 * onStart then queries. onStart also starts a location client whose callback fills
 * myNowPlaceLatLng and myNowPlaceInfo. Tapping a history row or a saved place hands the current
 * fix and the chosen destination to BaiduInfo.setNavRoad, so routing can only begin after a
 * location has arrived. onPause stops location updates.
 */
package com.jallalor.eic.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.jallalor.eic.activity.CommonEditPlaceActivity;
import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.MapSeclectPointActivity;
import com.jallalor.eic.activity.PlaceMapSearchActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.SetRoadNavActivity;
import com.jallalor.eic.adapter.HistoryPlace;
import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.helper.MyLiteOpenHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.IsFinishCurrentPage;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主界面导航模块
 */
public class RoadNavFragment  extends Fragment implements View.OnClickListener{

	private TextView textView_home,textView_company;
	private ListView listView_roadnav_history;
	/**
	 * Latest fix from the location listener; it stays null until the first callback, and every
	 * navigation path checks it before routing.
	 */
	private LatLng myNowPlaceLatLng;
	/**
	 * Address text of the latest fix; it can be null even when coordinates exist, which the
	 * history and company paths treat as not ready.
	 */
	private String myNowPlaceInfo;
	/**
	 * Replaced by a new client on every onStart and stopped in onPause; history clicks restart it
	 * when no usable fix is held.
	 */
	private LocationClient locationClient;

	private MyLiteOpenHelper mysqLiteOpenHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	/**
	 * Rows of history_table as column-name maps, kept in the same order as list_place so one
	 * adapter position indexes both.
	 */
	private List<Map<String, Object>> list_history;
	/**
	 * Place names alone, the data handed to the HistoryPlace adapter.
	 */
	private List<String> list_place;
	private static final String TAG = "RoadNavFragment";

	HistoryPlace historyPlace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_roadnav, null);
		initView(view);
		// Engine start-up and the database helper need the host activity, so they run only while
		// attached; showHistoryList depends on the helper created here.
		if(isAdded()){
			//初始化导航控件
			BaiduNaviManager.getInstance().initEngine(getActivity(), getSdcardDir(), mNaviEngineInitListener,new LBSAuthManagerListener() {
				@Override
				public void onAuthResult(int status, String msg) {
					if (status != 0) {
						String result = "key校验失败, " + msg;
					}
				}
			});
			mysqLiteOpenHelper = new MyLiteOpenHelper(getActivity());
			db = mysqLiteOpenHelper.getWritableDatabase();
		}
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		//定位
		startLocation(getActivity());
		//点击历史地点listview时的监听和适配器
		//listView中历史地点显示
		showHistoryList();
	}

	public void initView(View view){
		view.findViewById(R.id.imageView_roadnav_left).setOnClickListener(this);
		view.findViewById(R.id.imageView_map_point).setOnClickListener(this);
		view.findViewById(R.id.linear_roadnav_search).setOnClickListener(this);
		view.findViewById(R.id.set_road_nav).setOnClickListener(this);
		view.findViewById(R.id.imageView_home).setOnClickListener(this);
		view.findViewById(R.id.imageView_company).setOnClickListener(this);
		view.findViewById(R.id.linear_company).setOnClickListener(this);
		view.findViewById(R.id.linear_home).setOnClickListener(this);
		textView_home = (TextView) view.findViewById(R.id.textView_home);
		textView_company = (TextView) view.findViewById(R.id.textView_company);
		listView_roadnav_history = (ListView) view.findViewById(R.id.listView_roadnav_history);

		list_history = new ArrayList<Map<String, Object>>();
		list_place = new ArrayList<String>();
		View footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fotter_listview_placemap, null);
		// The footer serves as the clear-history item; because it follows the rows, its position
		// equals the number of history rows, which the click listener uses to tell it apart.
		listView_roadnav_history.addFooterView(footerView, null, true);
		((ViewGroup)footerView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Fills the home and company labels with either the saved names or the placeholder text
		// that setHomeNavRoad and setCompanyNavRoad compare against.
		setCommonPlace();
	}
	/**
	 * listView中历史地点显示
	 */
	public void showHistoryList(){
		try{
			// Ordering by _id descending puts the highest ids, and so the newest inserted rows,
			// first.
			cursor = mysqLiteOpenHelper.SelectCursor("select * from history_table order by _id desc", null);
			if(list_place!=null && list_place.size()!=0)
				list_place.clear();
			if(list_history !=null && list_history.size()!=0)
				list_history.clear();
			//将数据存入list_history中
			list_history = mysqLiteOpenHelper.cursorToList(cursor);
			for (int i = 0; i < list_history.size(); i++) {
				// Concatenating with an empty string turns each value into text; a missing place
				// value becomes the text null.
				list_place.add(list_history.get(i).get("place")+"");
			}
			Log.i("====="+list_history, "======"+list_history);
			Log.i("====="+list_place, "======"+list_place);
			historyPlace = new HistoryPlace(list_place, getActivity(), 0);
			listView_roadnav_history.setAdapter(historyPlace);
			listView_roadnav_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> view, View itemView,
						int position, long id) {
					// 点击底部的清空项
					if(position==list_history.size()){
						if(list_history.size()!=0){
							PromptDialog.showDialog(getActivity(),getResources().getString(R.string.dialog_prompt_clear),
									getResources().getString(R.string.dialog_no),
									getResources().getString(R.string.dialog_yes), new View.OnClickListener() {

										@Override
										public void onClick(View button) {
											switch (button.getId()) {
											case R.id.button_prompt_no:
												PromptDialog.dismissDialog();
												break;
											case R.id.button_prompt_yes:
												PromptDialog.dismissDialog();
												// Deletes every row, then requeries and empties both
												// in-memory lists and asks the adapter and list view
												// to redraw, leaving only the footer.
												db.execSQL("delete from history_table");
												cursor.requery();
												list_place.clear();
												list_history.clear();
												historyPlace.notifyDataSetChanged();
												listView_roadnav_history.invalidateViews();
												break;
											}
										}
									});
						}
					}else {
						// The stored lat and lon come back as objects and are parsed through their
						// text form.
						double endlat = Double.parseDouble(list_history.get(position).get("lat")+"");
						double endlon = Double.parseDouble(list_history.get(position).get("lon")+"");
						LatLng endLatLng = new LatLng(endlat, endlon);
						// Routing needs both the address text and the fix; otherwise the location
						// client is restarted if stopped, so a later tap can succeed.
						if(myNowPlaceInfo!=null && myNowPlaceLatLng!=null){
							BaiduInfo.setNavRoad(myNowPlaceLatLng, myNowPlaceInfo, endLatLng, list_place.get(position), getActivity(),IsFinishCurrentPage.FINISH_NO);
						}else{
							if(locationClient!=null){
								if(!locationClient.isStarted()){
									locationClient.start();
								}
							}
						}
					}
				}
			});
		}catch(Exception e){
		}
	}

	//常用地点
	public void setCommonPlace(){
		// The meplace preferences hold the home entry; a missing meplace_info shows the
		// placeholder that marks home as unset.
		SharedPreferences mePreferences = getActivity().getSharedPreferences("meplace",Context.MODE_PRIVATE);
		String home_place = mePreferences.getString("meplace_info", null);
		if (home_place != null) {
			textView_home.setText(home_place);
		}else{
			textView_home.setText("点击设置");
		}
		// The company entry works the same way with the companyplace file and companyplace_info
		// key.
		SharedPreferences companyPreferences = getActivity().getSharedPreferences("companyplace",Context.MODE_PRIVATE);
		String company_place = companyPreferences.getString("companyplace_info",null);
		if (company_place != null) {
			textView_company.setText(company_place);
		}else{
			textView_company.setText("点击设置");
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops periodic location requests while the fragment is paused; onStart creates a new
		// client on return.
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.set_road_nav:
			//设置导航
			intent = new Intent(getActivity(),SetRoadNavActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView_roadnav_left:
			((MainActivity) getActivity()).onMenuClick();
			break;
		case R.id.linear_roadnav_search:
			//进行地点搜索
			SharePreferenceUtils.setShowFragment(getActivity(), 1);
			intent = new Intent(getActivity(),PlaceMapSearchActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.imageView_map_point:
			//进入地图进行地点选择
			intent = new Intent(getActivity(),MapSeclectPointActivity.class);
			bundle = new Bundle();
			// The map-selection screen receives 1 under INTENT_ROADNAV_COMMON_MAP_KEY.
			bundle.putInt(IntentArgument.INTENT_ROADNAV_COMMON_MAP_KEY, 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			//常用地点设置。
		case R.id.linear_home:
			// Tapping the row navigates home, or opens the editor when home is unset; the icon
			// case below always opens the editor.
			setHomeNavRoad();
			break;
		case R.id.imageView_home:
			// Same pattern as the search case: record 1, open the editor for the home place,
			// finish the host.
			SharePreferenceUtils.setShowFragment(getActivity(), 1);
			intent = new Intent(getActivity(), CommonEditPlaceActivity.class);
			bundle = new Bundle();
			bundle.putInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY, IntentArgument.INTENT_ROADNAV_ME_PLACE);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.linear_company:
			setCompanyNavRoad();
			break;
		case R.id.imageView_company:
			// Same as the home icon but passes INTENT_ROADNAV_COMPANY_PLACE so the editor works on
			// the company entry.
			SharePreferenceUtils.setShowFragment(getActivity(), 1);
			intent = new Intent(getActivity(), CommonEditPlaceActivity.class);
			bundle = new Bundle();
			bundle.putInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY, IntentArgument.INTENT_ROADNAV_COMPANY_PLACE);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().finish();
			break;
		}
	}
	//导航常用地点“家”
	public void setHomeNavRoad(){
		if(isAdded()){
			// The placeholder written by setCommonPlace stands for an unset place, so the editor
			// opens instead of routing.
			if (textView_home.getText().toString().equals("点击设置")) {
				SharePreferenceUtils.setShowFragment(getActivity(), 1);
				Intent intent = new Intent(getActivity(), CommonEditPlaceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY, IntentArgument.INTENT_ROADNAV_ME_PLACE);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().finish();
			}else {
				// Only the fix is required on this path, not the address text; if either stored
				// coordinate is missing the tap does nothing.
				if (myNowPlaceLatLng!=null) {
					SharedPreferences mePreferences = getActivity().getSharedPreferences("meplace",
							Context.MODE_PRIVATE);
					String home_place = mePreferences.getString("meplace_info", null);
					String home_lat_str = mePreferences.getString("meplace_lat", null);
					String home_lon_str = mePreferences.getString("meplace_lon", null);
					if (home_lat_str!=null && home_lon_str!=null) {
						LatLng home_endLatLng = new LatLng(Double.parseDouble(home_lat_str), Double.parseDouble(home_lon_str));
						BaiduInfo.setNavRoad(myNowPlaceLatLng, myNowPlaceInfo, home_endLatLng, home_place, getActivity(),IsFinishCurrentPage.FINISH_NO);
					}
				}
				else {
					Toast.makeText(getActivity(), "未获取当前位置信息", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	//导航常用地点“公司”
	public void setCompanyNavRoad(){
		if(isAdded()){
			if (textView_company.getText().toString().equals("点击设置")) {
				SharePreferenceUtils.setShowFragment(getActivity(), 1);
				Intent intent = new Intent(getActivity(), CommonEditPlaceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY, IntentArgument.INTENT_ROADNAV_COMPANY_PLACE);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().finish();
			}else {
				if (myNowPlaceLatLng!=null) {
					SharedPreferences companyPreferences = getActivity().getSharedPreferences("companyplace",
							Context.MODE_PRIVATE);
					String company_place = companyPreferences.getString("companyplace_info", null);
					String company_lat_str = companyPreferences.getString("companyplace_lat", null);
					String company_lon_str = companyPreferences.getString("companyplace_lon", null);
					if (company_lat_str!=null && company_lon_str!=null) {
						LatLng company_endLatLng = new LatLng(Double.parseDouble(company_lat_str), Double.parseDouble(company_lon_str));
						// Unlike the home path, a fix without address text shows a loading toast
						// instead of routing.
						if(myNowPlaceInfo!=null && myNowPlaceLatLng!=null){
							BaiduInfo.setNavRoad(myNowPlaceLatLng, myNowPlaceInfo, company_endLatLng, company_place, getActivity(),IsFinishCurrentPage.FINISH_NO);
						}else{
							Toast.makeText(getActivity(), "正在加载，请稍后", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "未获取当前位置信息", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 获取SD卡的路径，未挂载时返回null
	 */
	private String getSdcardDir() {
		// The storage root is returned only when the state is mounted.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	/**
	 * 导航引擎初始化监听
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
			Log.i("==========="+TAG, "===导航初始化成功=====");
		}
		@Override
		public void engineInitStart() {
			Log.i("==========="+TAG, "===导航初始化开始=====");
		}
		@Override
		public void engineInitFail() {
			Log.i("==========="+TAG, "===导航初始化失败=====");
		}
	};
	/**
	 * 地图开始定位
	 */
	public void startLocation(Context context) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					myNowPlaceInfo =  location.getAddrStr();
					myNowPlaceLatLng = new LatLng(location.getLatitude(),location.getLongitude());
					// Updates stop once a fix has address text and non-zero coordinates; until
					// then the 5000 ms scan span keeps requesting, and a 0.0 latitude or longitude
					// counts as no fix.
					if(myNowPlaceInfo!=null && myNowPlaceLatLng.latitude!=0.0 && myNowPlaceLatLng.longitude!=0.0){
						if(locationClient!=null && locationClient.isStarted()){
							locationClient.stop();
						}
					}
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

}
