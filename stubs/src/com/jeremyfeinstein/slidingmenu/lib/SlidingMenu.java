package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu (not served anywhere): a menu view behind the
 * content view. showMenu slides the content aside by all but the behind offset and shows the menu;
 * showContent puts the content back and hides the menu. The canvas transformers are applied when
 * each view is drawn; the fade, behind scroll scale and touch mode settings are ignored.
 */
public class SlidingMenu extends RelativeLayout {
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind, above;
	private boolean menuShowing;
	private int behindOffset;
	private CanvasTransformer behindTransformer, aboveTransformer;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
	}

	/** Puts the view in front, as the content. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view behind the content, as the menu. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		if (menuShowing) showMenu(false);
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		behindTransformer = t;
		invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		aboveTransformer = t;
		invalidate();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * The animate argument is ignored and the content jumps straight to its open place, unlike the
	 * library, which slides it there when animate is true. Nothing here opens the menu on a swipe
	 * either, while the library does by default.
	 */
	public void showMenu(boolean animate) {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		above.setTranslationX(width - behindOffset);
		invalidate();
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) above.setTranslationX(w - behindOffset);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer t = child == behind ? behindTransformer : aboveTransformer;
		if (t == null) return super.drawChild(canvas, child, drawingTime);
		int save = canvas.save();
		// Transformers only ever get 0 or 1 in this stub, unlike the library, where percentOpen
		// runs through the values in between while the menu slides or is dragged.
		t.transformCanvas(canvas, menuShowing ? 1f : 0f);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(save);
		return more;
	}
}
