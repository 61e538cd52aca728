/*
 * Draws a line chart of speed samples onto a SurfaceView, with a Y scale, grid lines, axes and a
 * red touch marker that shows one sample's date, hour and speed. The constructor copies each map's
 * TIME and SPEED entries into parallel arrays indexed like the list and fixes the Y range, then
 * registers a holder callback. When the surface is created, a SurfaceThread with marker 0 paints
 * the chart. Each touch stores its coordinates in the static x and y and repaints through a
 * SurfaceThread with marker 1, which also draws the marker. Every repaint redraws the whole chart
 * from the arrays.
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

public class SpeedSurfaceView extends SurfaceView {
	private Density density;
	private Context context;
	private static final String TAG = "SpeedSurfaceView";
	/**
	 * The Y range spans 0 to max + max / 5, so max 50 gives a scale topping out at 60.
	 */
	private double max = 0;
	String[] timeStrings = null;
	String[] speedsStrings = null;
	String[] timeStringsDate = null;
	String[] timeStringsHour = null;
	float speedsFloat[] = null;
	/**
	 * Last touch coordinates, written by onTouchEvent and read by the marker hit test; being
	 * static, they are shared by every instance.
	 */
	public static float y = 0;
	public static float x = 0;
	private List<Map<String, Object>> list_result;
	private SurfaceHolder surfaceHolder = this.getHolder();
	/**
	 * Created on the first touch and reused afterwards; SurfaceThread overrides start, so calling
	 * it again does not throw as a second Thread.start would.
	 */
	private SurfaceThread touchThread;
	private SurfaceThread createdThread;

	public SpeedSurfaceView(Context context, AttributeSet attrs,
			List<Map<String, Object>> list) {
		super(context, attrs);

		this.list_result = list;

		this.context = context;

		timeStrings = new String[list_result.size()];
		speedsStrings = new String[list_result.size()];
		speedsFloat = new float[list_result.size()];

		timeStringsDate = new String[list_result.size()];
		timeStringsHour = new String[list_result.size()];
		for (int i = 0; i < list_result.size(); i++) {
			// Each TIME must contain a space: the part before it becomes the date label and the
			// part after it the hour label, and split(" ")[1] throws when there is none.
			timeStrings[i] = list_result.get(i).get("TIME").toString();
			timeStringsDate[i] = timeStrings[i].split(" ")[0];
			timeStringsHour[i] = timeStrings[i].split(" ")[1];
			speedsStrings[i] = list_result.get(i).get("SPEED").toString();
			// SPEED is kept as text for labels and as a float for plotting; text that
			// Float.parseFloat cannot read throws NumberFormatException out of the constructor.
			speedsFloat[i] = Float.parseFloat(list_result.get(i).get("SPEED")
					.toString());
		}
		max = DateNow.getMaxValue(speedsFloat);
		// A day whose samples are all 0 still needs a scale: it then reaches 6 km/h (5 plus 20%).
		if (max == 0) {
			max = 5;
		}

		density = new Density(context);
		// The first paint waits for surfaceCreated because drawing needs a live surface to lock.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				createdThread.interrupt();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// marker 0 draws the chart only, without the touch marker.
				createdThread = new SurfaceThread(0);
				createdThread.start();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		y = event.getY();
		x = event.getX();
		if (list_result != null) {

			try {
				if (touchThread == null) {
					touchThread = new SurfaceThread(1);
					Log.i(TAG, "==================线程执行222=========");
				} 
					touchThread.start();
			} catch (Exception e) {

			}

		}
		// Returning true consumes the event, so the view keeps receiving the gesture's move
		// events, and each one repaints the marker.
		return true;
	}

	/**
	 * Paints one full frame. It overrides start and leaves run alone, so all drawing happens
	 * synchronously on the caller's thread. Marker 0 draws only the chart; any other value adds
	 * the touch marker.
	 */
	class SurfaceThread extends Thread {
		private int marker;
		public SurfaceThread(int marker) {
			this.marker = marker;
		}
		public void start() {
			// The canvas locked here is posted at the end of start; the breaks below only leave
			// the marker loop, so every path reaches unlockCanvasAndPost.
			Canvas canvas = surfaceHolder.lockCanvas();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);

			canvas.drawColor(context.getResources().getColor(
					R.color.background)); 

			int height = SpeedSurfaceView.this.getMeasuredHeight(); 

			int width = SpeedSurfaceView.this.getMeasuredWidth();
			paint.setColor(context.getResources().getColor(
					R.color.line_gray));
			// Pixels per km/h are the plot height minus top and bottom margins, divided by max +
			// max / 5. With height 600, yLeftLength 50 and max 50, this gives 500 / 60 ≈ 8.33.
			float heightInterval = (float) (1.0 
					* (height - SurfviceUtils.yLeftLength * 2) / (max
					+ max / (float) 5)); 
			// Pixels between neighbouring samples are the plot width divided by the number of
			// gaps. With a single sample the divisor is 0, and the double division yields
			// Infinity.
			float widthInterval = (float) (1.0
					* (width - SurfviceUtils.yLeftLength * 2) / (speedsFloat.length - 1)); 

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(density.getYsize()); 
			Paint.FontMetrics fontMetrics = paint.getFontMetrics(); 

			int i; 
			// Line i sits at value (int)(i * (max + max / 5) / 5), truncated before scaling so the
			// label and the line agree; with max 50 the steps are 0, 12, 24, 36, 48, 60.
			for (i = 0; i < density.getHorizontalLineCount(); i++) {
				paint.setColor(context.getResources().getColor(
						R.color.black)); 
				// Adding half the text height and subtracting descent centres the label's glyphs
				// vertically on its grid line.
				canvas.drawText(
						new StringBuilder(
								String.valueOf((int) ((i
										* (max + max / (float) 5) / 5))))
								.toString(),
				// 绘制的文字在Y轴上的纵坐标
						SurfviceUtils.ytextplace,
						height - SurfviceUtils.yLeftLength
								- (int) ((i * (max + max / (float) 5) / 5))
								* heightInterval + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent, paint);
				Paint gridPaint = new Paint();
				gridPaint.setColor(context.getResources().getColor(
						R.color.gray));

				canvas.drawLine(
						SurfviceUtils.yLeftLength,
						height
								- SurfviceUtils.yLeftLength
								- (int) ((i * (max + max / (float) 5) / 5))
								* heightInterval,
						width - SurfviceUtils.yLeftLength,
						height
								- SurfviceUtils.yLeftLength
								- (int) ((i * (max + max / (float) 5) / 5))
								* heightInterval, gridPaint);
			}

			paint.setColor(context.getResources().getColor(
					R.color.line_gray));

			canvas.drawText("(Km/H)", density.getxUnitleft(),
					density.getyUnitleft(), paint);
			 // The left and right axes rise from the bottom margin to value (int)(max + max / 5),
			 // the top of the scale.
			 canvas.drawLine(
					SurfviceUtils.yLeftLength, //左x轴坐标
					height
							- SurfviceUtils.yLeftLength,
					SurfviceUtils.yLeftLength,
					height
							- SurfviceUtils.yLeftLength
							- (int) (5 * (max + max / (float) 5) / 5)
							* heightInterval, 
							paint); // Y轴的开始点到结束点

			 canvas.drawLine(
					width - SurfviceUtils.yLeftLength, //右x轴坐标
					height - SurfviceUtils.yLeftLength,
					width - SurfviceUtils.yLeftLength,
					height
							- SurfviceUtils.yLeftLength
							- (int) (5 * (max + max / (float) 5) / 5)
							* heightInterval,
							paint); // Y轴的开始点到结束点

			paint.setColor(context.getResources().getColor(
					R.color.line_battery));
			paint.setStrokeWidth(density.getContentLineThick()); // 显示内容大小


			// Sample i maps to x = margin + i * widthInterval and y = bottom margin − speed *
			// heightInterval. A segment is drawn from it to sample i + 1, so the last sample only
			// ends a segment, and a single sample draws no line.
			for (i = 0; i < speedsFloat.length; i++) {
				paint.setStyle(Paint.Style.STROKE);
				// This local x shadows the static touch x only inside this loop; the marker code
				// below reads the touch value.
				float x = SurfviceUtils.yLeftLength + i * widthInterval;
				float y = height
						- SurfviceUtils.yLeftLength - speedsFloat[i]
						* heightInterval;
				float stopx = 0;
				float stopy = 0;
				if (i != speedsFloat.length - 1) {
					stopx = SurfviceUtils.yLeftLength + (i + 1)
							* widthInterval;
					stopy = height
							- SurfviceUtils.yLeftLength - speedsFloat[i + 1]
							* heightInterval;
				}

				if (i != (speedsFloat.length - 1)) {
					paint.setStrokeWidth(density.getContentLineThick());
					canvas.drawLine(x, y, stopx, stopy, paint); //吧起点和终点连接起来
				}
			}
			if(marker!=0){
			Paint mPaint = new Paint();
			mPaint.setColor(Color.RED);
			Paint labelPaint = new Paint();
			labelPaint.setColor(Color.BLACK);
			labelPaint.setTextSize(density.getTimetextsize());
			for (i = 0; i < list_result.size(); i++) {
				// Segment i covers touch x from margin + i * widthInterval to margin + (i + 1) *
				// widthInterval, both ends included. A touch exactly on a sample point therefore
				// matches the lower i first, and the break stops there.
				if (x >= SurfviceUtils.yLeftLength
						&& x >= i * widthInterval + SurfviceUtils.yLeftLength
						&& x <= (i + 1) * widthInterval
								+ SurfviceUtils.yLeftLength) { 
					// The red bar stands at sample i's x, from the top of the scale down to the
					// bottom margin, getRedLineThick wide.
					canvas.drawRect((i * widthInterval + SurfviceUtils.yLeftLength),
							height - SurfviceUtils.yLeftLength
									- (int) (max + max / (float) 5)
									* heightInterval,
							(i * widthInterval + SurfviceUtils.yLeftLength)
									+ density.getRedLineThick(),
							getMeasuredHeight() - SurfviceUtils.yLeftLength,
							mPaint);

						// When labels drawn from the bar would run past the view's right edge,
						// they start content_right to its left instead. The date sits
						// getContent_dateheight above the point, the hour getContent_timeheight
						// above it, and the speed at the point's height.
						if (i * widthInterval + SurfviceUtils.yLeftLength
								+ density.getContent_right() > width) { 
							canvas.drawText(
									new StringBuilder(String
											.valueOf(timeStringsDate[i]))
											.toString(),
									i
											* widthInterval
											+ SurfviceUtils.yLeftLength
											- density.getContent_right(),
									height
											- SurfviceUtils.yLeftLength
											- (speedsFloat[i]
													* heightInterval + density
												.getContent_dateheight()),
									labelPaint); // 时间的坐标距离右边的距离
							canvas.drawText(
									new StringBuilder(String
											.valueOf(timeStringsHour[i]))
											.toString(),
									i
											* widthInterval
											+ SurfviceUtils.yLeftLength
											- density.getContent_right(),
									height
											- SurfviceUtils.yLeftLength
											- (speedsFloat[i]
													* heightInterval + density
												.getContent_timeheight()),
									labelPaint); // 时间的坐标距离顶部的距离
							canvas.drawText(
									new StringBuilder(String.valueOf(speedsStrings[i]))
											.append("(Km/H)").toString(),
									i
											* widthInterval
											+ SurfviceUtils.yLeftLength
											- density.getContent_right(),
									height
											- SurfviceUtils.yLeftLength
											- speedsFloat[i]
													* heightInterval, labelPaint);
							Log.i(TAG, "=======亲，我在执行========" + i);
						} else {
							canvas.drawText(
									new StringBuilder(String
											.valueOf(timeStringsDate[i]))
											.toString(),
									i
											* widthInterval
											+ SurfviceUtils.yLeftLength,
									height
											- SurfviceUtils.yLeftLength
											- (speedsFloat[i]
													* heightInterval + density
												.getContent_dateheight()),
									labelPaint); // 时间的坐标距离顶部的距离
							canvas.drawText(
									new StringBuilder(String
											.valueOf(timeStringsHour[i]))
											.toString(),
									i
											* widthInterval
											+ SurfviceUtils.yLeftLength,
									height
											- SurfviceUtils.yLeftLength
											- (speedsFloat[i]
													* heightInterval + density
												.getContent_timeheight()),
									labelPaint); // 时间的坐标距离顶部的距离
							canvas.drawText(
									new StringBuilder(String.valueOf(speedsStrings[i]))
											.append("(Km/H)").toString(),
									i * widthInterval + SurfviceUtils.yLeftLength,
									height
											- SurfviceUtils.yLeftLength
											- speedsFloat[i]
													* heightInterval, labelPaint);

						}
						break;
						
				} else { 
					// This else runs for every non-matching i. A touch left of the plot fails at i
					// = 0 and is snapped to the first sample.
					if (x < (SurfviceUtils.yLeftLength)) { 
						int first = 0;
						canvas.drawRect(first
								* widthInterval
								+ SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- (int) (max + max / (float) 5)
										* heightInterval,
								(first * widthInterval + SurfviceUtils.yLeftLength)
										+ density.getRedLineThick(),
								getMeasuredHeight() - SurfviceUtils.yLeftLength,
								mPaint);
						canvas.drawText(
								new StringBuilder(String.valueOf(timeStringsDate[first]))
										.toString(),
								first * widthInterval + SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- (speedsFloat[first]
												* heightInterval + density
											.getContent_dateheight()), labelPaint); 

						canvas.drawText(
								new StringBuilder(String.valueOf(timeStringsHour[first]))
										.toString(),
								first * widthInterval + SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- (speedsFloat[first]
												* heightInterval + density
											.getContent_timeheight()), labelPaint); 
						canvas.drawText(
								new StringBuilder(String.valueOf(speedsStrings[first]))
										.append("(Km/H)").toString(),
								first * widthInterval + SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- speedsFloat[first] * heightInterval,
								labelPaint);
						break;
					} else if (x > list_result.size()
							* widthInterval + SurfviceUtils.yLeftLength) { 
						// A touch past margin + size * widthInterval, one gap beyond the last
						// sample, also fails at i = 0 and snaps to the last sample, with labels
						// shifted left. Touches between the last sample and that bound match i =
						// size − 1 in the branch above.
						int last = list_result.size() - 1;

						canvas.drawRect(last
								* widthInterval
								+ SurfviceUtils.yLeftLength,
								height
										- SurfviceUtils.yLeftLength
										- (int) (max + max / (float) 5)
										* heightInterval,
								(last * widthInterval + SurfviceUtils.yLeftLength)
										+ density.getRedLineThick(),
								getMeasuredHeight() - SurfviceUtils.yLeftLength,
								mPaint);
						canvas.drawText(
								new StringBuilder(String.valueOf(timeStringsDate[last]))
										.toString(),
								last
										* widthInterval
										+ SurfviceUtils.yLeftLength
										- density.getContent_right(),
								height
										- SurfviceUtils.yLeftLength
										- (speedsFloat[last]
												* heightInterval + density
											.getContent_dateheight()), labelPaint); 

						canvas.drawText(
								new StringBuilder(String.valueOf(timeStringsHour[last]))
										.toString(),
								last
										* widthInterval
										+ SurfviceUtils.yLeftLength
										- density.getContent_right(),
								height
										- SurfviceUtils.yLeftLength
										- (speedsFloat[last]
												* heightInterval + density
											.getContent_timeheight()), labelPaint); 

						canvas.drawText(
								new StringBuilder(String.valueOf(speedsStrings[last]))
										.append("(Km/H)").toString(),
								last
										* widthInterval
										+ SurfviceUtils.yLeftLength
										- density.getContent_right(),
								height
										- SurfviceUtils.yLeftLength
										- speedsFloat[last] * heightInterval,
								labelPaint);
						break;
					} 
				}
		}
		}
			// Posting releases the canvas locked at the start of this method and shows the new
			// frame.
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
}
