/*
 * Feeds a ListView from a list of SortModel that the caller has already sorted by letter. getView
 * shows the letter header only on the first row of each run of equal letters. The SectionIndexer
 * methods use the first char of a row's letter as the section code, and a side bar can use
 * getPositionForSection to jump there.
 */
package com.jallalor.eic.sortlistview;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 按首字母分组的列表，每组第一行上显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list;
	private Context context;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	/** 换成新的数据并刷新 */
	public void updateListView(List<SortModel> list) {
		// Replaces the reference rather than copying, so later changes to the caller's list show
		// up on the next refresh.
		this.list = list;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// 该组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(PinyinComparator.letter(model));
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(model.getName());
		return convertView;
	}

	/** 首字母为 section 的第一行的位置，没有时返回 -1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Linear scan on each call, and getView calls it for every row, so building rows costs
			// time proportional to list size.
			if (Character.toUpperCase(PinyinComparator.letter(list.get(i)).charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	/** 这一行的首字母 */
	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the letter's first character; a null letter gives '#'.
		return PinyinComparator.letter(list.get(position)).charAt(0);
	}

	@Override
	public Object[] getSections() {
		// Returning null leaves out the fast-scroll section labels; only the position lookups are
		// used.
		return null;
	}

	static class ViewHolder {
		TextView catalog;
		TextView title;
	}
}
