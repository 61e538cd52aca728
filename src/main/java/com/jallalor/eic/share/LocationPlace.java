/*
 * Wraps a Baidu LocationClient that requests a high-accuracy GPS fix with address every 5 seconds
 * and caches the latest coordinate and address. The constructor starts it at once. The getters
 * return the cached values, or show a toast and return null until the first non-null fix has
 * arrived. stopLocation ends the updates.
 */
package com.jallalor.eic.share;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

public class LocationPlace {
	private  LocationClient locationClient;
	private  Context context;
	private  LatLng myLatLng;
	private  String mePlaceString;
    public LocationPlace(LocationClient locationClient,Context context){
    	this.locationClient=locationClient;
    	this.context=context;
    	startLocation(locationClient, context);
    }
    public void startLocation(LocationClient locationClient,Context context){
		// A new LocationClient is created here and stored in the field, so the client passed to
		// the constructor is not the one started or stopped.
		locationClient = this.locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {			
				// Null fixes are ignored, keeping the previously cached values.
				if (location != null) {
					myLatLng=new LatLng(location.getLatitude(),
							location.getLongitude());
					mePlaceString=location.getAddrStr();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式//高精度定位
		option.setOpenGps(true);// 打开gps

		// bd09ll coordinates match the Baidu map's LatLng, so the cached point can be placed on a
		// BaiduMap directly.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setAddrType("all");// 返回的定位结果包含地址信息

		        // With 5000 ms between fixes, the cached values can be about that old.
		        option.setScanSpan(5000);  //设置定时定位的时间间隔。单位毫秒(ms)

		locationClient.setLocOption(option);
		locationClient.start();
    }
    public String getMyLocationPlace(){
    	String myLocationPlace;
		if(mePlaceString!=null){
			myLocationPlace=mePlaceString;
		}else{
			Toast.makeText(context, "获取当前位置信息失败", Toast.LENGTH_SHORT).show();
			myLocationPlace=null;
		}return myLocationPlace;
    }
    public LatLng getLocationLatLng(){
		LatLng myLocationLatLng;
		if(myLatLng!=null){
			myLocationLatLng=myLatLng;
		}else{
			Toast.makeText(context, "获取经纬度失败", Toast.LENGTH_SHORT).show();
			// myLatLng is null on this path, so the method returns null and callers must check for
			// it.
			myLocationLatLng=myLatLng;
		}
		return myLocationLatLng;
    }
    public void stopLocation(){
    	// Checking isStarted lets stopLocation be called more than once without calling stop
    	// again.
    	if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
    }
}
