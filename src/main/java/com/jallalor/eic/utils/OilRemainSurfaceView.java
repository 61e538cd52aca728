/*
 * Draws a line chart of fuel readings in litres over time on a SurfaceView. After a touch, it adds
 * a red indicator with the date, hour and litres of the reading under the finger. The constructor
 * parses each row's TIME and OIL into parallel arrays and fixes the vertical scale. The surface
 * callback then draws once without the indicator, and each touch stores its coordinates in the
 * static x and y and redraws with the indicator. Every redraw goes through MyThread.start(), which
 * repaints the whole chart from the arrays and the measured view size, so nothing from an earlier
 * frame is kept.
 */
package com.jallalor.eic.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.Density;

import java.util.List;
import java.util.Map;

public class OilRemainSurfaceView extends SurfaceView {
	private static final String TAG="OilRemainSurfaceView";
	private SurfaceHolder surfaceHolder;
	private List<Map<String, Object>> list_result;
	private Density density;
	private MyThread touchThread;
	/**
	 * Top of the vertical scale is max + max / 5, which gives 20% headroom above the largest
	 * reading.
	 */
	private double max = 0;
	private MyThread createdThread;
	String[] timeStrings = null;
	String[] oilsStrings = null;
	String[] timeStringsDate = null;
	String[] timeStringsHour = null;
	float[] oilsFloat = null;
	/**
	 * Static, so these are shared by every instance of this view: onTouchEvent writes them and the
	 * indicator branch of MyThread reads them.
	 */
	public static float y = 0;
	public static float x = 0;
	public OilRemainSurfaceView(Context context, AttributeSet attrs,
			List<Map<String, Object>> list_result) {
		super(context, attrs);
		this.list_result = list_result;
		// All five arrays are indexed like list_result, and the chart draws the points left to
		// right in that order.
		timeStrings = new String[list_result.size()];
		oilsStrings = new String[list_result.size()];
		oilsFloat = new float[list_result.size()];
		timeStringsDate = new String[list_result.size()];
		timeStringsHour = new String[list_result.size()];
		for (int i = 0; i < list_result.size(); i++) {
			timeStrings[i] = list_result.get(i).get("TIME").toString();
			// TIME must hold two parts separated by a space, because index 1 of the split is read
			// unconditionally.
			timeStringsDate[i] = timeStrings[i].split(" ")[0];
			timeStringsHour[i] = timeStrings[i].split(" ")[1];
			oilsStrings[i] = list_result.get(i).get("OIL").toString();
			// OIL must parse as a float; it is kept as text for the labels and as a number for
			// plotting.
			oilsFloat[i] = Float.parseFloat(list_result.get(i).get("OIL")
					.toString());
		}
		max = DateNow.getMaxValue(oilsFloat);
		// A day whose readings are all 0 still needs a scale: it then reaches 6 L (5 plus 20%).
		if (max == 0) {
			max = 5;
		}
		surfaceHolder = getHolder();
		density = new Density(context);
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				// MyThread overrides start(), so the first drawing already ran to completion on
				// the thread that called surfaceCreated.
				createdThread.interrupt();
			} 

			public void surfaceCreated(SurfaceHolder holder) {
				// The first draw, on surface creation, uses marker 0, so it shows the chart without
				// the touch indicator.
				createdThread = new MyThread(0);
				createdThread.start();
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		y = event.getY();
		x = event.getX();
		if (list_result != null) {
			try {
				// One touchThread is created and reused for every touch. Because start() is
				// overridden, Thread's one-time start check is never reached, and each call just
				// redraws synchronously on the UI thread.
				if (touchThread == null) {
					touchThread = new MyThread(1);
					Log.i(TAG,"==================线程执行111=========");
				}	
				touchThread.start();
			} catch (Exception e) {
			}
		}
		// Returning true consumes the event, so the view keeps receiving move events and the
		// indicator follows the finger.
		return true;
	}

	/**
	 * marker 0 draws only the chart. Any other value also draws the indicator at the static x.
	 */
	class MyThread extends Thread {
		private int marker;

		public MyThread(int marker) {
			this.marker = marker;
		}

