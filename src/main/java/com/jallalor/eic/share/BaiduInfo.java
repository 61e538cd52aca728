/*
 * Static helpers around a Baidu MapView and BaiduMap: hiding zoom buttons, removing child views,
 * setting zoom and center, fitting two points in view, and launching turn-by-turn navigation. Map
 * centers are saved in three preference slots chosen by centerType through setStartCenter.
 * getStartCenter reads a slot back and recenters through setCenter, so both calls must use the
 * same centerType. setNavRoad reads a route-plan choice saved under rcp/rcpm and opens
 * BNavigatorActivity when the navigation SDK hands over its config.
 */
package com.jallalor.eic.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.jallalor.eic.activity.BNavigatorActivity;

public class BaiduInfo {

    //设置缩放控件隐藏
    public static void zoomInAndOut(MapView mapView){
		// Only direct children are checked, so zoom controls nested inside another child stay
		// visible; INVISIBLE hides them but keeps their layout space.
		int count = mapView.getChildCount();
		for(int i=0; i<count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}
    
   
    /**
     * Sets an absolute zoom level, replacing the current one rather than stepping it.
     */
    public static void setPercent(BaiduMap mBaidumap, float zoom){
		mBaidumap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
    }
    
   
    /**
     * Order matters: removeViewLogo first removes index 1, so the later children shift down, and
     * index 2 here is the view that sat at index 3 before this call.
     */
    public static void removeView(MapView mMapView){
    	removeViewLogo(mMapView);
		mMapView.removeViewAt(2);         //移除标注进览按钮
    }
    

    /**
     * Removes by position, on the premise that the logo is child 1; every call removes whatever
     * sits at that index at the time.
     */
    public static void removeViewLogo(MapView mMapView){
		mMapView.removeViewAt(1);         //移除百度地图商标
    }
    
   
    /**
     * centerType picks the preference file: 1 maincenter, 2 replay_center, 3 mor_center. Any
     * other value stores nothing. Coordinates are saved as decimal strings for getStartCenter to
     * parse.
     */
    public static void setStartCenter(Context context,int centerType,LatLng latLng){
		// For types 1 to 3, latLng must be non-null, because its fields are read directly.
		if(centerType==1){
			// commit writes synchronously before returning.
			SharedPreferences preferences=context.getSharedPreferences("maincenter", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			// Concatenating with an empty string uses Double's string form, which
			// Double.parseDouble in getStartCenter reads back to the same value, e.g. 39.912057
			// round-trips exactly.
			editor.putString("mainlat", latLng.latitude+"");
			editor.putString("mainlon", latLng.longitude+"");
			editor.commit();
		}else if(centerType==2){
			// Same pattern as type 1, with its own file and keys; those keys must match the ones
			// read in getStartCenter's type 2 branch.
			SharedPreferences preferences=context.getSharedPreferences("replay_center", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("replay_lat", latLng.latitude+"");
			editor.putString("replay_lon", latLng.longitude+"");
			editor.commit();
		}
		else if(centerType==3){
			// Type 3 slot; the mor_lat and mor_lon keys must match getStartCenter's type 3 branch.
			SharedPreferences preferences=context.getSharedPreferences("mor_center", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("mor_lat", latLng.latitude+"");
			editor.putString("mor_lon", latLng.longitude+"");
			editor.commit();
		}
    }
    
 
    /**
     * Reads back what setStartCenter saved for the same centerType value. When nothing is saved,
     * every slot falls back to the same fixed default coordinates. Other values leave the map
     * unchanged.
     */
    public static void getStartCenter(BaiduMap baiduMap,Context context,int centerType){
		// Any exception, such as a stored value that is not a number or a null context, is
		// swallowed, and the map stays where it was.
		try{
			if(centerType==1){
				SharedPreferences preferences=context.getSharedPreferences("maincenter", Context.MODE_PRIVATE);
			    // Each key falls back on its own, so a slot with only one saved key mixes a saved
			    // value with a default one.
			    LatLng latLng=new LatLng(Double.parseDouble(preferences.getString("mainlat", "39.912057")),
			    		Double.parseDouble(preferences.getString("mainlon", "116.417204")));
			    setCenter(latLng, baiduMap);
			}else if(centerType==2){
				SharedPreferences preferences=context.getSharedPreferences("replay_center", Context.MODE_PRIVATE);
			    LatLng latLng=new LatLng(Double.parseDouble(preferences.getString("replay_lat", "39.912057")),
			    		Double.parseDouble(preferences.getString("replay_lon", "116.417204")));
			    setCenter(latLng, baiduMap);
			}
			else if(centerType==3){
				SharedPreferences preferences=context.getSharedPreferences("mor_center", Context.MODE_PRIVATE);
			    LatLng latLng=new LatLng(Double.parseDouble(preferences.getString("mor_lat", "39.912057")),
			    		Double.parseDouble(preferences.getString("mor_lon", "116.417204")));
			    setCenter(latLng, baiduMap);
			}
		}catch(Exception e){}
    }
    
    /**
     * Moves the map center to latLng; newLatLng changes only the center, not the zoom.
     */
    public static void setCenter(LatLng latLng,BaiduMap baiduMap){
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }
    
 
    /**
     * The context must be an Activity, because it is cast for launchNavigator and for finish; a
     * failed cast here is swallowed by the catch, and then nothing happens.
     */
    public static void setNavRoad(LatLng startLatLng,String startName,LatLng endLatLng,String endName,final Context context,final int finishPage){
			try{
				SharedPreferences rcp_share=context.getSharedPreferences("rcp", Context.MODE_PRIVATE);
				// Route-plan mode comes from the rcp file under the rcpm key and defaults to 1
				// when nothing was saved.
				final int choose_routeplan=rcp_share.getInt("rcpm", 1);
				// BNaviPoint takes longitude first, then latitude, the reverse of LatLng's
				// constructor order; both points are tagged BD09_MC.
				BNaviPoint startPoint = new BNaviPoint(startLatLng.longitude, startLatLng.latitude,startName,BNaviPoint.CoordinateType.BD09_MC);
		    		BNaviPoint endPoint = new BNaviPoint(endLatLng.longitude, endLatLng.latitude, endName,BNaviPoint.CoordinateType.BD09_MC);
					// The trailing true and 1 are passed to launchNavigator as fixed values; only
					// the route plan and the two points vary per call.
					BaiduNaviManager.getInstance().launchNavigator((Activity) context, startPoint,endPoint, choose_routeplan,true, 1,
							new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
								@Override
								public void onJumpToNavigator(Bundle configParams) {
									// configParams from the SDK are copied into the Intent, so
									// BNavigatorActivity receives them as extras.
									Intent intent = new Intent(context,BNavigatorActivity.class);
									intent.putExtras(configParams);
									context.startActivity(intent);
									// The calling Activity is finished after the navigator
									// starts, so back does not return to it.
									if(finishPage==IsFinishCurrentPage.FINISH_YES){
									    ((Activity) context).finish();
									}
								}
								// Left empty: when the SDK calls onJumpToDownloader, nothing is
								// done.
								@Override
								public void onJumpToDownloader() {
								}
							});	
			}catch(Exception e){}
    }
    
    
    
    /**
     * Does nothing if either point is null.
     */
    public static void setStartAndEndToMap(LatLng startLatLng,LatLng endLatLng,BaiduMap baiduMap){
    	if(startLatLng!=null&&endLatLng!=null){
    	LatLngBounds bounds=null;
			LatLng northeast;
			LatLng southwest;
			double north,east,south,west;
			// Takes the larger and smaller value on each axis; e.g. start (40, 116) and end (39,
			// 117) give north 40, south 39, east 117, west 116. On a tie, start is used for both.
			if(startLatLng.latitude>=endLatLng.latitude){
				north=startLatLng.latitude;
				south=endLatLng.latitude;
			}else{
				north=endLatLng.latitude;
				south=startLatLng.latitude;
			}
			if(startLatLng.longitude>=endLatLng.longitude){
				east=startLatLng.longitude;
				west=endLatLng.longitude;
			}else{
				east=endLatLng.longitude;
				west=startLatLng.longitude;
			}
			northeast =new LatLng(north,east);
			southwest=new LatLng(south,west);
			// Including both corners gives bounds that cover both points, and newLatLngBounds then
			// fits the view to them.
			bounds=new LatLngBounds.Builder().include(northeast).include(southwest).build();
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
    	}
    }
}
