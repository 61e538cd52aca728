/*
 * Reads each priceHistory entry's TIME and PRICE once in the constructor into parallel arrays,
 * splitting the time into a date part and the rest, and takes the y-axis maximum from
 * DateNow.getMaxValue. When the surface is created, a mode-0 MyThread locks the holder's canvas,
 * paints the background, the horizontal grid with value labels, two vertical axes and the price
 * polyline, then posts the frame. Each touch stores its x in the static field x and starts a
 * mode-1 thread that redraws the whole chart and adds the cursor and labels.
 * SurfviceUtils.yLeftLength is the margin used for the plot edges, and Density supplies the sizes.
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

/**
 * Draws a fuel price line chart from priceHistory on a SurfaceView; a touch adds a red cursor and
 * the date, time and price of the point under the finger.
 */
public class FuelPriceSurfaceview extends SurfaceView{// 实现手势
	
	private static final String TAG = "FuelPriceSurfaceview";

	private SurfaceHolder surfaceHolder;
	/**
	 * mythread is created in surfaceCreated; mythread1 is replaced on every touch, so it only
	 * refers to the thread from the latest touch.
	 */
	private MyThread mythread,mythread1;
	/**
	 * Static, so every instance shares the last touch x; the drawing thread reads it.
	 */
	public static float x = 0.0f;
	private List<Map<String, Object>> priceHistory;
	private Density density;
	
	/**
	 * The y axis spans max plus a fifth (max*1.2), so the highest price sits below the top of the
	 * plot.
	 */
	private double max=0.0;
	
	
    /**
     * Parallel arrays indexed like priceHistory: entry i gives timeStrings[i], priceFloats[i] and
     * the two parts of the time.
     */
    String[]timeStrings=null;
    float []priceFloats=null;
	
// 日期、时间
	String[]timeStringsDate=null;
    String[]timeStringsHour=null;
    
