/*
 * Draws a line chart of voltage readings on a SurfaceView. Each list entry becomes one point,
 * spaced evenly across the width, with voltage on the vertical axis. The constructor copies each
 * entry's "TIME" and "VOLTAGE" into parallel arrays and fixes the vertical scale from the largest
 * reading. When the surface is created, and again on every touch, a MyThread object's overridden
 * start() repaints the whole chart on the calling thread. The touch path also reads the static x
 * left by onTouchEvent to draw a red marker with the date, hour and voltage of the point on the
 * touch's left.
 */
package com.jallalor.eic.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.Density;

import java.util.List;
import java.util.Map;

public class MySurfaceView extends SurfaceView {
	private final static String TAG ="MySurfaceView";
	private Density density;
	/**
	 * Last touch position, written by onTouchEvent before the redraw and read by the marker code;
	 * being static, it is shared by every instance of this view.
	 */
	public static float y = 0;
    public static float x = 0;
	/**
	 * Largest reading; the chart's top value is max plus a fifth of it.
	 */
	private double max = 0;
	private List<Map<String, Object>> list_result;
	String [] timeStrings = null;//中文时间
	/**
	 * Date and hour halves of each TIME string, taken as its first and second space-separated
	 * tokens, so every TIME must contain a space or the split indexing throws.
	 */
	String [] timeStringsDate =null;
	String [] timeStringsHour =null;
	/**
	 * Parsed VOLTAGE values, indexed the same as list_result and the time arrays.
	 */
	float [] batterysFloat = null;
	
