/*
 * Builds AChartEngine renderer and dataset objects for a single-series bar chart whose text sizes,
 * bar widths and padding scale with the default display's pixel size. The constructor stores the
 * titles, bar count, Y maximum and visible count, and reads the display. getRenderer then calls
 * RendererSet to apply the axis and layout settings, and GetDataset turns an array of values into
 * one series. Both the labels and the values are read for their first BarNum entries, so shorter
 * arrays throw.
 */
package com.jallalor.eic.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {
	public WindowManager manager;
	public Display display;
	public Context context;
	
	
	public  String ChartTitle;
	public  String YTitle;
	public  int BarNum;
	public  int YValueMax;
	/**
	 * count is the number of bars the X axis is sized for, separate from BarNum; RendererSet uses
	 * it to pick the bar width and the final axis maximum.
	 */
	public  int count;
	public BarChart(String ChartTitle,String YTitle,int BarNum,int YValueMax,Context context,int count) {
		this.ChartTitle= ChartTitle;
		this.YTitle= YTitle;
		this.BarNum=BarNum;
		this.YValueMax=YValueMax;
		this.context=context;
		this.count=count;
		manager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display=manager.getDefaultDisplay();
		Log.i("=========================", "==========分辨率宽============"+display.getWidth()+"=====");
		Log.i("=========================", "==========分辨率高============"+display.getHeight());
	}
	public XYMultipleSeriesRenderer getRenderer(int seriesnum,
			int[] rdcolor,String[] textlable,float valuetext[]) 
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(); // 多个数据集的渲染设置
		SimpleSeriesRenderer rd = new SimpleSeriesRenderer(); // 单个数据集的渲染设置
		// Only one SimpleSeriesRenderer exists and each pass sets its color again, so the color it
		// keeps is rdcolor[seriesnum-1]; rdcolor needs at least seriesnum entries.
		for(int i=0;i<seriesnum;i++)
		{
			rd.setColor(rdcolor[i]); // 柱条颜色
			rd.setDisplayChartValues(true); // 显示顶部文本
		}
		// Text size is one thirtieth of the display width in pixels, e.g. a 1080-pixel-wide
		// display gives 36.
		rd.setChartValuesTextSize(display.getWidth()/30);//文本大小
		renderer.addSeriesRenderer(rd);
		RendererSet(renderer,textlable);// 渲染器设置
		return renderer;
	}
	// 渲染器设置
		public void RendererSet(XYMultipleSeriesRenderer renderer,String[] textLabels) 
		{
			/** 设置图表标题*/
			renderer.setChartTitle(ChartTitle);
			renderer.setLabelsTextSize(display.getWidth()/30);
			
			/** 设置轴标题 */
			renderer.setYTitle(YTitle);
			renderer.setPanLimits(new double[] {0, BarNum, 0, 0});
			renderer.setXLabels(0);
			// Labels sit at x = 1..BarNum, one per bar, so textLabels needs at least BarNum
			// entries.
			for(int i=0;i<BarNum;i++)
				renderer.addTextLabel(i+1, textLabels[i]);
			// These X bounds are replaced further down by 0 and count+1, which are the ones that
			// take effect.
			renderer.setXAxisMin(BarNum-count);
			
			renderer.setXAxisMax(BarNum);
			/** 纵坐标最小显示值 */
			renderer.setYAxisMin(0);
			/** 纵坐标最大显示值 */
			renderer.setYAxisMax(YValueMax);
			renderer.setYLabels(0);
			/** 条形间距 */
			renderer.setBarSpacing(0.1);

			renderer.setZoomEnabled(false,false); // 不允许缩放
			renderer.setPanEnabled(false,false); // 不允许拖动			
			renderer.setShowGrid(false); //不显示网格
			renderer.setXLabelsAlign(Paint.Align.CENTER);
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
			renderer.setAntialiasing(true);
			renderer.setApplyBackgroundColor(true);
			
			renderer.setMarginsColor(16777215); // 背景
			renderer.setXAxisMin(0);												//从原点开始
			renderer.setAxisTitleTextSize(display.getWidth()/30);		
			renderer.setLegendTextSize(display.getWidth()/40);	
			renderer.setXLabelsPadding(display.getHeight()/40);
			// With the axis running from 0 to count+1, bars at 1..count keep one empty unit on
			// each side; bars past count stay out of view because panning is off.
			renderer.setXAxisMax(count+1);
			// Width shrinks as count grows: 1080 pixels with count 6 gives 1080/12 = 90, while
			// three or fewer bars get 1080/6 = 180. A count of zero or less also takes this
			// branch, so the division below never sees zero.
			if(count<=3)
			{
				renderer.setBarWidth(display.getWidth()/6); 
			}
			else
			{renderer.setBarWidth(display.getWidth()/(count*2)); }			//数据显示个数越多宽度越窄
			renderer.setBackgroundColor(16777215);			//背景颜色为白色
			renderer.setAntialiasing(true);									//锯齿不显示
		}
		/**传入柱状图数据*/
		public XYMultipleSeriesDataset GetDataset(int seriesnum ,String seriesname,double[] val)
		{
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			CategorySeries series= new CategorySeries(seriesname);
			for(int k=0;k<BarNum;k++)
			{
				series.add(val[k]);
			}
			dataset.addSeries(series.toXYSeries());
			return dataset;
		}
}
