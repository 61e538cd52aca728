/*
 * Lets the user long-press the map to drop one draggable marker, then reverse-geocodes its
 * position and shows the address in placeTextView. Location fixes keep startLatLng and startPlace
 * current as the route origin. Long press and drag end set endLatLng and trigger the geocoder. The
 * finish button, depending on an intent extra, either stores the point in history_table and starts
 * navigation, or saves it as home or company in preferences and returns to MainActivity. Map view,
 * geocoder and location client follow the activity lifecycle.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jallalor.eic.helper.MyLiteOpenHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.IsFinishCurrentPage;

/**
 * 此类作用：在地图上长按选择目标点
 * 
 */

public class MapSeclectPointActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {
 	
	/**
	 * 定义百度相关
	 */
	private MapView mapView;											//地图View
	private LocationClient locationClient;
	private BaiduMap baiduMap;
	private TextView placeTextView;
	/**
	 * Address of the latest location fix; null until the first fix arrives.
	 */
	private String startPlace;											//位置名称字符串
 	private LatLng startLatLng;										//位置名称坐标
	/**
	 * Target point, null until the first long press; the finish button does nothing while it is
	 * null.
	 */
	private LatLng endLatLng;
	/**
	 * Only the first long press creates a marker; after that the marker is moved by dragging.
	 */
	private int longPressCount;
	Marker marker;
	
	/**
	 * 定义往数据库储存常用地点相关
	 */
	private MyLiteOpenHelper mysqLiteOpenHelper;
	/**
	 * Used only to insert rows into history_table.
	 */
	private SQLiteDatabase db;
	GeoCoder mSearch = null; 											//逆地理编码实例
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK is initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());				//注册工具
		setContentView(R.layout.activity_map_seclect_point);
		mapView = (MapView) findViewById(R.id.roadnav_map_point);
		baiduMap = mapView.getMap();
		mSearch = GeoCoder.newInstance();								//初始化逆地理编码功能
		mSearch.setOnGetGeoCodeResultListener(this);
		initView(); 
		mysqLiteOpenHelper = new MyLiteOpenHelper(getApplicationContext());
		// The insert in onClick needs this handle to be writable, which getReadableDatabase
		// provides when storage allows writing.
		db = mysqLiteOpenHelper.getReadableDatabase();  				//以读写方式打开数据库，否则数据库只读。
		//已有标记时反查其地址
		if(marker!=null){ 
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(marker.getPosition()));
		}
		/**
		 * 长按标记 释放实现逆地理编码
		 */
		baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDragStart(Marker arg0) {
			}
			public void onMarkerDragEnd(Marker arg0) {
 				// After a drag, the target and the shown address are both refreshed for the new
 				// position.
 				endLatLng = arg0.getPosition();
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(arg0.getPosition()));
			}
			public void onMarkerDrag(Marker arg0) {
			}
		});
		setLocation();
		/**
		 * 长按地图生成标签，并把该标签位置通过逆地理编码反查出该位置的经纬度和名称
		 */
		baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng latLng) {
				if(longPressCount==0){
				setPoint(latLng);
				endLatLng = latLng;
				// The answer arrives asynchronously in onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                longPressCount = longPressCount + 1;}
			}
		});
	}
	/**
	 * 定位当前所在位置
	 */
     @SuppressLint("ShowToast")
	 public void setLocation() {
		baiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(this); 						// 创建定位实例
		BDLocationListener myListener = new BDLocationListener() {		//创建定位监听器
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || mapView == null)
					return;
				// Every fix overwrites the origin, so navigation uses the latest fix before finish
				// is pressed.
				startLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				startPlace = location.getAddrStr();
				try{
					MyLocationData locData = new MyLocationData.Builder()	//定位成功后，在地图上标记当前所在位置。
							.accuracy(location.getRadius()).direction(100)
							.latitude(startLatLng.latitude)
							.longitude(startLatLng.longitude).build();
					baiduMap.setMyLocationData(locData);
				}catch(Exception e){
				}
			}
		};
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// GPS-backed high accuracy, coordinates in the map's own bd09ll system, and address lookup
		// so getAddrStr is filled.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); 						 //设置返回百度坐标
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);			//设置定位参数
		locationClient.start();
	}

	/**
	 * 在指定点添加可拖动的标记
	 * @param point
	 */
	public void setPoint(LatLng point){
        try{
        	BitmapDescriptor bitmap = BitmapDescriptorFactory
    				.fromResource(R.drawable.replay_end);   		//把bitmap实例化
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap).zIndex(9).draggable(true);				//长按地图制定点  
			// A failure here is swallowed and leaves marker unchanged.
			marker = (Marker) baiduMap.addOverlay(option);
			
        }catch(Exception e){
        	
        }
}
	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.imageView_roadnav_map_point_finish)
				.setOnClickListener(this);
		findViewById(R.id.imageView_roadnav_map_point_back)
				.setOnClickListener(this);
		placeTextView = (TextView) findViewById(R.id.textView_map_point_place);				//显示逆地理编码得到的地址
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_roadnav_map_point_back:
              finish();
			break;
		// 导航
		case R.id.imageView_roadnav_map_point_finish:
		    // Acts only once the text view shows something other than the long-press prompt and a
		    // target exists.
		    if(!"请长按添加目标".equals(placeTextView.getText().toString())&&endLatLng!=null){
		    	
		    int intent_choose = getIntent().getExtras().getInt(IntentArgument.INTENT_ROADNAV_COMMON_MAP_KEY);	  //前向标签，这里为1，常用地点标签，这里为2
 		    // Value 1 means a history entry: the row is inserted, then route navigation runs from
 		    // the current fix to the target.
 		    if(intent_choose == 1){												//历史记录，需要添加数据库
				ContentValues cv = new ContentValues();
				cv.put("place",placeTextView.getText().toString());		//key为字段名，value为值
				cv.put("lat", endLatLng.latitude);
				cv.put("lon", endLatLng.longitude);
				db.insert("history_table", null,cv);
				BaiduInfo.setNavRoad(startLatLng,startPlace,endLatLng,placeTextView.getText().toString(), this,IsFinishCurrentPage.FINISH_YES);
			}
 			else
            if(intent_choose == IntentArgument.INTENT_ROADNAV_COMMON_MAP_PLACE)												//中心主页常用页面，将数据存在SharedPreferences中
            {	
            	// Saves the common place, relaunches MainActivity and closes this screen; any
            	// other value does nothing.
            	setCommonPlace();
            	Intent intent_road = new Intent(this,MainActivity.class);
                startActivity(intent_road);
  				finish();
            }
 		 }
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On success the address replaces the prompt and enables the finish button; on failure the
		// text is left as it was.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				placeTextView.setText(result.getAddress());
		} else {
			Toast.makeText(MapSeclectPointActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
		}
	}
