/*
 * Shows a map with the phone's live position and the car's last reported position, and can plan a
 * walking route between them. onCreateView sets up the map, starts the location client
 * (setLocation) and the route searcher (poiSearch). If a device SN and car model are stored, it
 * also starts MyThread, which posts the user name to the server and turns the RESULT code into a
 * Message for handler. On success handler draws the car marker and stores toLatLng; on failure it
 * shows a toast and recenters on curLatLng. The find-car button needs both points, so it works
 * only after a location fix and a successful server reply.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jallalor.eic.activity.CarConditionRecordActivity;
import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.RouteManageActivity;
import com.jallalor.eic.activity.SafetyCheckActivity;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.JudgeTemp;
import com.jallalor.eic.utils.Service;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 主页面Fragment,进行一些初始化的操作
 * 显示地图界面以及各个功能按钮
 *
 */
public class MainFragment extends Fragment implements View.OnClickListener,SlidingMenu.OnOpenedListener{
	
	private static final String TAG = "MainFragment";
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * curLatLng is the phone position, replaced on every fix by the location listener and null
	 * until the first fix. toLatLng is the converted car position, set only by a successful server
	 * reply. Find-car needs both to be non-null.
	 */
	private LatLng curLatLng,toLatLng;
	private LocationClient locationClient;
	private RoutePlanSearch planSearch;
	/**
	 * Reply map from MyThread holding the LATITUDE and LONGITUDE values as strings. It is only
	 * read inside handler's SUCCESS branch.
	 */
	private Map<String, Object> map_result ;
	private WalkingRouteOverlay walkingRouteOverlay;
	Marker marker;
	public RelativeLayout relar_main_map;
	public BDLocationListener bdLocationListener;
	/**
	 * Read by putOneMarker to pick the car icon. The handler sets it to 2 before drawing, and
	 * putOneMarker puts it back to 0.
	 */
	private int markerType = 0;
	private String userName;
	
	
	/**
	 * Receives the msg.what codes set by MyThread on the worker thread, so all map and toast work
	 * runs here rather than on that thread. The failure branches check isAdded() because a reply
	 * can arrive after the fragment has left its activity, when getResources() would fail.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				map_result = (Map<String, Object>) msg.obj;
				Log.i("=========MainFragment","====map_result=="+String.valueOf(map_result));
				try {
					// Both values must be non-empty strings. If a key is missing, toString throws,
					// the empty catch swallows it, and nothing is drawn or recentered.
					if (!"".equals(map_result.get("LATITUDE")
							.toString())
							&& !"".equals(map_result
									.get("LONGITUDE").toString())) {// 纬度和经度都不为空时，在地图上标出该位置

						LatLng latLng = new LatLng(Double
								.parseDouble(map_result.get("LATITUDE").toString()),
								Double.parseDouble(map_result
										.get("LONGITUDE").toString()));
						// The point after DateNow.jiupian, not the raw server point, is drawn and
						// used as the walking-route destination.
						toLatLng = DateNow.jiupian(latLng);
						// Selects the icon in putOneMarker, which resets markerType to 0 after use.
						markerType = 2;
						// Clearing first removes the previous car marker and any route overlay, so
						// only one car marker is on the map after a refresh.
						baiduMap.clear();
						putOneMarker(toLatLng);
						// Stores the car point under mode 1, the same mode onCreateView passes to
						// getStartCenter when it sets up the map.
						BaiduInfo.setStartCenter(getActivity(), 1, toLatLng);
					} else {
						if(isAdded()){
							Toast.makeText(getActivity(), getResources().getString(R.string.nothing_main), Toast.LENGTH_SHORT).show();
							// If no location fix has arrived yet, curLatLng is null. Any exception
							// here is swallowed by the surrounding catch.
							setPosition(curLatLng);
						}
						
					}
				} catch (Exception e) {
				}
				break;
			// Raw code 3 comes from MyThread when the coordinate map is null or empty, when RESULT
			// is 1604, or when RESULT is missing.
			case 3:// 没有搜到信息
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.nothing_main), Toast.LENGTH_SHORT).show();
					try {
						setPosition(curLatLng);
					} catch (Exception e) {
					}
				}
				break;
			case HandlerInteger.USER_NOTEXISTS:// 用户名不存在
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
					try {
						setPosition(curLatLng);
					} catch (Exception e) {
					}
				}
				break;
			// Raw code 2 comes from MyThread when RESULT is 9999.
			case 2://服务器没数据
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposeninenodate), Toast.LENGTH_SHORT).show();
					try {
						setPosition(curLatLng);
					} catch (Exception e) {
					}
				}
				break;
			// Sent when HttpClientHelper.doPostSubmit returns null.
			case HandlerInteger.TIMEOUT:// 连接超时
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
					try {
						setPosition(curLatLng);
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Fragment界面创建时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化view,地图，用户名，以及设置地图所放级别以及定位，找车等功能
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The map SDK must be initialized with the application context before the layout that
		// contains the MapView is inflated.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.fragment_mian_map, null);
		initView(view);//初始化view
		
		mapView = (MapView) view.findViewById(R.id.bmapView_main);
		baiduMap = mapView.getMap();
		BaiduInfo.zoomInAndOut(mapView);//设置缩放比例尺
		BaiduInfo.setPercent(baiduMap, 14.0F);//设置地图的比例尺
		BaiduInfo.removeViewLogo(mapView);//删除百度的logo
		// Reads the center stored under mode 1, which the handler writes after each successful car
		// lookup.
		BaiduInfo.getStartCenter(baiduMap, getActivity(), 1);
		
		// A saved user name from a recreated fragment wins; otherwise the one in shared
		// preferences is used.
		if (savedInstanceState != null) {
			userName = savedInstanceState.getString("username");
		} else {
			userName = SharePreferenceUtils.getUsername(getActivity());
		}
		//判断设备类型，做出提示
		if (SharePreferenceUtils.getCarModel(getActivity()) == null
				|| ("").equals(SharePreferenceUtils.getCarModel(getActivity()))) {
			if(isAdded()){
				DateNow.showDeviceDialog(getActivity(), null, JudgeTemp.DIALOG_MODE_CHOOSE, getResources().getString(R.string.dialog_mode), getActivity().getString(R.string.dialog_type));
			}
			
		}
		
		BaiduInfo.getStartCenter(baiduMap, getActivity(), 1);
		// The order matters. setLocation uses baiduMap, which is set above. poiSearch creates
		// planSearch, which the find-car click and onDestroy both use.
		setLocation();
		poiSearch();
		// Only null is checked here, so an empty SN or car model still starts the request.
		if(SharePreferenceUtils.getSn(getActivity()) != null && SharePreferenceUtils.getCarModel(getActivity()) != null){
			startThread();
		}
		
		
		return view;

	}
	/**
	 * 保存当前的用户名
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "username" key that onCreateView reads back.
		outState.putString("username", userName);
	}
	/**
	 * 初始化view
	 */
	public void initView(View view) {
		view.findViewById(R.id.imageView_main_test).setOnClickListener(this);
		view.findViewById(R.id.imageView_main_record).setOnClickListener(this);
		view.findViewById(R.id.imageView_main_manager).setOnClickListener(this);
		view.findViewById(R.id.imageView_main_left).setOnClickListener(this);
		view.findViewById(R.id.imageView_main_findcar).setOnClickListener(this);
		view.findViewById(R.id.imageView_main_refresh).setOnClickListener(this);
		relar_main_map = (RelativeLayout) view.findViewById(R.id.relar_main_map);
	}
	/**
	 * Fragment界面开始时调用
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.i("=========MainFragment", "====onStart===");		
		// Restarts location updates that onStop stopped. On the first start the client is already
		// running from setLocation, so isStarted() prevents a second start.
		if(locationClient != null && !locationClient.isStarted()){
			locationClient.start();
		}
	}
	/**
	 * Fragment界面销毁时调用
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("=========MainFragment", "====onDestroyView===");		
	}
	/**
	 * Fragment界面分离时调用
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("=========MainFragment", "====onDetach===");		
	}
	
	/**
	 * Fragment界面停止时调用
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.i("=========MainFragment", "====onStop===");
		// Location updates start in setLocation from onCreateView, and again in onStart.
		if(locationClient != null && locationClient.isStarted()){
			locationClient.stop();
		} 
		
	}
	/**
	 * Fragment界面销毁时调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (baiduMap != null){
			baiduMap.setMyLocationEnabled(false);	
			
		}
		// Both objects are created in onCreateView, so this assumes that method has run.
		planSearch.destroy();
		mapView.onDestroy();
	}
	/**
	 * Fragment界面暂停时调用
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The MapView must receive the fragment's pause and resume calls to manage its rendering.
		mapView.onPause();
		Log.i("=========MainFragment", "====onPause===");		
	}
	/**
	 * Fragment界面重新启动时调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		Log.i("=========MainFragment", "====onResume===");		
	}
	
	/**
	 * 根据经纬度画出一个标志
	 * @param curLatLng 标志的坐标
	 */
	private void putOneMarker(LatLng curLatLng) {
		// Stays null unless markerType is 2 or 4.
		BitmapDescriptor bitmapDescriptor = null;
		// Only markerType 2 or 4 picks an icon. Any other value leaves the marker with a null icon.
		if (markerType == 2) {
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.main_mycar);

			markerType = 0;
		}
		if (markerType == 4) {
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.main_mycar);
			markerType = 0;
		}
		// The marker is placed at the given point and the map is then centered on it.
		OverlayOptions overlayOptions = new MarkerOptions()
				.icon(bitmapDescriptor).position(curLatLng);
		try {
			baiduMap.addOverlay(overlayOptions);// 添加以上选择的类型到地图
			// 设置百度中心点
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(curLatLng)
							.build());
			baiduMap.setMapStatus(statusUpdate);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * 进行定位自己的经纬度
	 */
	@SuppressLint("ShowToast")
	public void setLocation() {
		// The my-location layer must be on before setMyLocationData has any visible effect.
		// onDestroy turns it off again.
		baiduMap.setMyLocationEnabled(true);		
		locationClient = new LocationClient(getActivity());
		// Called on every fix. It updates curLatLng, the origin for the find-car route and the
		// recenter target in every handler failure branch.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					curLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					Log.i("=======MainFragment","====curLatLng===="+String.valueOf(curLatLng));
					try {
						// Accuracy comes from the fix radius; the direction is a fixed 100, not
						// the device heading.
						MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(curLatLng.latitude).longitude(curLatLng.longitude)
						.build();
						baiduMap.setMyLocationData(locData);						
					} catch (Exception e) {
					}
				}
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

		option.setOpenGps(true);// 打开gps
		// Fixes are asked for in the bd09ll coordinate type, so curLatLng can go straight into
		// MyLocationData and route planning.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 5000 ms, about every five seconds while the client runs.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}
	/**
	 * 将地图中心移到指定位置
	 * @param latLng
	 */
	public void setPosition(LatLng latLng){
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder()
						.target(latLng).build());
		baiduMap.setMapStatus(statusUpdate);
	}
	
	/**
	 * 步行搜索 
	 */
	public void poiSearch() {
		
		 // Created once per view. Results arrive asynchronously through the listener below, not as
		 // return values of walkingSearch.
		 planSearch = RoutePlanSearch.newInstance();
		 planSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
				@Override
				public void onGetWalkingRouteResult(
						WalkingRouteResult walkingRouteResult) {
					try {
						// Only the first route line is drawn. Any error code shows a toast, and an
						// exception such as an empty line list is swallowed.
						if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {// 搜索到结果
							walkingRouteOverlay = new MyWalkingRouteOverlay(
									baiduMap);
							walkingRouteOverlay.setData(walkingRouteResult
									.getRouteLines().get(0));
							walkingRouteOverlay.zoomToSpan();// 缩放后地图中呈现路线
							walkingRouteOverlay.addToMap();
						} else {
							Toast.makeText(getActivity(), "无步行路线", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}

				// Only walking searches are issued, so the transit and driving callbacks do
				// nothing.
				@Override
				public void onGetTransitRouteResult(
						TransitRouteResult transitRouteResult) {
					
				}

				@Override
				public void onGetDrivingRouteResult(
						DrivingRouteResult drivingRouteResult) {
					
				}
			});

	}
	/**
	 * view各个控件的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_main_left:// 主页面左上角按钮
			((MainActivity)getActivity()).onMenuClick();
			break;
		case R.id.imageView_main_refresh:// 刷新按钮
			try {
				// Sends the same last-position request as onCreateView, but without the SN and
				// car-model check.
				startThread();
			} catch (Exception e) {
			}
			
			break;
		case R.id.imageView_main_findcar:// 找车的按钮
			// Removing the old route before searching keeps at most one route overlay on the map.
			if (walkingRouteOverlay != null) {
				walkingRouteOverlay.removeFromMap();
			}
			// Example: before any successful server reply, toLatLng is null, so the toast is shown
			// even if a location fix exists.
			if (curLatLng != null && toLatLng != null) {// 如果当前两个点存在
				// The result is delivered later to onGetWalkingRouteResult in poiSearch.
				planSearch
						.walkingSearch((new WalkingRoutePlanOption())
								.from(PlanNode.withLocation(curLatLng))
								.to(PlanNode.withLocation(toLatLng)));

				return;
			} else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.nothing_main), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imageView_main_record:// 主页面记录按钮
			// Opens the record screen only when a device SN is stored. It passes the user name,
			// sets setShowFragment to 0, and finishes the host activity.
			if(SharePreferenceUtils.getSn(getActivity()) != null){
				SharePreferenceUtils.setShowFragment(getActivity(), 0);
				Intent intent_main = new Intent(getActivity(),
	    				CarConditionRecordActivity.class);
		    	Bundle bundle_main = new Bundle();
		    	bundle_main.putString("username", userName);
		    	intent_main.putExtras(bundle_main);
		    	startActivity(intent_main);
		    	getActivity().finish();
			}else{
				DateNow.showDeviceDialog(getActivity(), null, JudgeTemp.DIALOG_SN_BOUND, null, getActivity().getResources().getString(R.string.dialog_device_bound));
			}
			
			break;
		case R.id.imageView_main_manager:// 主页面路线管理按钮
			// Same SN gate, show-fragment reset, user-name extra and host finish as the record
			// button, here for route management.
			if(SharePreferenceUtils.getSn(getActivity()) != null){
				SharePreferenceUtils.setShowFragment(getActivity(), 0);
				Intent intent_main_routemanager = new Intent(getActivity(),
						RouteManageActivity.class);
				Bundle bundle_main_routemanager = new Bundle();
				bundle_main_routemanager.putString("username", userName);
				intent_main_routemanager.putExtras(bundle_main_routemanager);
				startActivity(intent_main_routemanager);
				getActivity().finish();
			}else{
				DateNow.showDeviceDialog(getActivity(), null, JudgeTemp.DIALOG_SN_BOUND, null, getActivity().getResources().getString(R.string.dialog_device_bound));
			}
			
			break;
		case R.id.imageView_main_test:// 安全检测按钮
			if(SharePreferenceUtils.getSn(getActivity()) != null){
				SharePreferenceUtils.setShowFragment(getActivity(), 0);
				Intent intent_safe = new Intent();
				intent_safe.setClass(getActivity(), SafetyCheckActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", userName);
				// Besides the user name, the "trouble" extra tells the safety-check screen it was
				// opened from this page.
				bundle.putString("trouble", "main");
				intent_safe.putExtras(bundle);
				startActivity(intent_safe);
				getActivity().finish();
			}else{
				DateNow.showDeviceDialog(getActivity(), null, JudgeTemp.DIALOG_SN_BOUND, null, getActivity().getResources().getString(R.string.dialog_device_bound));
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * post数据用户名
	 * @return
	 */
	public List<NameValuePair> getUser() {
		// Request body: the SERVICE name for the last-position query plus the current user name.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("SERVICE",
				Service.SERVICE_LASTPOSITION));
		paramsList.add(new BasicNameValuePair("USER", userName));
		return paramsList;
	}
	/**
	 * 子线程post,根据handle发送消息
	 *
	 */
	class MyThread extends Thread implements Runnable{
		@Override
		public void run() {
			try {
				Map<String, Object> map = null;
				String jsonString = null;
				Map<String, Object> latLngMap = null;
				// A null result is treated as a timeout below.
				byte[] data = HttpClientHelper.doPostSubmit(
	    				"https://api.example:5566", getUser());
	    		Message msg = new Message();
	    		if(data != null){
	    			jsonString = new String(data);
	    			
	    			// The same JSON string is parsed twice: once for RESULT, then again for the
	    			// coordinates when RESULT is 1000.
	    			map = JsonHelper.jsonStringToMap(jsonString,
	    					new String[] {"RESULT"}, null);
	    			Log.i("=========MainFragment","====map=="+String.valueOf(map));
	    			if (map.get("RESULT") != null) {
	    				// Code mapping: 1000 leads to SUCCESS with coordinates, or 3 if the map is
	    				// null or empty. 1001 maps to USER_NOTEXISTS, 9999 to 2, and 1604 or a
	    				// missing RESULT to 3. Any other RESULT leaves msg.what at its default 0.
	    				if(map.get("RESULT").equals("1000")){

		    				latLngMap = JsonHelper.jsonStringToMap(jsonString,
		    						new String[] { "LATITUDE","LONGITUDE" },
		    						null);
		    				Log.i("=========MainFragment","====latLngMap=="+String.valueOf(latLngMap));
		    				if (latLngMap != null) {
		    					if(latLngMap.size() != 0 ){
		    						msg.obj = latLngMap;
			    					msg.what = HandlerInteger.SUCCESS;
			    					
		    					}else{
		    						msg.what = 3;
		    					}
		    					
		    				}else{
		    					msg.what = 3; 
		    				}
	    					
		    			}else if(map.get("RESULT").equals("1001")){
		    				msg.what = HandlerInteger.USER_NOTEXISTS;
		    				
							
		    			}else if(map.get("RESULT").equals("9999")){
		    				msg.what = 2;
		    				
		    			}else if(map.get("RESULT").equals("1604")){
	    					msg.what = 3;
	    				}
	    			}else{
	    				msg.what = 3;
	    			}

	    			// Posts to handler, which runs the map and toast updates on the main thread.
	    			handler.sendMessage(msg);
	    		}else{
	    			handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
	    		}
				
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}
	/**
	 * 子线程
	 */
	public void startThread() {
		// Starts a new worker only when a network is available; otherwise it shows a toast, so a
		// refresh does nothing offline.
		if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
			new MyThread().start();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}

	}
	
	
	/**
	 * Route overlay used for find-car results. It returns null for both the start and terminal
	 * marker icons, and its other overrides just call the parent.
	 */
	public class MyWalkingRouteOverlay extends WalkingRouteOverlay{
		public MyWalkingRouteOverlay(BaiduMap baiduMap){
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			BitmapDescriptorFactory.fromBitmap(null);
			return null;
		}
		@Override
		public boolean onRouteNodeClick(int i) {
			return super.onRouteNodeClick(i);
		}
		@Override
		public void setData(WalkingRouteLine route) {
			 super.setData(route);
		}
		
	}
	/**
	 * 打开侧滑逻辑
	 */
	@Override
	public void onOpened() {
		// Opening the sliding menu only writes a log line here.
		Log.i("===MainFragment", "====打开slidingmenu==");
	}
	
	
	
}
