/*
 * Shows a list of places handed over by the previous screen as numbered markers on a Baidu map and
 * as rows in a list, and tapping a row recenters the map on that place. onCreate inflates the
 * layout and wires the views through initView. It then configures the map and calls showPlaceList,
 * which reads the FromPlaceToGuide extra, builds list_latLng_view and passes the same lists to a
 * RoudeGuideAdapter. A toggle image resizes the panel around the list between one row and up to
 * four rows, using measured row heights. The map view's pause, resume and destroy calls follow the
 * activity lifecycle, and both back and the home image return to MainActivity.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.adapter.RoudeGuideAdapter;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.infor.FromPlaceToGuide;
import com.jallalor.eic.infor.MapLatLng;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.utils.JudgeTemp;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchRouteGuideActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PlaceSearchRouteGuideActivity";
	private ListView listView_road_guide_place;
	private ImageView imageView_place_choose_show;
	private MapView mapView;
	private BaiduMap baiduMap;
	//展示的是否是集合
	private int showContentList = 0;
	//动画线性布局,展示线性布局
	private LinearLayout linear_animation_route_guide, linear_place_choose_show;
	//获取前一个界面传过来的对象
	FromPlaceToGuide fromPlaceToGuide;
	//获取其中的装经纬度数据的list
	private List<MapLatLng> list_latlng_map;
	//当前位置到各位置的距离
	private List<Double> list_distance;
	//设置装经纬度数据的list
	private List<LatLng> list_latLng_view;
	//名称
	private List<String> list_place;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features that are
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//在使用SDK各组间之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// The layout holds the MapView, so SDKInitializer.initialize must already have run when
		// this inflation happens.
		setContentView(R.layout.activity_place_search_route_guide);
		initView();
		
		//获取地图控件引用  
		mapView = (MapView) findViewById(R.id.bmapView_routeguide);
		//获得baiduMAp对象实例  
		baiduMap = mapView.getMap();
		//关闭缩放按钮
		BaiduInfo.zoomInAndOut(mapView);
		//设置地图的缩放  
		BaiduInfo.setPercent(baiduMap, 14);
		BaiduInfo.removeViewLogo(mapView);
		// Runs only after baiduMap is assigned, because the markers and the centering inside
		// showPlaceList draw on it.
		showPlaceList();
	}


	public void showPlaceList(){
		// Any exception raised here, from a missing extra or lists of different lengths, ends the
		// method silently and leaves the screen without a list.
		try {
		    // Rebuilt on every call so that index i holds the coordinate for list row i and for
		    // marker i+1.
		    list_latLng_view = new ArrayList<LatLng>();
			fromPlaceToGuide = (FromPlaceToGuide) getIntent().getExtras().get("suggestion");
			//获取经纬度集合
			list_latlng_map = fromPlaceToGuide.getList_latlng();
			list_place = fromPlaceToGuide.getList_place();
			//获取当前距离
			list_distance = fromPlaceToGuide.getDistance();
			// Loops over list_place's size and reads list_latlng_map at the same index, so both
			// lists are expected to have the same length and order. Markers are numbered from 1,
			// so index 0 gets the label 1.
			for (int i = 0; i < list_place.size(); i++) {
				LatLng latLng = new LatLng(
						list_latlng_map.get(i).getLat(), list_latlng_map.get(i).getLon());
				list_latLng_view.add(latLng);
				setNumberedPoint(latLng, i+1);
			}
			// Only the setCenter call depends on this check, and the map starts centered on the
			// first place. The adapter and click listener below are set up whatever the lists
			// hold.
			if (!(list_latlng_map == null || list_latlng_map.size() == 0))
				BaiduInfo.setCenter(list_latLng_view.get(0), baiduMap);
				// When the icon choice equals ROADNAV_ICON_CHOOSE_COMMON, the
				// INTENT_ROADNAV_PLACE_KEY extra goes to the adapter. Any other choice passes 1 in
				// that argument.
				int icon = getIntent().getExtras().getInt(IntentArgument.INTENT_ROADNAV_PIC_CHOOSE_KEY);
				RoudeGuideAdapter adapter = null;
				if(icon == JudgeTemp.ROADNAV_ICON_CHOOSE_COMMON){
					int commonEdit = getIntent().getExtras().getInt(IntentArgument.INTENT_ROADNAV_PLACE_KEY);
					adapter = new RoudeGuideAdapter(list_place, list_latLng_view, PlaceSearchRouteGuideActivity.this, icon, commonEdit, list_distance);
				}else{
					adapter = new RoudeGuideAdapter(list_place, list_latLng_view, PlaceSearchRouteGuideActivity.this, icon, 1, list_distance);
				}
				listView_road_guide_place.setAdapter(adapter);
				listView_road_guide_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position is the row index, and it lines up with list_latLng_view because
						// both were filled in the same loop.
						BaiduInfo.setCenter(
								list_latLng_view.get(position), baiduMap);
					}
				});
		} catch (Exception e) {
		}
	}

	//初始化页面
	public void initView() {
		findViewById(R.id.imageView_place_guide).setOnClickListener(this);
		findViewById(R.id.linear_place_road_guide_set).setOnClickListener(this);
		listView_road_guide_place = (ListView) findViewById(R.id.listView_road_guide_place);
		imageView_place_choose_show = (ImageView) findViewById(R.id.imageView_place_choose_show);
		imageView_place_choose_show.setOnClickListener(this);
		linear_animation_route_guide = (LinearLayout) findViewById(R.id.linear_animation_route_guide);
		linear_place_choose_show = (LinearLayout) findViewById(R.id.linear_place_choose_show);
	}
	
	/**
	 * 计算最多四个item加上展示布局的高度
	 * @return
	 */
	public int showAnimationHeight(int count){
		// At most four rows are counted. With rows 60 px tall and the choose bar 40 px, seven
		// places give 60*4+40 = 280, and two places give 60*2+40 = 160.
		int choose = DateNow.measureHeight(linear_place_choose_show);
		int total = 0;
		if(count >= 4){
			total = itemListViewHeight(listView_road_guide_place) * 4 + choose;
		}else{
			total = itemListViewHeight(listView_road_guide_place) * count + choose;
		}
		return total;
	}
	
	/**
	 * 设置线性布局的高
	 * @param height
	 * @param layout
	 */
	public void setLinearHeight(int height, LinearLayout layout){
		// Replaces the layout's params outright, keeping full width and taking the given height in
		// pixels.
		LinearLayout.LayoutParams linearParams = 
				new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.height = height;
		layout.setLayoutParams(linearParams);
	}
	
	/**
	 * 计算单个item加上展示布局的高度
	 * @return
	 */
	public int showOneListViewHeight(){
		int choose = DateNow.measureHeight(linear_place_choose_show);
		return itemListViewHeight(listView_road_guide_place) + choose;
	}
	
	/**
	 * 获取listView单个item的高度
	 * @param listView
	 * @return
	 */
	public int itemListViewHeight(ListView listView){
		// Every row is assumed to be as tall as the first, so this one measurement is multiplied
		// by the row count.
		return measureFirstItemHeight(listView);
	}
	
	/**
	 * 测量listView第一个item的高度
	 * @param listView
	 */
	public int measureFirstItemHeight(ListView listView) {
		int totalHeight = 0;
		if (listView == null) {
			return 0;
		} else {
			// 获取listview的adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return 0;
			}
			// Builds a fresh view for position 0 without a recycled view and measures it with both
			// specs set to 0 (UNSPECIFIED), which gives the height the row wants rather than what
			// the list allots. The method returns 0 when there is no list or no adapter yet.
			View listItem = listAdapter.getView(0, null, listView);
			// 计算子项的高度
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight();
		}
		return totalHeight;
	}
	
	public void setPoint(LatLng latLng){
		try {
			// Adds a draggable marker with the back_mark icon at z-index 9. Errors while loading
			// the icon or adding the overlay are dropped.
			BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.back_mark);
		//构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions option = new MarkerOptions()
		    .position(latLng)  
		    .icon(bitmap)
		    .zIndex(9)
		    .draggable(true);
		//在地图上添加Marker，并显示  
		baiduMap.addOverlay(option);
		} catch (Exception e) {
		       
		}
		
	}
	
	public void setNumberedPoint(LatLng latLng, int number){
		try {
			// Inflates view_bitmap, writes the number into its text view and turns the whole view
			// into the marker icon, so each marker shows its 1-based list position.
			LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
			View view = mInflater.inflate(R.layout.view_bitmap, null);
			TextView textView = (TextView) view.findViewById(R.id.textView_search_num);
			textView.setText(""+number);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
			OverlayOptions option = new MarkerOptions().position(latLng)
					.icon(bd);
		baiduMap.addOverlay(option);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		// MapView does not follow the activity lifecycle on its own, so pause, resume and destroy
		// are passed to it here.
		mapView.onPause();
	    super.onPause();  
	}
	
	@Override
    protected void onResume() {
        //在Activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理  
        mapView.onResume();
        super.onResume();
    }
	 
	/**
	 * Destroys the map view first. Then, if showPlaceList got as far as setting an adapter, it
	 * casts that adapter to RoudeGuideAdapter and stops its location work.
	 */
	@Override  
    protected void onDestroy() {  
         //在 Activity 执行 onDestroy 时执行 mMapView.onDestroy()，销毁地图  
         mapView.onDestroy();
         //停止列表适配器的定位
         if (listView_road_guide_place.getAdapter() != null) {
             ((RoudeGuideAdapter) listView_road_guide_place.getAdapter()).stopLocation();
         }
         super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_place_guide:
			//跳转到主页面
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			// Finishing takes this screen off the back stack, so leaving MainActivity does not
			// return here.
			this.finish();
			break;
		case R.id.linear_place_road_guide_set:
			//跳转到设置页面
			Intent intent_set = new Intent(this, SetRoadNavActivity.class);
			this.startActivity(intent_set);
			break;
		case R.id.imageView_place_choose_show:
			// State 0 collapses the panel to one row plus the choose bar and switches the icon.
			// The other branch restores up to four rows. The state and icon still flip when
			// list_place is null or empty, but no resize happens then.
			if(showContentList == 0){
				showContentList = 1;
				imageView_place_choose_show.setImageResource(R.drawable.show_up);
				mapView.refreshDrawableState();
				setLinearHeight(showOneListViewHeight(), linear_animation_route_guide);
			}else{
				imageView_place_choose_show.setImageResource(R.drawable.down);
				showContentList = 0;
				mapView.refreshDrawableState();
				if(!(list_place == null || list_place.size() == 0)){
				setLinearHeight(showAnimationHeight(list_place.size()), linear_animation_route_guide);
				}
			}
			break;
		default:
			break;
		}
	}
	
	//按下键盘上返回按钮执行  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	//跳转到主页面
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			this.finish();
	    }  
	    // Returns false for every key, including back after MainActivity has been started and this
	    // activity finished.
	    return false;  
	}

		

}