	/**
	 * priceHistory is dereferenced at once, so it must be non-null, and each map needs TIME and
	 * PRICE values; a PRICE whose text does not parse as a float throws NumberFormatException
	 * here.
	 */
	public FuelPriceSurfaceview(Context context,AttributeSet attrs, List<Map<String, Object>> priceHistory) {
		super(context,attrs);
		this.priceHistory=priceHistory;
        this.surfaceHolder = this.getHolder();
        this.density=new Density(context);
      
        timeStrings=new String[priceHistory.size()];
        priceFloats=new float[priceHistory.size()];
        timeStringsDate=new String[priceHistory.size()];
        timeStringsHour=new String[priceHistory.size()];
        for (int i=0;i<priceHistory.size();i++) {
        	timeStrings[i]=priceHistory.get(i).get("TIME").toString();
        	// Each TIME text needs at least 10 characters, or substring throws; the date is
        	// characters 0 to 9 and the time part is everything from index 10 on, including any
        	// separator there.
        	timeStringsDate[i]=timeStrings[i].substring(0, 10);// 日期
        	timeStringsHour[i]=timeStrings[i].substring(10);// 时间
        	priceFloats[i]=Float.parseFloat(priceHistory.get(i).get("PRICE").toString());//数据
		}
        
        // 坐标轴Y轴value的最大值
        max=DateNow.getMaxValue(priceFloats);

        
        
        
        // Nothing is drawn until surfaceCreated runs, because drawing only happens on threads that
        // lock this holder's canvas.
        this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceDestroyed(SurfaceHolder holder) {
            	
            	mythread.interrupt();
            }
            public void surfaceCreated(SurfaceHolder holder) {
            	// Mode 0 gives the first frame without a cursor.
            	mythread = new MyThread(0);
            	mythread.start();
            } 
            public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) { 
            }
        });
	}
	
	
	/**
	* 实现监听手势
	*/
	   @Override
	   public boolean onTouchEvent(MotionEvent event) {
	       // Stored before the thread starts because the thread reads this field.
	       FuelPriceSurfaceview.x = event.getX();
	       // Returning true consumes every event, so the view keeps getting the move events of a
	       // gesture, and each one starts another redraw thread.
	       if (priceHistory!=null) {
	       try{
	           mythread1 = new MyThread(1);//重新启动一个线程
	           mythread1.start();
	       }catch(Exception e){}
		}
	       return true;
	   }
		
		
		
			
		/**
		 * mode 0 draws only axes, grid and line; any other value also draws the touch cursor and
		 * labels.
		 */
		class MyThread extends Thread{
			private int mode = 0;
			public MyThread(int mode){
				this.mode = mode;
			}
			
			@Override
			public void run() {
				super.run();
				   
    	    // lockCanvas returns null while the surface does not exist, so a thread started before
    	    // surfaceCreated or after destruction exits without drawing.
    	    Canvas canvas = surfaceHolder.lockCanvas();//锁定整个画布
    	    if (canvas == null) {
    	    	return;
    	    }
    	    Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);// 抗锯齿
    	    // Each frame repaints the whole canvas, so filling with the background first removes
    	    // the previous cursor and labels.
    	    canvas.drawColor(getResources().getColor(R.color.background));
    	    
            int height=getMeasuredHeight();//本控件的高度  
            int width=getMeasuredWidth();//本控件的宽度
          paint.setColor(getResources().getColor(R.color.line_gray));
          // Pixels per unit of price. For example, with height 600, a margin of 50 and max 10, the
          // axis range is 12 and yIntervalPix = 500/12, about 41.7.
          float yIntervalPix=(float)((height-SurfviceUtils.yLeftLength*2)*1.0/(max+max/5));// 曲线纵向坐标轴间隔距离
          // Horizontal gap between neighbouring points. With width 700, a margin of 50 and 7
          // points, it is 600/6 = 100 px.
          float xIntervalPix=(float)((width-SurfviceUtils.yLeftLength*2)*1.0/(priceFloats.length-1));// 曲线横向坐标轴间隔距离
          
          
          
          paint.setTextAlign(Paint.Align.CENTER);// 坐标轴数据居中
          paint.setTextSize(density.getYsize());
          Paint.FontMetrics fontMetrics = paint.getFontMetrics();// Paint,画笔,各种关于绘制和文本处理的函数和属性
          // Line i stands at value (int)(i*max*1.2/5), which is truncated before scaling so the
          // label and the line agree. With max 10, i = 0..5 gives 0, 2, 4, 7, 9 and 12.
          for(int i = 0;i<density.getHorizontalLineCount();i++){
        	  paint.setColor(getResources().getColor(R.color.black));
      		// The baseline is the line's y plus half the text height minus the descent, which
      		// centres the number vertically on its grid line.
      		canvas.drawText((int)(i*(max+max/5)/5)+"", SurfviceUtils.ytextplace, height-SurfviceUtils.yLeftLength-(int)(i*(max+max/5)/5)*(yIntervalPix)
				+ (fontMetrics.descent - fontMetrics.ascent)/2-fontMetrics.descent, paint);
      		// A separate paint gives the grid lines their own colour without changing paint, which
      		// still draws the labels.
      		Paint gridPaint=new Paint();
      		gridPaint.setColor(getResources().getColor(R.color.gray));
            canvas.drawLine(SurfviceUtils.yLeftLength,height-SurfviceUtils.yLeftLength-(int)(i*(max+max/5)/5)*(yIntervalPix),
            		width-SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(i*(max+max/5)/5)*(yIntervalPix),gridPaint);// 画横线
            }
          
         // 画纵坐标
          paint.setColor(getResources().getColor(R.color.line_gray));
          canvas.drawText("(元/升)", density.getxUnitleft(), density.getyUnitleft(), paint);
          // The left axis runs from the bottom margin up to value (int)(max*1.2), the same height
          // the top grid line reaches when i is 5.
          canvas.drawLine(SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength,
        		  SurfviceUtils.yLeftLength,
      			  height - SurfviceUtils.yLeftLength-(int)(5*(max+max/5)/5)*(yIntervalPix),paint);
          
        
          // The right axis mirrors the left one at width minus the margin.
          canvas.drawLine(width-SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength, width-SurfviceUtils.yLeftLength,height - SurfviceUtils.yLeftLength-(int)(5*(max+max/5)/5)*(yIntervalPix),paint);
      	// 折线颜色
      	paint.setColor(getResources().getColor(R.color.line_battery));
          paint.setStrokeWidth(density.getContentLineThick());
    	// Point i lies at x = margin + i*xIntervalPix and y = bottom - price*yIntervalPix; a
    	// segment to point i+1 is drawn for every point but the last, so n points give n-1
    	// segments.
    	for(int i=0;i<priceFloats.length;i++){
    		paint.setStyle(Paint.Style.STROKE);// 折线为空心
    		// This local x hides the static touch field inside the loop, which is why the cursor
    		// code names FuelPriceSurfaceview.x in full.
    		float x=SurfviceUtils.yLeftLength+i*xIntervalPix;
          	float y=height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix);
          	float xSencond=0;// 第二点坐标
          	float ySencond=0;
          	 if(i!=priceFloats.length-1){
        	xSencond=SurfviceUtils.yLeftLength+(i+1)*xIntervalPix;
        	ySencond=height - SurfviceUtils.yLeftLength-(priceFloats[i+1]*yIntervalPix);
          	 }
    		if(i!=priceFloats.length-1){
    	paint.setStrokeWidth(density.getContentLineThick());
    			canvas.drawLine(x, y,xSencond,ySencond, paint);// 画出相邻两点之间的折线
    		}
        	}
    
        if(mode!=0){//从触摸屏幕那里启动的
        	
        	
        	Paint cursorPaint=new Paint();//状态显示线
        	cursorPaint.setColor(Color.RED);
        	
        	Paint labelPaint=new Paint();
        	labelPaint.setColor(Color.BLACK);
        	labelPaint.setTextSize(density.getTimetextsize());
        	// Segment i covers margin + i*step up to margin + (i+1)*step, and the cursor is drawn
        	// at point i. For example, with a margin of 50 and a step of 100, a touch at x = 260
        	// picks i = 2 and draws the cursor at 250.
        	for(int i=0;i<priceHistory.size();i++){
             if (FuelPriceSurfaceview.x>=SurfviceUtils.yLeftLength&&FuelPriceSurfaceview.x>=(i*xIntervalPix+SurfviceUtils.yLeftLength)&&FuelPriceSurfaceview.x<=(i+1)*xIntervalPix+SurfviceUtils.yLeftLength) {
                 
            	 // The red bar runs from the top of the axis range down to the bottom margin and
            	 // is getRedLineThick wide.
            	 canvas.drawRect(i*xIntervalPix+SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(max+max/5)*(yIntervalPix), i*xIntervalPix+SurfviceUtils.yLeftLength+density.getRedLineThick(),getMeasuredHeight()-SurfviceUtils.yLeftLength,cursorPaint);
            	 // If the labels would start too close to the right edge (point plus content_right
            	 // beyond width), they are shifted left by content_right so they end near the
            	 // point.
            	 if (i*xIntervalPix+SurfviceUtils.yLeftLength+density.getContent_right()>width) {
            		 // 日期
            		 canvas.drawText(timeStringsDate[i]+"", i*xIntervalPix+SurfviceUtils.yLeftLength-density.getContent_right(), height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix+density.getContent_dateheight()), labelPaint);
            		// 时间
            		 canvas.drawText(timeStringsHour[i]+"", i*xIntervalPix+SurfviceUtils.yLeftLength-density.getContent_right(), height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix+density.getContent_timeheight()), labelPaint);
            		 // 坐标值
            	     canvas.drawText(priceFloats[i]+"(元/升)", i*xIntervalPix+SurfviceUtils.yLeftLength-density.getContent_right(), height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix), labelPaint);
            	
            		 
            		
				}else{
					
					// The price is drawn at the point's own height, and the time and date are
					// raised by content_timeheight and content_dateheight, which stacks the three
					// labels above the point.
					canvas.drawText(timeStringsDate[i]+"", i*xIntervalPix+SurfviceUtils.yLeftLength, height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix+density.getContent_dateheight()), labelPaint);
					canvas.drawText(timeStringsHour[i]+"", i*xIntervalPix+SurfviceUtils.yLeftLength, height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix+density.getContent_timeheight()), labelPaint);
					 canvas.drawText(priceFloats[i]+"(元/升)", i*xIntervalPix+SurfviceUtils.yLeftLength, height - SurfviceUtils.yLeftLength-(priceFloats[i]*yIntervalPix), labelPaint);
				}
               }
             // A touch left of the margin snaps to the first point.
             if (FuelPriceSurfaceview.x<SurfviceUtils.yLeftLength) {
            	 
            	 canvas.drawRect(0*xIntervalPix+SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(max+max/5)*(yIntervalPix), 0 * xIntervalPix+SurfviceUtils.yLeftLength+density.getRedLineThick(), getMeasuredHeight()-SurfviceUtils.yLeftLength,cursorPaint);
            	// 日期
            	 canvas.drawText(timeStringsDate[0]+"", 0 * xIntervalPix+SurfviceUtils.yLeftLength, height - SurfviceUtils.yLeftLength-(priceFloats[0]*yIntervalPix+density.getContent_dateheight()), labelPaint);
            	// 时间
            	 canvas.drawText(timeStringsHour[0]+"", 0 * xIntervalPix+SurfviceUtils.yLeftLength, height - SurfviceUtils.yLeftLength-(priceFloats[0]*yIntervalPix+density.getContent_timeheight()), labelPaint);
            	 // 坐标值
            	 canvas.drawText(priceFloats[0]+"(元/升)", 0*xIntervalPix+SurfviceUtils.yLeftLength, height - SurfviceUtils.yLeftLength-(priceFloats[0]*yIntervalPix), labelPaint);
            	
            	 
                  }
             // A touch beyond margin + n*step snaps to the last point, and its labels always take
             // the left shift.
             if (FuelPriceSurfaceview.x>(priceHistory.size()*xIntervalPix+SurfviceUtils.yLeftLength)) {
            	 int lastIndex=priceHistory.size()-1;
            	 
            	 canvas.drawRect(lastIndex*xIntervalPix+SurfviceUtils.yLeftLength, height-SurfviceUtils.yLeftLength-(int)(max+max/5)*(yIntervalPix), (lastIndex)*xIntervalPix+SurfviceUtils.yLeftLength+density.getRedLineThick(), getMeasuredHeight()-SurfviceUtils.yLeftLength,cursorPaint);//状态显示线
            	// 日期
            	 canvas.drawText(timeStringsDate[lastIndex]+"", lastIndex*xIntervalPix+SurfviceUtils.yLeftLength-density.getContent_right(), height - SurfviceUtils.yLeftLength-(priceFloats[lastIndex]*yIntervalPix+density.getContent_dateheight()), labelPaint);
            	// 时间
            	 canvas.drawText(timeStringsHour[lastIndex]+"", lastIndex*xIntervalPix+SurfviceUtils.yLeftLength-density.getContent_right(), height - SurfviceUtils.yLeftLength-(priceFloats[lastIndex]*yIntervalPix+density.getContent_timeheight()), labelPaint);
            	// 坐标值
            	 canvas.drawText(priceFloats[lastIndex]+"(元/升)",lastIndex*xIntervalPix+SurfviceUtils.yLeftLength-density.getContent_right(), height - SurfviceUtils.yLeftLength-(priceFloats[lastIndex]*yIntervalPix), labelPaint);
            	
            	 
                  }
             
             
		}
    }

    // Posting the frame releases the canvas taken by lockCanvas; it has to come after all drawing,
    // which only shows once posted.
    surfaceHolder.unlockCanvasAndPost(canvas);
	}
}
	    
	
	
	
}