	/**
	 * touchThread is built once and reused; its start() is overridden and never calls
	 * super.start(), so calling it on every touch just repaints without starting a thread.
	 */
	private MyThread touchThread = null;
    private MyThread createdThread = null;
	private SurfaceHolder surfaceHolder = null;
    public MySurfaceView(Context context,AttributeSet attrs,List<Map<String, Object>> list){
    	super(context,attrs);
    	surfaceHolder = getHolder();
    	density = new Density(context);
    	this.list_result = list;
    	timeStrings = new String[list_result.size()];
    	timeStringsDate =new String[list_result.size()]; 
    	timeStringsHour =new String[list_result.size()]; 
    	batterysFloat = new float[list_result.size()];
    	for(int i = 0 ;i < list_result.size() ;i++){
    		timeStrings[i] = list_result.get(i).get("TIME").toString();
    		// VOLTAGE must parse as a float, otherwise NumberFormatException aborts construction.
    		batterysFloat[i] = Float.parseFloat(list_result.get(i).get("VOLTAGE").toString());
    		timeStringsDate[i] = (timeStrings[i].split(" "))[0];
    		timeStringsHour[i] = (timeStrings[i].split(" "))[1];
    	}
    	max = DateNow.getMaxValue(batterysFloat);
    	// A day whose readings are all 0 still needs a scale: it then reaches 6 V (5 plus 20%).
    	if (max == 0) {
    		max = 5;
    	}
    	surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// createdThread is assigned in surfaceCreated, which runs first; its drawing
				// already finished inside start(), so the interrupt stops no work in progress.
				createdThread.interrupt();
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Marker 0 paints only the chart, with no touch marker.
				createdThread=new MyThread(0);
				createdThread.start();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
			}
		});
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Stored before the redraw because the marker code reads these statics rather than the
    	// event.
    	y =event.getY();
    	x = event.getX();
    	if(list_result != null){
	    	try{
	    		if(touchThread==null){
	    			touchThread=new MyThread(1);
	    		}
	    		touchThread.start();
	    		}catch(Exception e){}
    	}
    	return true;
    }
	class MyThread extends Thread{
    	private int marker=0;
    	public MyThread(int marker){
    		this.marker = marker;
    	}
    	// Draws the chart synchronously on the caller's thread; marker != 0 also draws the touch marker
    	@Override
    	public void start(){
    		// The surface stays locked until unlockCanvasAndPost at the end posts the finished
    		// frame.
    		Canvas canvas = surfaceHolder.lockCanvas();
    		Paint paint=new Paint();//构建画笔
    		paint.setStyle(Paint.Style.FILL);//设置填满
    		paint.setAntiAlias(true); //抗锯齿
    		canvas.drawColor(getResources().getColor(R.color.background));//背景颜色
	    	int height=getMeasuredHeight();
			int width=getMeasuredWidth();
			
			paint.setColor(getResources().getColor(R.color.line_gray)); 
			//获得电压高度,起始位置
			float hei_rate = (float)((height-SurfviceUtils.yLeftLength*2)*1.0/(max+max/5)); //获得电压高度比例
			// Horizontal gap between neighbouring points, putting the first point on the left
			// margin and the last on the right; 5 readings over a 400 px plot area sit 100 px
			// apart.
			float width_rate = (float) ((width-SurfviceUtils.yLeftLength*2)*1.0/(batterysFloat.length -1)); //宽度
			paint.setTextAlign(Paint.Align.CENTER);//设置字体中心位置
			paint.setTextSize(density.getYsize());//电压字体大小
			Paint.FontMetrics  fontMetrics = paint.getFontMetrics(); //设置字体属性
			//Y轴刻度值与横向网格线
			for(int i = 0;i<density.getHorizontalLineCount();i++){
				paint.setColor(getResources().getColor(R.color.black));
				// Label i shows i fifths of the top value truncated to whole volts, and the grid
				// line uses that truncated value; with max 5 (top 6, step 1.2) labels read
				// 0,1,2,3,4 at whole-volt heights. The font-metric term centres the text
				// vertically on its line.
				canvas.drawText(""+(int)(i*(max + max/5)/5),SurfviceUtils.ytextplace,height-SurfviceUtils.yLeftLength-(int)(i*(max + max/5)/5)*hei_rate+ (fontMetrics.descent-fontMetrics.ascent)/2-fontMetrics.descent,paint);
				Paint paint_line = new Paint();
				paint_line.setColor(getResources().getColor(R.color.gray));
				canvas.drawLine(SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(int)(i*(max + max/5)/5)*hei_rate,width-SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(int)(i*(max + max/5)/5)*hei_rate,paint_line);
			}
			paint.setColor(getResources().getColor(R.color.line_gray)); 
			canvas.drawText("(V)",density.getxUnitleft(),density.getyUnitleft(),paint);
			// The left and right axes rise from the baseline to the truncated top value.
			canvas.drawLine(SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength,SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(int)(5*(max + max/5)/5)*hei_rate,paint);
			canvas.drawLine(width-SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength,width-SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(int)(5*(max + max/5)/5)*hei_rate,paint);
			
			//折线颜色与粗细
			paint.setColor(getResources().getColor(R.color.line_battery)); 
			paint.setStrokeWidth(density.getContentLineThick()); 
			
			//绘制图
			  for(int i=0;i<batterysFloat.length;i++){
				paint.setStyle(Paint.Style.STROKE);
				float startX = SurfviceUtils.yLeftLength+i*width_rate;
				// Screen y grows downward, so a higher voltage is subtracted further from the
				// bottom margin.
				float startY = height-SurfviceUtils.yLeftLength-batterysFloat[i]*hei_rate;
				float stopX = 0;
				float stopY=0;
			 		// The last point has no successor, so only length-1 segments are drawn.
			 		if(i!=batterysFloat.length-1){
					stopX = SurfviceUtils.yLeftLength+(i+1)*width_rate;
					stopY = height-SurfviceUtils.yLeftLength-batterysFloat[i+1]*hei_rate;
			 		}
			 		 if(i!=batterysFloat.length-1){
			 			paint.setStrokeWidth(density.getContentLineThick()); 
			    		canvas.drawLine(startX, startY, stopX, stopY, paint);
			    	}
			}	
			if(marker!=0){	
				Paint mPaint = new Paint();
				mPaint.setColor(Color.RED);
				Paint labelPaint = new Paint();
				labelPaint.setColor(Color.BLACK);	
				labelPaint.setTextSize(density.getTimetextsize());
				//在点击位置画竖线并显示该点的时间和电压
				for(int i=0;i<list_result.size();i++){
					// Picks the segment whose left point i is at or before the touch and whose
					// right neighbour is at or after it, so a touch snaps to the point on its
					// left; on an exact boundary the lower index wins.
					if((x>=SurfviceUtils.yLeftLength)&&(x >=  i*width_rate + SurfviceUtils.yLeftLength)&&(x<=(i+1)*width_rate+SurfviceUtils.yLeftLength)){
		                // Red bar redLineThick wide, from the top value down to the baseline.
		                canvas.drawRect(i*width_rate + SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(max + max/5)*hei_rate, i*width_rate + SurfviceUtils.yLeftLength+density.getRedLineThick(), getMeasuredHeight()-SurfviceUtils.yLeftLength, mPaint);
						//当文字超过线条右侧移动到左侧
						if((i*width_rate + SurfviceUtils.yLeftLength+density.getContent_right())>width){
							canvas.drawText(timeStringsDate[i]+"",i*width_rate + SurfviceUtils.yLeftLength-density.getContent_right(),height-SurfviceUtils.yLeftLength-(batterysFloat[i]*hei_rate+density.getContent_dateheight()),labelPaint);	
							canvas.drawText(timeStringsHour[i]+"",i*width_rate + SurfviceUtils.yLeftLength-density.getContent_right(),height-SurfviceUtils.yLeftLength-(batterysFloat[i]*hei_rate+density.getContent_timeheight()),labelPaint);	
							canvas.drawText(batterysFloat[i] +"(V)",i*width_rate + SurfviceUtils.yLeftLength-density.getContent_right(),height-SurfviceUtils.yLeftLength-batterysFloat[i]*hei_rate,labelPaint);	
						}else{
							canvas.drawText(timeStringsDate[i]+"",i*width_rate + SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(batterysFloat[i]*hei_rate+density.getContent_dateheight()),labelPaint);	
							canvas.drawText(timeStringsHour[i]+"",i*width_rate + SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(batterysFloat[i]*hei_rate+density.getContent_timeheight()),labelPaint);	
							canvas.drawText(batterysFloat[i] +"(V)",i*width_rate + SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-batterysFloat[i]*hei_rate,labelPaint);	
						}
						break;
					}else if(x < SurfviceUtils.yLeftLength){
						canvas.drawRect(0*width_rate + SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(max + max/5)*hei_rate, 0*width_rate + SurfviceUtils.yLeftLength+density.getRedLineThick(), getMeasuredHeight()-SurfviceUtils.yLeftLength, mPaint);
						canvas.drawText(timeStringsDate[0]+"",0*width_rate + SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(batterysFloat[0]*hei_rate+density.getContent_dateheight()),labelPaint);	
						canvas.drawText(timeStringsHour[0]+"",0*width_rate + SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(batterysFloat[0]*hei_rate+density.getContent_timeheight()),labelPaint);	
						canvas.drawText(batterysFloat[0] +"(V)",0*width_rate + SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-batterysFloat[0]*hei_rate,labelPaint);	
						break;
					}else if(x > list_result.size() * width_rate + SurfviceUtils.yLeftLength ){
						int last = list_result.size()-1;
						canvas.drawRect(last*width_rate + SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(max + max/5)*hei_rate, last*width_rate + SurfviceUtils.yLeftLength+density.getRedLineThick(), getMeasuredHeight()-SurfviceUtils.yLeftLength, mPaint);
						canvas.drawText(timeStringsDate[last]+"",last*width_rate + SurfviceUtils.yLeftLength-density.getContent_right(),height-SurfviceUtils.yLeftLength-(batterysFloat[last]*hei_rate+density.getContent_dateheight()),labelPaint);	
						canvas.drawText(timeStringsHour[last]+"",last*width_rate + SurfviceUtils.yLeftLength-density.getContent_right(),height-SurfviceUtils.yLeftLength-(batterysFloat[last]*hei_rate+density.getContent_timeheight()),labelPaint);	
						canvas.drawText(batterysFloat[last] +"(V)",last*width_rate + SurfviceUtils.yLeftLength-density.getContent_right(),height-SurfviceUtils.yLeftLength-batterysFloat[last]*hei_rate,labelPaint);	
						break;
					}
				}
			}
		// Posts the frame and releases the canvas locked at the top of start().
		surfaceHolder.unlockCanvasAndPost(canvas);
    	}

	}
}
