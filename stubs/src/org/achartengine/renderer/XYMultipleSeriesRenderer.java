package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served anywhere): the look of an x/y
 * chart. The bar chart reads the getters; the pan, zoom, legend size and x label-count settings
 * are ignored.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> textLabels = new TreeMap<Double, String>();
	private String chartTitle = "", yTitle = "";
	private float labelsTextSize = 10, axisTitleTextSize = 12, xLabelsPadding, barWidth = -1;
	private int yLabels = 5;
	/**
	 * Axis bounds default to 0 to 1 and are never worked out from the data, unlike AChartEngine,
	 * which fits bounds that were not set to the series.
	 */
	private double xMin = 0, xMax = 1, yMin = 0, yMax = 1, barSpacing;
	private boolean showGrid, antialiasing = true, applyBackgroundColor;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
	private int marginsColor, backgroundColor;

	public void addSeriesRenderer(SimpleSeriesRenderer r) {
		renderers.add(r);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int i) {
		return renderers.get(i);
	}

	public void setChartTitle(String t) {
		chartTitle = t;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setYTitle(String t) {
		yTitle = t;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setLabelsTextSize(float s) {
		labelsTextSize = s;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setAxisTitleTextSize(float s) {
		axisTitleTextSize = s;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setLegendTextSize(float s) {
	}

	public void setXLabelsPadding(float p) {
		xLabelsPadding = p;
	}

	public float getXLabelsPadding() {
		return xLabelsPadding;
	}

	public void setBarWidth(float w) {
		barWidth = w;
	}

	/** The bar width in pixels, or -1 when unset. */
	public float getBarWidth() {
		return barWidth;
	}

	public void setPanLimits(double[] limits) {
	}

	public void setXLabels(int n) {
	}

	public void setYLabels(int n) {
		yLabels = n;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void addTextLabel(double x, String text) {
		textLabels.put(x, text);
	}

	public Map<Double, String> getTextLabels() {
		return textLabels;
	}

	public void setXAxisMin(double v) {
		xMin = v;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double v) {
		xMax = v;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double v) {
		yMin = v;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double v) {
		yMax = v;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setBarSpacing(double s) {
		barSpacing = s;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setXLabelsAlign(Paint.Align a) {
		xLabelsAlign = a;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align a) {
		yLabelsAlign = a;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setAntialiasing(boolean a) {
		antialiasing = a;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setMarginsColor(int c) {
		marginsColor = c;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setBackgroundColor(int c) {
		backgroundColor = c;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
