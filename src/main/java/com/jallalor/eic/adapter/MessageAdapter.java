/*
 * Adapts a list of message maps to ListView rows by reading the MESSAGE, TIME and TYPE keys of
 * each map. getView inflates adapter_message only when no recycled row is given. It caches the
 * row's three views in a ViewHolder stored as the view tag. It then sets the text and picks an
 * icon from the TYPE code.
 */
package com.jallalor.eic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {

			private Context context;
			/**
			 * Backing data, where each map must hold non-null MESSAGE, TIME and TYPE values,
			 * because getView calls toString on them.
			 */
			private List<Map<String, Object>> list;
			
			public MessageAdapter(List<Map<String, Object>> list,Context context) {
				this.list=list;
				this.context=context;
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
				// The position serves as the id, so an item's id changes when items before it are
				// inserted or removed.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder mHolder;
				// A null convertView means no recycled row is available, so the layout is inflated
				// and its child views are looked up once. Later reuses fetch them back from the
				// tag.
				if(convertView==null){
					mHolder=new ViewHolder();
					convertView=LayoutInflater.from(context).inflate(R.layout.adapter_message, null);
	
					mHolder.imageView_message_start=(ImageView) convertView.findViewById(R.id.imageView_message_start);
					mHolder.textView_message_content=(TextView) convertView.findViewById(R.id.textView_message_content);			
					mHolder.textView_message_time=(TextView) convertView.findViewById(R.id.textView_message_time);
					convertView.setTag(mHolder);
				}else{
					
					mHolder= (ViewHolder) convertView.getTag();		
				}
				mHolder.textView_message_content.setText(list.get(position).get("MESSAGE").toString());
				mHolder.textView_message_time.setText(list.get(position).get("TIME").toString());
				// Each known TYPE code makes the icon visible and gives it its own drawable; for
				// example, "2002" shows crash and "1005" shows stopcar.
				if(list.get(position).get("TYPE").toString().equals("1001")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.startcar);
				}else if(list.get(position).get("TYPE").toString().equals("1005")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.stopcar);
				}else if(list.get(position).get("TYPE").toString().equals("2001")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.shock);
				}else if(list.get(position).get("TYPE").toString().equals("2002")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.crash);
				}
				else if(list.get(position).get("TYPE").toString().equals("2003")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.turnover);
				}
				else if(list.get(position).get("TYPE").toString().equals("2004")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.upspeed);
				}
				else if(list.get(position).get("TYPE").toString().equals("2005")){
					mHolder.imageView_message_start.setVisibility(View.VISIBLE);
					mHolder.imageView_message_start.setImageResource(R.drawable.downspeed);
				}
				else{
					// Any other code hides the icon but keeps its space. This reset is needed
					// because a recycled row may still show the previous row's icon.
					mHolder.imageView_message_start.setVisibility(View.INVISIBLE);
					
				}
				return convertView;
			}
			
			private class ViewHolder{
				private TextView  textView_message_content,textView_message_time;
				private ImageView imageView_message_start;
			}

}
