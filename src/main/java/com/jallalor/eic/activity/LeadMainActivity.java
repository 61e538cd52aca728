/*
 * Pages through three guide layouts in a ViewPager backed by the views list, all inflated once in
 * onCreate. Only the last page's imageView_learn is wired. Tapping it opens LoginActivity and
 * finishes the guide, so back cannot return to it.
 */
package com.jallalor.eic.activity;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 引导页：首次启动或升级后显示，翻到最后一页点“进入”去登录
 */
public class LeadMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The three pages in display order. The adapter's count and positions come straight from this
	 * list.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lead_main);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because the pager attaches each page itself in instantiateItem.
		views.add(inflater.inflate(R.layout.lead_item_v1, null));
		views.add(inflater.inflate(R.layout.lead_item_v2, null));
		View last = inflater.inflate(R.layout.lead_item_v3, null);
		last.findViewById(R.id.imageView_learn).setOnClickListener(this);
		views.add(last);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_main);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is reused each time, so destroyItem has to remove it
				// first; a view can have only one parent.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_learn:// 进入登录页
			startActivity(new Intent(LeadMainActivity.this, LoginActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}
