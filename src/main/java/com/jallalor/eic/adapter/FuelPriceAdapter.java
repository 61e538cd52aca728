/*
 * Turns a list of maps holding TIME and PRICE into fuel price rows, reusing recycled rows through
 * a ViewHolder.
 */
package com.jallalor.eic.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 历史油价列表：每行是日期（TIME 的前 10 位）和价格（PRICE）
 */
public class FuelPriceAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public FuelPriceAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_fuelprice, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.textView_listview_date);
			holder.price = (TextView) convertView.findViewById(R.id.textView_listview_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing TIME becomes the text "null". A longer value is cut to 10 characters, so
		// "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd".
		String time = String.valueOf(list.get(position).get("TIME"));
		holder.date.setText(time.length() > 10 ? time.substring(0, 10) : time);
		// The price is followed by the unit_moneyl string. A missing PRICE prints as "null".
		holder.price.setText(list.get(position).get("PRICE") + context.getResources().getString(R.string.unit_moneyl));
		return convertView;
	}

	/**
	 * Caches a row's two text views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView date;
		TextView price;
	}
}
