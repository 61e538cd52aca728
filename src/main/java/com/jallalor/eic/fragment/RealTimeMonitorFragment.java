/*
 * Shows a live vehicle monitor: a map with the car's position, plus text views of engine, fuel and
 * driving figures, kept fresh by polling a server. onResume starts a poll thread that launches a
 * MyThread request about every 10 seconds, and a progress thread that sweeps the progress bar over
 * the same period. onPause raises the stopPolling and stopProgress flags and interrupts both
 * threads. Each MyThread posts its parsed reply map to handler, which on the UI thread moves the
 * car marker, fills the speed and time strip through setCircleContent and fills the other figures
 * through showRealTimeData. The username and map zoom are kept across recreation through the saved
 * instance state.
 */
package com.jallalor.eic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class RealTimeMonitorFragment extends Fragment implements View.OnClickListener{
	private final static String TAG="RealTimeMonitorFragment";
	private TextView textView_real_endurancekm;//续航里程
	private TextView textView_real_maxspeed;//最高转速
	private TextView textView_real_oil100km;//百公里油耗
	private TextView textView_real_speed;//实时转速
	private TextView textView_real_mileage;//累计里程
	private TextView textView_real_voltage;//电压
	private TextView textView_real_carspeed;//最高时速
	private TextView textView_real_temperature;//水温
	private TextView textView_real_rewingup;  //急加速
	private TextView textView_fragment_monitor_fuelevery;  //实时油耗
	private TextView textView_real_rewingdown;//急减速
	private TextView textView_real_idlelong;//怠速
	private TextView textView_real_oil;//已用油量
	private TextView textView_monitor_starttime;
	private TextView textView_fragment_monitor_nowtime;  
	private TextView textView_fragment_monitor_speednow; //车速
	private LinearLayout  linearLayout_monitor_nowshow;//当前时间和速度的显示布局
	private LinearLayout linear_routemanager_starttime2;
	private ImageView imageView_routemanager_monitor_back;
	private ProgressBar progressBar_routemanager_realtime;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * Latest parsed reply, written by handler before setCircleContent reads it, so
	 * setCircleContent must only run after a SUCCESS message.
	 */
	private Map<String,Object> map_result;
	LatLng latLng;
	private String  username;
	int current;
	private MyKeyCheckService myKeyCheckService;
	private Thread pollThread;
	private Thread progressThread;
	/**
	 * Set to 1 by onPause and back to 0 by onResume; the poll loop checks it after each request
	 * and sleep, so a flag raised mid-sleep only takes effect once the interrupt or the next check
	 * ends the loop.
	 */
	private int stopPolling = 0;
	private int stopProgress=0;
	/**
	 * Starts at 14 and is overwritten by the map status listener and by restored state, so the
	 * zoom a user picked survives rotation.
	 */
	private float mapZoom = 14;
	/**
	 * Not reset in onResume, so only the very first loop pass since creation skips the 10 second
	 * sleep.
	 */
	private int pollCount=0;
		/**
		 * Fills the current fuel, speed and time views from map_result; a blank value shows "0" or
		 * "--" instead of an empty view, and the speed unit is only looked up while the fragment
		 * is attached, because getResources needs an activity.
		 */
		public void setCircleContent(){
			if("".equals(map_result.get("OILREALTIME").toString())){
				textView_fragment_monitor_fuelevery.setText("0");	
				}else{
					textView_fragment_monitor_fuelevery.setText(map_result.get("OILREALTIME").toString());	
				}
				
				if("".equals(map_result.get("SPEED").toString())){
					textView_fragment_monitor_speednow.setText("0");
				}else{
					if(this.isAdded()){
					textView_fragment_monitor_speednow.setText(map_result.get("SPEED").toString()+this.getResources().getString(R.string.unit_kmh));
					}
				}
				if("".equals(map_result.get("TIME").toString())){
					textView_fragment_monitor_nowtime.setText("--");
				}else{
					textView_fragment_monitor_nowtime.setText(map_result.get("TIME").toString());
				}
			
		}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("==RealTimeMonitorFragment","=onAttach="); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("==RealTimeMonitorFragment", "=onCreate=");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The map SDK must be initialized before the layout holding the MapView is inflated, or
		// inflation of that view fails.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("error_code");
		myKeyCheckService = new MyKeyCheckService();
		// This receiver stays registered until onDestroy unregisters it, so the two calls must
		// stay paired.
		getActivity().registerReceiver(myKeyCheckService,filter);
		View view = inflater.inflate(R.layout.fragment_routemanager_monitor, container,false);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		initView(view);
		// A recreated fragment takes the username and zoom saved by onSaveInstanceState; a fresh
		// one reads the username from shared preferences and keeps the default zoom of 14.
		if(savedInstanceState != null) {
			username = savedInstanceState.getString("username");
			mapZoom = savedInstanceState.getFloat("scale");
		}else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		mBaiduMap = mMapView.getMap();
		BaiduInfo.getStartCenter(mBaiduMap, getActivity(),3);
		BaiduInfo.zoomInAndOut(mMapView);
		mBaiduMap.setTrafficEnabled(true);  //开启交通图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  //普通模式
		BaiduInfo.removeViewLogo(mMapView);
		// Applies mapZoom after the map setup calls above, so a restored zoom wins over whatever
		// those calls set.
		BaiduInfo.setPercent(mBaiduMap, mapZoom);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Only the final zoom of a gesture is kept; onSaveInstanceState saves the map's
				// live zoom instead, so the two usually agree.
				mapZoom = arg0.zoom;
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {}
		});
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {    //存储所需要保存的数据
		super.onSaveInstanceState(outState);
		outState.putString("username",username);
		// Read back under the key "scale" in onCreateView.
		outState.putFloat("scale", mBaiduMap.getMapStatus().zoom);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Both flags are cleared before setMapAndThread starts new threads; otherwise the new
		// loops would quit after their first pass because onPause left the flags at 1.
		stopProgress = 0;
		stopPolling = 0;
		setMapAndThread();
	}
	
	/**
	 * Runs on the UI thread and turns each MyThread reply into view updates. Every case first
	 * checks isAdded, because a reply can arrive after the fragment has left its activity, and
	 * then getResources or the views would fail.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				map_result =  (Map<String, Object>) msg.obj;
				if(RealTimeMonitorFragment.this.isAdded()){  
				try {
					Log.i("====RealTimeMonitorFragment", "==map_result===="+String.valueOf(map_result) );
					// A position is drawn only when both coordinates are present and non-blank;
					// otherwise the code falls through to the status check in the else branch.
					if( ((map_result.get("LATITUDE")!=null))&&(!"".equals(map_result.get("LATITUDE").toString()))&& (map_result.get("LONGITUDE")!= null)&&(!"".equals(map_result.get("LONGITUDE").toString()))){
						linearLayout_monitor_nowshow.setVisibility(View.VISIBLE); 
					latLng =	new LatLng(Double.parseDouble(map_result.get("LATITUDE").toString()), Double.parseDouble(map_result.get("LONGITUDE").toString()));
					// Both the start center and the marker get the coordinate passed through
					// DateNow.jiupian, not the raw server values.
					BaiduInfo.setStartCenter(RealTimeMonitorFragment.this.getActivity(), 3,DateNow.jiupian(latLng));
					//定义Maker坐标点
					// 构建Marker图标 
					if(bitmap == null) bitmap = BitmapDescriptorFactory .fromResource(R.drawable.main_mycar);
					// The marker icon is built once and reused through the bitmap field across
					// replies.
					if(latLng != null) {
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions()
							.position(DateNow.jiupian(latLng))
							.icon(bitmap);
					if(option == null || option.equals("") || mBaiduMap == null) {                   
						             //保证在控制屏幕横竖屏幕时候的地图有图有点问题
					}else {
						// 在地图上添加Marker，并显示
						mBaiduMap.clear();   //清除该地图上的所有覆盖物
						mBaiduMap.addOverlay(option);
						MapStatusUpdate status=MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(DateNow.jiupian(latLng)).build());
						mBaiduMap.setMapStatus(status);
					}				
					}
					setCircleContent();
					}else{
						try {
							// Without coordinates, a STATUS of "0" shows the "定位中..." placeholder
							// in the fuel view and blanks the speed and time; any other status
							// leaves these views unchanged.
							if(map_result.get("STATUS").equals("0")){     //如果检测到经纬度为空，则进行监测车的状态，在线离线
								linearLayout_monitor_nowshow.setVisibility(View.VISIBLE); 
								textView_fragment_monitor_fuelevery.setText("定位中...");
								textView_fragment_monitor_speednow.setText("");		
								textView_fragment_monitor_nowtime.setText("");
							}
						} catch (Exception e) {
						}
						
					}
					// Runs for every SUCCESS reply, whether or not a position was drawn. An
					// exception at any earlier step skips it and leaves the remaining views
					// showing the previous reply.
					showRealTimeData(map_result);
				} catch (Exception e) {
				}
				}				
				break;
			case HandlerInteger.USER_NOTEXISTS:
				if(RealTimeMonitorFragment.this.isAdded()){
				Toast.makeText(getActivity(), RealTimeMonitorFragment.this.getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
				}
				break;
			// The literal 2 matches the what value MyThread sets for a RESULT of "9999".
			case 2:
				if(RealTimeMonitorFragment.this.isAdded()){
				Toast.makeText(getActivity(), RealTimeMonitorFragment.this.getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent both by the poll loop when no network is available and through this constant
			// name.
			case HandlerInteger.TIMEOUT:
				if(RealTimeMonitorFragment.this.isAdded()){
				Toast.makeText(getActivity(),  RealTimeMonitorFragment.this.getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds the poll loop and, only when a network is up at that moment, starts it; showbar is
	 * called either way and makes its own network check.
	 */
	public void setMapAndThread() {          
	 try {
		// Loop trace: pass one sends a request and skips the sleep because pollCount is 0, pass
		// two sends again straight away and then sleeps 10000 ms, and from then on one request
		// goes out about every 10 s. Each request runs on its own MyThread, so a slow reply does
		// not hold up the loop.
		pollThread = new Thread(){
			public void run() {
				try {
					while (true) {
						if(NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
						new MyThread(getMonitorParams()).start();
						}else{
							// With no network the loop still keeps its timing and posts a TIMEOUT
							// toast on every pass instead of a request.
							handler.sendEmptyMessage(HandlerInteger.TIMEOUT);//无网络响应提示
						}
						 if(pollCount!=0){
						   sleep(10000); //阻塞一定时间再接着运行
						 }
						 pollCount++;
						if(stopPolling == 1)  {
							break;
						}
					}
				} catch (InterruptedException e) {   //当程序在阻塞的时候
					e.printStackTrace();
				}
			}
		};
		//加入有无网络的判断
		if(NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
			pollThread.start();
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		
			showbar();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Marker icon shared across handler calls; it stays null until the first reply with a valid
	 * position.
	 */
	BitmapDescriptor bitmap = null;
	//0:正常营运、1：车辆离线
	 public void showRealTimeData(Map<String,Object> realTimeMap){
		if(realTimeMap.get("STATUS").toString().equals("0")){
			linear_routemanager_starttime2.setVisibility(View.VISIBLE);
			//当前油量是续航的基础
			double oil100 = Double.parseDouble(realTimeMap.get("OIL100KM").toString());  //百公里油耗
			double oil = Double.parseDouble(realTimeMap.get("OIL").toString());        //返回消耗的油量
			double km  = 0;
			// The range estimate is the remaining fuel times 100 divided by fuel per 100 km, with
			// the rate capped to 30 when it is out of range: OIL 12 and OIL100KM 8 give 150, while
			// OIL100KM 45 or 0 gives 12*100/30 = 40.
			if(oil100>0&&oil100<=30){
			km = oil*100 /oil100;
			}else{
			km = oil*100 /30;   
			}
			
			textView_real_endurancekm.setText(DateNow.bumberDouble(km)+this.getResources().getString(R.string.unit_km));//续航里程
			int hardnum = Integer.parseInt(realTimeMap.get("HARDACCELERATIONTIMES").toString());     //这里返回的急加速
			// Negative counts show as 0; for zero and above the original string is shown, not the
			// parsed number.
			if(hardnum < 0)
				textView_real_rewingup.setText(0+this.getResources().getString(R.string.unit_ci));		//急加速
			else
				textView_real_rewingup.setText(realTimeMap.get("HARDACCELERATIONTIMES").toString()+this.getResources().getString(R.string.unit_ci));		//急加速
			int rapid = Integer.parseInt(realTimeMap.get("RAPIDDECELERATIONTIMES").toString());
			if(rapid < 0)
				textView_real_rewingdown.setText(0+this.getResources().getString(R.string.unit_ci));		//急减速
			else
				textView_real_rewingdown.setText(realTimeMap.get("RAPIDDECELERATIONTIMES").toString()+this.getResources().getString(R.string.unit_ci));		//急减速
			textView_real_mileage.setText(realTimeMap.get("MILEAGE").toString()+this.getResources().getString(R.string.unit_km));         //累计里程
			//实时转速
			try {
				int rpm = Integer.parseInt(realTimeMap.get("RPM").toString());      //这里返回的是负值
				if(rpm < 0)
					textView_real_speed.setText("--");		
				else
					textView_real_speed.setText(realTimeMap.get("RPM").toString()+this.getResources().getString(R.string.unit_rpm));		
			} catch (Exception e) {
			}
			//百公里油耗
			double hundredOil = Double.parseDouble(realTimeMap.get("OIL100KM").toString());
			// The same cap of 30 used for the range estimate is applied to the displayed rate.
			if(hundredOil > 30){
				textView_real_oil100km.setText(30+this.getResources().getString(R.string.unit_l));		
			}else{
				textView_real_oil100km.setText(realTimeMap.get("OIL100KM").toString()+this.getResources().getString(R.string.unit_l));		
			}
			//电压
			textView_real_voltage.setText(realTimeMap.get("VOLTAGE").toString()+this.getResources().getString(R.string.unit_v));		
			//水温
			textView_real_temperature.setText(realTimeMap.get("TEMPERATURE").toString()+this.getResources().getString(R.string.unit_c));		
			//怠速
			DateNow.setText(textView_real_idlelong, Integer.parseInt(realTimeMap.get("IDLELONG").toString()));
			//已用油量
			textView_real_oil.setText(realTimeMap.get("OIL").toString()+this.getResources().getString(R.string.unit_l));          //已用油量
			//动态刷新----------------------------------------------
			//设置发车时间  
			if("0".equals(realTimeMap.get("DEPARTURETIME").toString())){
				textView_monitor_starttime.setText("----");
			}else{
				textView_monitor_starttime.setText(realTimeMap.get("DEPARTURETIME").toString());
			}
			// Blank values show "0", and the unit strings are only looked up while attached.
			if("".equals(realTimeMap.get("MAXIMUMSPEED").toString())){
				textView_real_maxspeed.setText("0");
			}else{
				if(this.isAdded()){
				textView_real_maxspeed.setText(realTimeMap.get("MAXIMUMSPEED").toString()+this.getResources().getString(R.string.unit_rpm));
				}
			}
			if("".equals(realTimeMap.get("TOPSPEED").toString())){
				textView_real_carspeed.setText("0");
			}else{
				if(this.isAdded()){
				textView_real_carspeed.setText(realTimeMap.get("TOPSPEED").toString()+this.getResources().getString(R.string.unit_kmh));
				}
			}		
		}else if(realTimeMap.get("STATUS").toString().equals("1")){
			// When offline, the current speed and time strip is hidden as well as every figure
			// being reset to "--".
			linearLayout_monitor_nowshow.setVisibility(View.INVISIBLE);
			textView_real_maxspeed.setText("--");
			textView_real_carspeed.setText("--");
			textView_real_endurancekm.setText("--");
			textView_real_rewingup.setText("--");
			textView_real_rewingdown.setText("--");
			textView_real_mileage.setText("--");
			textView_real_speed.setText("--");
			textView_real_oil100km.setText("--");
			textView_real_voltage.setText("--");
			textView_real_temperature.setText("--");
			textView_real_idlelong.setText("--");
			textView_real_oil.setText("--");
		}
	}
	 
	   /**
	    * Binds every view used by the handler and showRealTimeData. It must run before any reply
	    * arrives, which onCreateView guarantees by calling it before onResume can start polling.
	    */
	   public void initView(View view){ 
		   textView_real_endurancekm = (TextView) view.findViewById(R.id.textView_real_endurancekm);//续航里程
			textView_real_maxspeed = (TextView) view.findViewById(R.id.textView_real_maxspeed);//最高转速
			textView_real_oil100km = (TextView) view.findViewById(R.id.textView_real_oil100km);//百公里油耗
			textView_real_speed = (TextView) view.findViewById(R.id.textView_real_speed);//实时转速
			textView_real_mileage = (TextView) view.findViewById(R.id.textView_real_mileage);//累计里程
			textView_real_voltage = (TextView) view.findViewById(R.id.textView_real_voltage);//电压
			textView_real_carspeed = (TextView) view.findViewById(R.id.textView_real_carspeed);//最高时速
			textView_real_temperature = (TextView) view.findViewById(R.id.textView_real_temperature);//水温
			textView_real_rewingup = (TextView) view.findViewById(R.id.textView_real_rewingup);  //急加速
			textView_fragment_monitor_fuelevery = (TextView) view.findViewById(R.id.textView_fragment_monitor_fuelevery);  //实时油耗
			textView_real_rewingdown = (TextView) view.findViewById(R.id.textView_real_rewingdown);//急减速
			textView_real_idlelong = (TextView) view.findViewById(R.id.textView_real_idlelong);//怠速
			textView_real_oil = (TextView) view.findViewById(R.id.textView_real_oil);//已用油量
			textView_monitor_starttime = (TextView) view.findViewById(R.id.textView_monitor_starttime);//发车时间
			textView_fragment_monitor_nowtime = (TextView) view.findViewById(R.id.textView_fragment_monitor_nowtime);//当前时间
			textView_fragment_monitor_speednow = (TextView) view.findViewById(R.id.textView_fragment_monitor_speednow);//当前车速
			linearLayout_monitor_nowshow = (LinearLayout) view.findViewById(R.id.linearLayout_monitor_nowshow);//当前车速和时间的显示
			linear_routemanager_starttime2 = (LinearLayout) view.findViewById(R.id.linear_routemanager_starttime2);
			imageView_routemanager_monitor_back = (ImageView) view.findViewById(R.id.imageView_routemanager_monitor_back);
			progressBar_routemanager_realtime = (ProgressBar) view.findViewById(R.id.progressBar_routemanager_realtime);
			// The fragment is the click listener itself; onClick tells views apart by id.
			imageView_routemanager_monitor_back.setOnClickListener(this);
	   }
		
		/**
		 * Animates the progress bar in step with the poll period: max 1000, step max/1000 = 1, one
		 * step every 10 ms, so one sweep takes about 1000 × 10 ms = 10 s.
		 */
		public void showbar(){      //进度条循环前进
			progressThread =	new Thread(new Runnable() {
				
				@Override
				public void run() {
					progressBar_routemanager_realtime.setMax(1000);
					int max = progressBar_routemanager_realtime.getMax();
					while (true) {
					if (progressBar_routemanager_realtime.getProgress() == max)
						break;
					try {
						Thread.sleep(10);    //10毫秒读一次进度
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					current = progressBar_routemanager_realtime.getProgress();
					progressBar_routemanager_realtime.setProgress(current + max / 1000);
					// When the bar reads 999 it is set to 1000 and then straight back to 0, so it
					// wraps and the getProgress()==max exit above is rarely reached; stopProgress
					// or an interrupt is what ends the loop.
					if (current == max - 1)  {       //的最大进度为1000 
						progressBar_routemanager_realtime.setProgress(0);
						current=0;
					}
					if (stopProgress == 1)
						 break;
					}
							}
		    });
			// The bar only animates when a network is up at start; otherwise the same no-network
			// toast as setMapAndThread is shown.
			if(NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
			progressThread.start();
			}else{
				   Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Request body for each poll: the monitor service name and the current username, read
		 * fresh on every pass so a restored username is used.
		 */
		public List<NameValuePair>getMonitorParams(){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("SERVICE",Service.SERVICE_ROUTEMANAGER_MONITOR));
			params.add(new BasicNameValuePair("USER",username));
			return params;
		}
		/**
		 * 在车子的位置上加标记
		 * @param latLng
		 */
				Marker carMarker = null;
				/**
				 * Adds a car marker at the given point without clearing earlier overlays and keeps
				 * the returned Marker in carMarker; failures are swallowed.
				 */
				public void markMyCarLocation(LatLng latLng){
					try {
						
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.main_mycar);
						
						OverlayOptions option = new MarkerOptions()
								.position(latLng)
								.icon(bitmap);
						
						if(option != null &&  latLng != null){
						carMarker = (Marker) mBaiduMap.addOverlay(option);
						}
					} catch (Exception e) {
					}
				}
				
		@Override
		public void onPause() {
		super.onPause();
		// Flags are raised before the interrupts so a loop woken between its sleep and its flag
		// check still stops.
		stopPolling=1;  //终值，当睡眠结束后的修正
		stopProgress=1;
	    if(pollThread!=null){
	      pollThread.interrupt(); //断开线程
	      // The bar is reset to 0 so the next onResume starts a fresh 10 second sweep.
	      progressBar_routemanager_realtime.setProgress(0);
	      current=0;
	    }
	    if(progressThread!=null){
		      progressThread.interrupt(); //断开线程
	         } 
		mMapView.onPause();
		}
		
		@Override
		public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(myKeyCheckService);
		mMapView.onDestroy();
		}
		
		/**
		 * One HTTP request per instance. It parses the reply and posts exactly one message to
		 * handler per reply whose RESULT and STATUS could be read; a null body or a failed parse
		 * sends nothing.
		 */
		class MyThread extends Thread implements Runnable{

			private List<NameValuePair> params;
			
			public MyThread(List<NameValuePair> params) {
				this.params = params;
			}
			
			@Override
			public void run() {
				try {
					byte[] data = HttpClientHelper.doPostSubmit("https://monitor.example:5566"	,params);
					if(data != null){
						Message msg = new Message();
						String result = new String(data);
						// First parse only reads RESULT and STATUS to decide which message to
						// send.
						Map<String,Object>map_msg = JsonHelper.jsonStringToMap(result, new String[]{"RESULT","STATUS"},null);
						if(map_msg != null){
							if(map_msg.get("RESULT").equals("1000")){
								// Second parse of the same body pulls every field the handler and
								// showRealTimeData read; a key missing here makes their toString
								// calls throw on the UI thread.
								Map<String,Object>result_map = JsonHelper.jsonStringToMap(result, new String[]{"RAPIDDECELERATIONTIMES"		//急减速
																						  ,"TIME"						   //当前时间
																						  ,"DEPARTURETIME"				   //发车时间
																						  ,"LASTKM"						   //上次上过次到这次的公里数
																						  ,"VOLTAGE"					   //电压
																						  ,"OILREALTIME"				   //实时油耗
																						  ,"HARDACCELERATIONTIMES"		   //急加速
																						  ,"SPEED"						   //速度
																						  ,"STATUS"					       //状态
																						  ,"LATITUDE"					   //纬度
																						  ,"MILEAGE"					   //累计里程
																						  ,"OIL100KM"					   //百公里油耗
																						  ,"IDLELONG"					   //怠速
																						  ,"RPM"						   //转速
																						  ,"LONGITUDE"					   //经度
																						  ,"TEMPERATURE"				   //水温
																						  ,"OIL"						   //已用油量
																						  ,"MAXIMUMSPEED"				   //最高转速
																						  ,"TOPSPEED"					   //最高车速
				                                                                                          },null);
								if(result_map != null){
									Log.i("====RealTimeMonitorFragment", "======"+result_map);
									msg.obj = result_map;
									msg.what = HandlerInteger.SUCCESS;
								}
							}
							// For a RESULT matching none of "1000", "1001" or "9999", or a "1000"
							// whose full parse returned null, the message goes out with Message's
							// default what of 0.
							if(map_msg.get("RESULT").equals("1001")){
								msg.what = HandlerInteger.USER_NOTEXISTS;
							}else if(map_msg.get("RESULT").equals("9999")){
								msg.what = 2;
							}
							handler.sendMessage(msg);
						}
					}
		        } catch (SocketException e) {
			        e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Listens for the "error_code" broadcast and only logs a fixed message; nothing shown on
		 * screen changes.
		 */
		class MyKeyCheckService extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = "";
				if (intent.getAction().equals("error_code")) {
					msg = "权限错误";
					Log.i("BaiduMap", msg);
				} 
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back button starts MainActivity and finishes the host activity, which takes this
			// fragment through onPause and onDestroy and stops polling.
			case R.id.imageView_routemanager_monitor_back:{       //实时监控后退
				Intent intent = new Intent();
				intent.setClass(getActivity(), com.jallalor.eic.activity.MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}break;
		
			default:
				break;
			}
		}
}
