/*
 * Lists candidate places with their number, name and optional distance, and acts on a tap
 * according to the mode passed in. The constructor starts a Baidu LocationClient that keeps
 * refreshing startLatLng and startPlace, and the click handler reads them later. In the
 * choose-common-place mode, a tap saves the place to a SharedPreferences file and returns to
 * MainActivity. Otherwise the tap records the place in history_table and starts navigation from
 * the current location. list, list_LatLngs and list_distance are indexed by the same position, so
 * they must run in parallel.
 */
package com.jallalor.eic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.helper.MyLiteOpenHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.IsFinishCurrentPage;
import com.jallalor.eic.utils.JudgeTemp;

import java.util.List;

public class  RoudeGuideAdapter extends BaseAdapter{
	private Context context;
    private List<String> list;
    private List<LatLng> list_LatLngs;
    /**
     * Compared with JudgeTemp.ROADNAV_ICON_CHOOSE_COMMON to choose between the save-and-return
     * mode and the navigate mode.
     */
    private int icon;
    /**
     * Read only in the common-place mode, where it selects whether the meplace or the companyplace
     * preferences file is written.
     */
    private int commonEdit;
    /**
     * Optional. When it is null or empty, no distance text is set; otherwise it needs an entry for
     * every position.
     */
    private List<Double> list_distance;
    
    private SQLiteDatabase  db;
    private MyLiteOpenHelper mysqLiteOpenHelper;
    private LocationClient locationClient;
    /**
     * Written by the location listener on each fix and read on click; it stays null until the
     * first fix arrives.
     */
    private LatLng startLatLng;
    private String startPlace;

    private static final String TAG = "RoudeGuideAdapter";
    @Override
	public int getCount() {
		return list.size();
	}