/** 
 *将用户常用地址存到SharedPreferences,这里只支持一个家和一个公司，再添加地址时，将会替换原来的
 */
	public void setCommonPlace()
	{   int intent_commonEdit = getIntent().getExtras().getInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY);  //判断是家还是公司，家为1，公司为2
		// There is one slot each for home and company, so a later save overwrites the same keys.
		// Coordinates are stored as decimal strings, e.g. 39.9 becomes "39.9". Any other value
		// writes nothing.
		if(intent_commonEdit == IntentArgument.INTENT_ROADNAV_ME_PLACE )
		{
			SharedPreferences mePreferences = getSharedPreferences("meplace",Activity.MODE_APPEND);
		    SharedPreferences.Editor editor = mePreferences.edit();
		    editor.putString("meplace_info", placeTextView.getText().toString());
		    editor.putString("meplace_lat", endLatLng.latitude+"");				
		    editor.putString("meplace_lon", endLatLng.longitude+"");
		    editor.commit();
		}else if(intent_commonEdit == IntentArgument.INTENT_ROADNAV_COMPANY_PLACE ){
			SharedPreferences companyPreferences = getSharedPreferences("companyplace",Activity.MODE_APPEND);
		    SharedPreferences.Editor editor = companyPreferences.edit();
		    editor.putString("companyplace_info", placeTextView.getText()+"");
		    editor.putString("companyplace_lat", endLatLng.latitude+"");
		    editor.putString("companyplace_lon", endLatLng.longitude+"");
		    editor.commit();
		}
	}
	/**
	 * 地图生命周期与Activity同步
	 */
	@Override
	protected void onPause() {
		// The map view is paused and resumed together with the activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mapView.onDestroy();
		// Releases the geocoder created in onCreate and stops the location client.
		mSearch.destroy();
		locationClient.stop();
		super.onDestroy();
	}

}
