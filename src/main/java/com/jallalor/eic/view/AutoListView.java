/*
 * Adds a pull-down refresh header and a paging footer to a ListView. onTouchEvent turns the
 * vertical drag into the header's top padding and a state: NONE, PULL, RELEASE or REFRESHING.
 * setState redraws the arrow, tip and padding from that state. Releasing in RELEASE calls
 * onRefresh, and the owner must call onRefreshComplete to fold the header. For paging,
 * onScrollStateChanged calls onLoad when the list rests on its last row. The owner reports each
 * batch through setResultSize and onLoadComplete, which decide whether the footer still offers
 * more.
 */
package com.jallalor.eic.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 下拉刷新、滑到底部加载更多的列表（每页 15 条）
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 15;
	// 下拉的状态
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View header;
	private ImageView arrow;
	private TextView tip, lastUpdate;
	private View refreshing;
	private int headerHeight;
	private int state = NONE;
	/**
	 * -1 means no drag start is recorded; it is set only while the first row is visible.
	 */
	private float startY = -1;

	public View loadFull;// 已全部加载
	private View more, loading;
	private boolean isLoading, isLoadFull;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = header.findViewById(R.id.refreshing);
		// Measuring with unspecified size gives the header's natural height. That height is both
		// the hidden offset and the pull needed to reach RELEASE.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// A top padding of minus the full height pushes the header out of view.
		setHeaderTop(-headerHeight);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = footer.findViewById(R.id.loadFull);
		more = footer.findViewById(R.id.more);
		loading = footer.findViewById(R.id.loading);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		lastUpdate.setText(getResources().getString(R.string.lastUpdateTime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(NONE);
	}

	/** 加载更多结束 */
	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(View.GONE);
	}

	/**
	 * 按这次取到的条数显示底部：0 条且不是加载更多时什么也不显示，不足一页显示“已全部加载”，满一页显示“更多”
	 */
	public void setResultSize(int size, boolean isLoad) {
		// A short batch means the end is reached. With 14 rows "more" hides and "all loaded"
		// shows; with 15 paging stays on; with 0 rows on a first load the footer shows nothing.
		isLoadFull = size < PAGE_SIZE;
		loading.setVisibility(View.GONE);
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
		loadFull.setVisibility(isLoadFull && (size > 0 || isLoad) ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts toward refresh only if it begins with the list at its top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			// If the list reaches its top during the move, the pull is measured from this point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// With a 120 px header and a 100 px finger move, distance is 50, the top padding
				// is 50 - 120 = -70 and the state is PULL; RELEASE needs a 240 px move.
				float distance = (ev.getY() - startY) / 2;// 拉动有阻力
				if (distance > 0) {
					setHeaderTop((int) distance - headerHeight);
					setState(distance >= headerHeight ? RELEASE : PULL);
				} else if (state != NONE) {
					setState(NONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Letting go past the threshold keeps the header at top 0 until onRefreshComplete;
			// letting go short of it folds the header back.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(NONE);
			}
			break;
		}
		// The event is always passed on, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		arrow.setVisibility(state == PULL || state == RELEASE ? View.VISIBLE : View.GONE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case NONE:
			setHeaderTop(-headerHeight);
			tip.setText(R.string.pull_to_refresh);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			setHeaderTop(0);
			tip.setText(R.string.refresh);
			break;
		}
	}

	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull && onLoadListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			// isLoading blocks further onLoad calls until onLoadComplete clears it; setResultSize
			// leaves it as it is.
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
