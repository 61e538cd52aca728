/*
 * Sizes for drawing curve charts, derived from the default display's pixel width. Most getters
 * either divide that width or pick a value at the 500-pixel threshold, and a few return fixed
 * numbers.
 */
package com.jallalor.eic.share;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class Density {
	/**
	 * The curve views' sizes; those that vary go by the default display's pixel width, read on each call.
	 */
	public Density(Context context){
		// context must be non-null; the Display is fetched once here, but its width is read fresh
		// in every getter.
		manager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display=manager.getDefaultDisplay();
	}
	public Display display;
	public WindowManager manager;
	 // y刻度的左下边距
		public int getYLeftLength() {
			int size = 6;
			// Both branches give 6, so the result is 6 for any width; getXRightLength and
			// getHorizontalLineCount do the same with 50 and 6.
			if (display.getWidth() > 500) {

				size = 6;

			}
			return size;
		}

		// x刻度的右下边距
		public int getXRightLength() {
			int size = 50;
			if (display.getWidth() > 500) {

				size = 50;

			}
			return size;
		}

		//y刻度高
		public int getYsize() {
			
			// Integer division: a width of 1080 gives 36, and widths under 30 give 0.
			return display.getWidth() / 30 ;
			
			
		}
		//canvas曲线区域右边距
		public int getContent_right(){
			
			// Divides before multiplying, so 1080 gives 30 * 6 = 180, not 1080 * 6 / 35 = 185.
			return display.getWidth() / 35 *6;
			
			
		}
		//canvas时间信息文本大小
		public int getTimetextsize(){
			
			return display.getWidth() / 35 ;
			
			
		}
		//时间信息的高
		public int getContent_dateheight(){
			
			return display.getWidth() / 20 ;
			
			
		}
		public int getContent_timeheight(){
			
			return display.getWidth() / 40 ;
			
			
		}

		/**
		 * The x and y unit offsets are fixed pixel values that do not scale with width.
		 */
		public int getxUnitleft() {
			return 100;
		}

		public int getyUnitleft() {
			return 35;
		}

		
		
		// 填充Path中的线宽度
		public int getRedLineThick() {
			int lineThick = 1;
			// Only widths above 500 get the thicker line (2 instead of 1); a width of exactly 500
			// still gets 1.
			if (display.getWidth() > 500) {
				lineThick = 2;

			}
			return lineThick;
		}

		public int getContentLineThick() {
			int lineThick = 2;
			if (display.getWidth() > 500) {
				lineThick = 3;
			}
			return lineThick;
		}

		public int getHorizontalLineCount() {
			int count = 6;  //坐标刻度格数
			if (display.getWidth() > 500) {
				count = 6;
				
				
			}
			return count;
		}
	
}