		public void start() {
			// Locking, painting and posting all happen inside start(), with no run(), so the
			// caller waits until the frame is posted.
			Canvas canvas = surfaceHolder.lockCanvas();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			canvas.drawColor(getResources().getColor(
					R.color.background));
			int height = getMeasuredHeight();
			int width = getMeasuredWidth();
			paint.setColor(getResources().getColor(
					R.color.line_gray));
			// Pixels per litre over the plot height. Example: max 50 gives a top of 60 L, so a 500
			// px plot gives about 8.33 px per litre.
			float heightInterval = (float) ((height - SurfviceUtils.yLeftLength * 2) * 1.0
					/ (max + max / 5));
			// Pixels between neighbouring readings. The spacing assumes at least two readings,
			// since the divisor is the count minus one.
			float widthInterval = (float) ((width - SurfviceUtils.yLeftLength * 2) * 1.0
					/ (oilsFloat.length - 1));
			int ytextplace = SurfviceUtils.ytextplace;
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(density.getYsize());
			// 画笔高度
			Paint.FontMetrics fm = paint.getFontMetrics();
			float height_text = fm.descent - fm.ascent;
			// 1.先画Y轴线刻度和刻度文字
			for (int i = 0; i < density.getHorizontalLineCount(); i++) {
				paint.setColor(getResources().getColor(
						R.color.black));
				// Each label is truncated with (int), and its grid line is placed at that
				// truncated value. Example: max 7 gives a top of 8.4 L, so labels read 0, 1, 3, 5,
				// 6, 8 and the lines are unevenly spaced. Adding height_text / 2 and subtracting
				// descent centres the text vertically on its line.
				canvas.drawText(
						""
								+ (int) (i * (max + max / 5) / 5),
						ytextplace,
						height - SurfviceUtils.yLeftLength
								- ((int) (i * (max + max / 5) / 5))
								* heightInterval + (height_text / 2)
								- fm.descent, paint);
				// 横线条
				Paint gridPaint = new Paint();
				gridPaint.setColor(getResources().getColor(
						R.color.gray));
				canvas.drawLine(SurfviceUtils.yLeftLength,
						height
								- SurfviceUtils.yLeftLength
								- ((int) (i * (max + max / 5) / 5))
								* heightInterval,
						width - SurfviceUtils.yLeftLength,
						height
								- SurfviceUtils.yLeftLength
								- ((int) (i * (max + max / 5) / 5))
								* heightInterval, gridPaint);
			}
			paint.setColor(getResources().getColor(
					R.color.line_gray));
			canvas.drawText("(L)", density.getxUnitleft(), density.getyUnitleft(), paint);
			// 2.画Y轴线
			canvas.drawLine(SurfviceUtils.yLeftLength, height
					- SurfviceUtils.yLeftLength, SurfviceUtils.yLeftLength,
					height
							- SurfviceUtils.yLeftLength
							- ((int) (5 * (max + max / 5) / 5)) * heightInterval,
					paint);
			// 3.画右侧竖线
			canvas.drawLine(width - SurfviceUtils.yLeftLength, height
					- SurfviceUtils.yLeftLength, width
					- SurfviceUtils.yLeftLength, height
					- SurfviceUtils.yLeftLength
					- ((int) (5 * (max + max / 5) / 5)) * heightInterval, paint);
			paint.setColor(getResources().getColor(
					R.color.line_battery));
			paint.setStrokeWidth(density.getContentLineThick());
			// Point i sits at x = yLeftLength + i * widthInterval. Each point except the last is
			// joined to the next one, so n readings give n - 1 segments.
			for (int i = 0; i < oilsFloat.length; i++) {
				paint.setStyle(Paint.Style.STROKE);
				float x0, y0, x1 = 0, y1 = 0;
				x0 = SurfviceUtils.yLeftLength + i
						* widthInterval;
				y0 = height - SurfviceUtils.yLeftLength
						- (oilsFloat[i]) * heightInterval;
				if (i != oilsFloat.length - 1) {
					x1 = SurfviceUtils.yLeftLength
							+ (i + 1) * widthInterval;
					y1 = height
							- SurfviceUtils.yLeftLength
							- (oilsFloat[i + 1]) * heightInterval;
				}
				// 4.画线
				if (i != oilsFloat.length - 1) {
					paint.setStrokeWidth(density.getContentLineThick());
					canvas.drawLine(x0, y0, x1, y1, paint);
				}
			}
			//点击后绘制指示线和数据
			if (marker != 0) {
				Paint mPaint = new Paint();
				mPaint.setColor(Color.RED);
				Paint labelPaint = new Paint();
				labelPaint.setColor(Color.BLACK);
				labelPaint.setTextSize(density.getTimetextsize());
				// The loop stops at the first matching branch, and at most one indicator is drawn.
				for (int i = 0; i < list_result.size(); i++) {
					//中间滑
					if (x >= SurfviceUtils.yLeftLength
							&& x >= i
									* widthInterval
									+ SurfviceUtils.yLeftLength
							&& x <= (i + 1)
									* widthInterval
									+ SurfviceUtils.yLeftLength) {
						//红色指示线
						canvas.drawRect(
								i
										* widthInterval
										+ SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- ((int) ((max + max / 5))) * heightInterval,
								i
										* widthInterval
										+ SurfviceUtils.yLeftLength
										+ density.getRedLineThick(),
								height
										- SurfviceUtils.yLeftLength, mPaint);
						// If the label would start closer than getContent_right to the right edge,
						// the three labels move left by that amount. Date and hour sit above the
						// point by their height offsets, and litres sit at the point's own y.
						if (i * widthInterval + SurfviceUtils.yLeftLength
								+ density.getContent_right() > width) {
							// 日期文字
							canvas.drawText(
									"" + timeStringsDate[i],
									i * widthInterval
											+ SurfviceUtils.yLeftLength
											- density.getContent_right(), height
											- SurfviceUtils.yLeftLength
											- ((oilsFloat[i]
													* heightInterval) + density
													.getContent_dateheight()),
									labelPaint);
							//时间
							canvas.drawText("" + timeStringsHour[i], i
									* widthInterval + SurfviceUtils.yLeftLength
									- density.getContent_right(), height
									- SurfviceUtils.yLeftLength
									- ((oilsFloat[i] * heightInterval) + density
											.getContent_timeheight()), labelPaint);
							//油量
							canvas.drawText(
									"" + oilsStrings[i] + "(L)", i
											* widthInterval
											+ SurfviceUtils.yLeftLength
											- density.getContent_right(), height
											- SurfviceUtils.yLeftLength
											- (oilsFloat[i] * heightInterval
													), labelPaint);
						} else {
							// 日期文字
							canvas.drawText(
									"" + timeStringsDate[i],
									i * widthInterval + SurfviceUtils.yLeftLength,
									height - SurfviceUtils.yLeftLength
											- ((oilsFloat[i] * heightInterval) + density
													.getContent_dateheight()),
									labelPaint);
							//时间
							canvas.drawText("" + timeStringsHour[i], i
									* widthInterval + SurfviceUtils.yLeftLength,
									height - SurfviceUtils.yLeftLength
											- ((oilsFloat[i] * heightInterval) + density
													.getContent_timeheight()),
									labelPaint);
							//油量
							canvas.drawText(""
									+ oilsStrings[i] + "(L)", i
									* widthInterval + SurfviceUtils.yLeftLength,
									height - SurfviceUtils.yLeftLength
											- (oilsFloat[i] * heightInterval),
									labelPaint);
						}
						break;
					} else if (x < SurfviceUtils.yLeftLength) {
						canvas.drawRect(
								0
										* widthInterval
										+ SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- ((int) ((max + max / 5))) * heightInterval,
								0
										* widthInterval
										+ SurfviceUtils.yLeftLength
										+ density.getRedLineThick(),
								getMeasuredHeight()
										- SurfviceUtils.yLeftLength, mPaint);
						// 日期文字
						canvas.drawText(
								"" + timeStringsDate[0],
								0
										* widthInterval
										+ SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- ((oilsFloat[0] * heightInterval) + density
												.getContent_dateheight()),
								labelPaint);
						//时间
						canvas.drawText(
								"" + timeStringsHour[0],
								0
										* widthInterval
										+ SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- ((oilsFloat[0] * heightInterval) + density
												.getContent_timeheight()),
								labelPaint);
						//油量
						canvas.drawText(
								"" + oilsStrings[0] + "(L)", 0
										* widthInterval
										+ SurfviceUtils.yLeftLength, height
										- SurfviceUtils.yLeftLength
										- (oilsFloat[0] * heightInterval), labelPaint);
						break;
					} else if (x > list_result.size() * widthInterval
							+ SurfviceUtils.yLeftLength) {
						int last = list_result.size() - 1;
						canvas.drawRect(last * widthInterval
								+ SurfviceUtils.yLeftLength, height
								- SurfviceUtils.yLeftLength
								- ((int) (max + max / 5)) * heightInterval,
								last * widthInterval
										+ SurfviceUtils.yLeftLength
										+ density.getRedLineThick(), getMeasuredHeight()
										- SurfviceUtils.yLeftLength, mPaint);
						canvas.drawText("" + timeStringsDate[last], last
								* widthInterval + SurfviceUtils.yLeftLength
								- density.getContent_right(), height
								- SurfviceUtils.yLeftLength
								- (oilsFloat[last] * heightInterval + density
										.getContent_dateheight()), labelPaint);
						//时间
						canvas.drawText(
								"" + timeStringsHour[last], last
										* widthInterval
										+ SurfviceUtils.yLeftLength
										- density.getContent_right(), height
										- SurfviceUtils.yLeftLength
										- (oilsFloat[last] * heightInterval + density
												.getContent_timeheight()),
								labelPaint);
						//油量
						canvas.drawText("" + oilsStrings[last] +
								"(L)", last
								* widthInterval + SurfviceUtils.yLeftLength
								- density.getContent_right(), height
								- SurfviceUtils.yLeftLength
								- (oilsFloat[last] * heightInterval), labelPaint);
						break;
					}
				}
			}
			// The frame appears on screen only once it is posted here, after every drawing call.
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

}