	public RoudeGuideAdapter(List<String> list,List<LatLng> list_LatLngs,
			Context context,int icon,int commonEdit,List<Double> list_distance) {
		this.list=list;
		this.context=context;
		this.list_LatLngs=list_LatLngs;
		this.icon=icon;
		this.commonEdit=commonEdit;
		this.list_distance=list_distance;
		// Location updates start here, so each adapter holds a running client until stopLocation
		// is called.
		setLocation();
	}
	@Override
	public Object getItem(int position) {		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

    @SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder mHolder;
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_place_guide, null);
			mHolder.textView_guide_num=(TextView) convertView.findViewById(R.id.textView_guide_num);
			mHolder.textView_road_ruide=(TextView) convertView.findViewById(R.id.textView_road_ruide);
			mHolder.textView_road_guide_adapter=(TextView) convertView.findViewById(R.id.textView_road_guide_adapter);
			mHolder.linear_road_guide_adapter=(LinearLayout) convertView.findViewById(R.id.linear_road_guide_adapter);
			mHolder.imageView_road_guide=(ImageView) convertView.findViewById(R.id.imageView_road_guide);
			convertView.setTag(mHolder);
		}else {
			mHolder=(ViewHolder) convertView.getTag();
			
		}
		// Storing the position on the clickable layout lets the listener recover which row was
		// tapped, since holder views are reused across positions.
		mHolder.linear_road_guide_adapter.setTag(position);
		
		mHolder.textView_road_ruide.setText(list.get(position));
		mHolder.textView_guide_num.setText((position+1)+"");
		if(list_distance!=null&&list_distance.size()!=0){
			// Appends the kilometre unit text, so 3.5 shows as "3.5公里".
			mHolder.textView_road_guide_adapter.setText(list_distance.get(position)+"公里");
		}
		// Only this mode swaps in the common_place_choose icon; in other modes the layout's icon
		// is left as is.
		if(icon==JudgeTemp.ROADNAV_ICON_CHOOSE_COMMON){
			mHolder.imageView_road_guide.setImageResource(R.drawable.common_place_choose);
		}
		
		mHolder.linear_road_guide_adapter.setOnClickListener(new View.OnClickListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				int placeItem=Integer.parseInt(v.getTag().toString());
				 //返回
				if(icon==JudgeTemp.ROADNAV_ICON_CHOOSE_COMMON){
					if(commonEdit==IntentArgument.INTENT_ROADNAV_ME_PLACE){
						// Name, latitude and longitude are stored as strings, so a latitude of
						// 39.9 is saved as "39.9". commit writes synchronously before the activity
						// switch.
						SharedPreferences mePreferences = context.getSharedPreferences("meplace", Context.MODE_APPEND);  
						SharedPreferences.Editor  meEditor=mePreferences.edit();
						meEditor.putString("meplace_info",list.get(placeItem));
						meEditor.putString("meplace_lat",list_LatLngs.get(placeItem).latitude+"");
						meEditor.putString("meplace_lon",list_LatLngs.get(placeItem).longitude+"");							
						meEditor.commit();
						
						}else if(commonEdit==IntentArgument.INTENT_ROADNAV_COMPANY_PLACE){
							SharedPreferences companyPreferences = context.getSharedPreferences("companyplace", Context.MODE_APPEND);  
							SharedPreferences.Editor  companyEditor=companyPreferences.edit();
							companyEditor.putString("companyplace_info",list.get(placeItem));
							companyEditor.putString("companyplace_lat",list_LatLngs.get(placeItem).latitude+"");
							companyEditor.putString("companyplace_lon",list_LatLngs.get(placeItem).longitude+"");							
							companyEditor.commit();							
					}
					
					
					// After saving, MainActivity is started and the host is finished, so the
					// context passed to the constructor must be an Activity or the cast fails.
					Intent intent=new Intent(context, MainActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				}else{					
					// Navigation needs a current fix. A null start, or a latitude or longitude of
					// exactly zero, counts as no fix and only shows the location toast.
					if(startLatLng!=null&&startLatLng.latitude!=0.0&&startLatLng.longitude!=0.0){

					mysqLiteOpenHelper=new MyLiteOpenHelper(context);
					// A new helper is created on each tap. The tapped place and its coordinates
					// are inserted into history_table before BaiduInfo.setNavRoad starts the route
					// from the current position.
					db = mysqLiteOpenHelper.getReadableDatabase();
					
					ContentValues cv = new ContentValues();  
					cv.put("place", list.get(placeItem));  
					cv.put("lat", list_LatLngs.get(placeItem).latitude);
					cv.put("lon", list_LatLngs.get(placeItem).longitude);					
		            db.insert("history_table", null, cv);  
		            BaiduInfo.setNavRoad(startLatLng, startPlace, list_LatLngs.get(placeItem),
		            		list.get(placeItem), context,IsFinishCurrentPage.FINISH_NO);
					}else{
						Toast.makeText(context, context.getResources().getString(R.string.location), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
				
		
		return convertView;
	}
    
    @SuppressLint("ShowToast") 
	public void setLocation(){
	  	locationClient=new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored, and any exception while reading it is swallowed,
				// leaving the previous startLatLng and startPlace unchanged.
				if (location != null) {
					try {
						startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						startPlace=location.getAddrStr();

					} catch (Exception e) {
					}
				
			}	
			}
		});
		
		LocationClientOption option=new LocationClientOption();
		// High-accuracy mode with GPS and address lookup, so getAddrStr can supply the address
		// that becomes startPlace.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");//经纬度类型
		option.setAddrType("all");//包含的信息
		option.setIsNeedAddress(true);
		option.setScanSpan(5000);//扫描间隔，5秒
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/** Stops the location updates that the constructor started. */
	public void stopLocation(){
		locationClient.stop();
	}
    
	/**
	 * Holds the row's views and is kept as the convertView tag for reuse.
	 */
	class ViewHolder{
		private TextView textView_guide_num,textView_road_ruide,textView_road_guide_adapter;
		private LinearLayout linear_road_guide_adapter;
		private ImageView imageView_road_guide;
		
	}
	
}
