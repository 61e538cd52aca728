/*
 * Shows place names as rows, each with a history or search icon picked by the type fixed at
 * construction.
 */
package com.jallalor.eic.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 地点列表：type 0 是历史记录，1 是搜索提示。直接用调用者的 list，调用者改了 list 后 notifyDataSetChanged 即可
 */
public class HistoryPlace extends BaseAdapter {
	private List<String> list;
	private Context context;
	private int type;

	public HistoryPlace(List<String> list, Context context, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history_place, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_history);
		// Any type other than 0 gets the search icon.
		imageView.setImageResource(type == 0 ? R.drawable.history : R.drawable.search);
		((TextView) convertView.findViewById(R.id.textView_history_place_adapter)).setText(list.get(position));
		return convertView;
	}
}
