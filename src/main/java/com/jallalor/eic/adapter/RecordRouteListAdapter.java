/*
 * Adapts a list of trip-record maps to rows showing the date, start and end times, mileage, fuel,
 * per-hundred consumption, and start and destination place names. Rows are recycled through a
 * ViewHolder kept in the view tag. Each getView call reads the DEPARTURETIME, ARRIVALTIME,
 * TRAVELTIME, MILEAGE, FUELCONSUMPTION, HUNDREDKILOMETERS, FROM and DESTINANTION keys of the map
 * at that position.
 */
package com.jallalor.eic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.view.MTextView;

import java.util.List;
import java.util.Map;

public class RecordRouteListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
    private Activity activity;
	
	public RecordRouteListAdapter(List<Map<String, Object>> list,Context context,Activity activity) {
		this.list=list;
		this.context=context;
		this.activity=activity;
	}
	@Override
	public int getCount() {
		return list.size();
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
			convertView=LayoutInflater.from(context).inflate(R.layout.listview_routemanager_record, null);
			mHolder.textView_routemanager_starttime=(TextView) convertView.findViewById(R.id.textView_routemanager_starttime);
			mHolder.textView_routemanager_endtime=(TextView) convertView.findViewById(R.id.textView_routemanager_endtime);			
			mHolder.textView_manager_record_drive_miles=(TextView) convertView.findViewById(R.id.textView_manager_record_drive_miles);
			mHolder.textView_manager_record_oil=(TextView) convertView.findViewById(R.id.textView_manager_record_oil);
			mHolder.textView_manager_record_hundred=(TextView) convertView.findViewById(R.id.textView_manager_record_hundred);
			mHolder.textView_manager_record_start=(MTextView) convertView.findViewById(R.id.textView_manager_record_start);
			mHolder.textView_manager_record_arrive=(MTextView) convertView.findViewById(R.id.textView_manager_record_arrive);
			mHolder.textView_routemanager_date=(TextView) convertView.findViewById(R.id.textView_routemanager_date);
			
			convertView.setTag(mHolder);
		}else{
			mHolder= (ViewHolder) convertView.getTag();		
		}
		
		
		
		// 出行时长
				String travelTime = list.get(position).get("TRAVELTIME").toString();
				
				
				// TRAVELTIME must be a decimal integer string; otherwise parseInt throws
				// NumberFormatException and the whole getView call fails.
				int parsedTravelTime=Integer.parseInt(travelTime);
				
				// For a DEPARTURETIME of the form "date time", only the part before the first
				// space is shown as the date.
				mHolder.textView_routemanager_date.setText(list.get(position).get("DEPARTURETIME").toString().split(" ")[0]);

				try {
					// The start time is the first five characters after the space, so "08:15:42"
					// gives "08:15". If there is no space, or the time part is shorter than five
					// characters, the exception is swallowed and the TextView keeps its previous
					// text, which may come from a recycled row.
					mHolder.textView_routemanager_starttime.setText(list.get(position).get("DEPARTURETIME").toString()
							.split(" ")[1].substring(0, 5));
					
				} catch (Exception e) {
				}
				// ARRIVALTIME is cut the same way.
				try {
					mHolder.textView_routemanager_endtime.setText(list.get(position).get("ARRIVALTIME").toString()
							.split(" ")[1].substring(0, 5));
				} catch (Exception e) {
				}

				mHolder.textView_manager_record_drive_miles.setText(list.get(position).get("MILEAGE").toString());
				mHolder.textView_manager_record_oil.setText(list.get(position).get("FUELCONSUMPTION").toString());
				// Values above 30 are displayed as "30", so 34.2 shows 30 while 7.8 shows as
				// given. The value must parse as a double, or getView throws.
				if(Double.parseDouble(list.get(position).get("HUNDREDKILOMETERS").toString())>30){
					mHolder.textView_manager_record_hundred.setText("30");
				}else{
					mHolder.textView_manager_record_hundred.setText(list.get(position).get("HUNDREDKILOMETERS").toString());
				}
				
				// An absent or empty FROM falls back to the record_place resource string.
				if (list.get(position).get("FROM") != null && !"".equals(list.get(position).get("FROM").toString())) {
					mHolder.textView_manager_record_start.setMText(list.get(position).get("FROM")
							.toString());
				} else {
					mHolder.textView_manager_record_start.setMText(context
							.getResources().getString(R.string.record_place));
				}

				// The key is spelled DESTINANTION, so the map producer must use exactly that
				// spelling, or the fallback text is always shown.
				if (list.get(position).get("DESTINANTION") != null
						&& !"".equals(list.get(position).get("DESTINANTION").toString())) {
					mHolder.textView_manager_record_arrive.setMText(list
							.get(position).get("DESTINANTION").toString());
				} else {
					mHolder.textView_manager_record_arrive.setMText(context
							.getResources().getString(R.string.record_place));
				}
			
		return convertView;
	}
	
	/**
	 * Holds the looked-up views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		private TextView textView_routemanager_starttime,textView_routemanager_endtime,textView_routemanager_date;
		private TextView textView_manager_record_drive_miles,textView_manager_record_oil;
		private TextView  textView_manager_record_hundred;
		private MTextView textView_manager_record_start,textView_manager_record_arrive;
	}
	
}
