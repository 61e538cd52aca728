package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Stand-in for AChartEngine's BarChart (not served anywhere): draws the dataset's series as bars
 * over the renderer's x/y range, each series in its renderer's colour (stacked: all series at the
 * same x), with the values on top, the text labels under the x axis, and the titles.
 */
public class BarChart {
	/**
	 * Only STACKED exists, and draw ignores the type; AChartEngine also has DEFAULT, which puts
	 * the bars of each series side by side.
	 */
	public enum Type {
		STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = renderer;
		paint.setAntiAlias(r.isAntialiasing());
		paint.setStyle(Paint.Style.FILL);
		float label = r.getLabelsTextSize();
		// Margins in this stub come from the label and title text sizes, while AChartEngine takes
		// them from the renderer's margins setting.
		int left = x + (int) (label * 3), right = x + width - (int) label;
		int top = y + (int) (label * 2 + (r.getChartTitle().length() > 0 ? r.getAxisTitleTextSize() * 1.5f : 0));
		int bottom = y + height - (int) (label * 2 + r.getXLabelsPadding());
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getMarginsColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		double xMin = r.getXAxisMin(), xSpan = r.getXAxisMax() - xMin;
		double yMin = r.getYAxisMin(), ySpan = r.getYAxisMax() - yMin;
		if (xSpan <= 0 || ySpan <= 0 || right <= left || bottom <= top) return;
		float xScale = (float) ((right - left) / xSpan), yScale = (float) ((bottom - top) / ySpan);

		paint.setColor(Color.GRAY);
		paint.setTextSize(label);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		int n = r.getYLabels();
		paint.setTextAlign(r.getYLabelsAlign());
		for (int i = 0; i <= n && n > 0; i++) {
			double v = yMin + i * ySpan / n;
			float py = bottom - (float) ((v - yMin) * yScale);
			if (r.isShowGrid()) canvas.drawLine(left, py, right, py, paint);
			canvas.drawText(format(v), left - label / 2, py + label / 3, paint);
		}
		paint.setTextAlign(r.getXLabelsAlign());
		for (Map.Entry<Double, String> e : r.getTextLabels().entrySet()) {
			if (e.getKey() < xMin || e.getKey() > xMin + xSpan) continue;
			float px = left + (float) ((e.getKey() - xMin) * xScale);
			canvas.drawText(e.getValue(), px, bottom + label + r.getXLabelsPadding(), paint);
			if (r.isShowGrid()) canvas.drawLine(px, top, px, bottom, paint);
		}

		float half = r.getBarWidth() > 0 ? r.getBarWidth() / 2 : (float) (xScale * (1 - r.getBarSpacing()) / 2);
		float base = bottom - (float) ((Math.max(yMin, Math.min(0, yMin + ySpan)) - yMin) * yScale);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int s = 0; s < dataset.getSeriesCount() && r.getSeriesRendererCount() > 0; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(Math.min(s, r.getSeriesRendererCount() - 1));
			paint.setColor(sr.getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = left + (float) ((series.getX(i) - xMin) * xScale);
				float py = bottom - (float) ((series.getY(i) - yMin) * yScale);
				canvas.drawRect(px - half, Math.min(py, base), px + half, Math.max(py, base), paint);
				if (sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					canvas.drawText(format(series.getY(i)), px, Math.min(py, base) - sr.getChartValuesTextSize() / 3, paint);
				}
			}
		}

		// No legend is drawn, unlike AChartEngine, which shows one by default.
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(r.getAxisTitleTextSize());
		if (r.getChartTitle().length() > 0) canvas.drawText(r.getChartTitle(), x + width / 2f, y + r.getAxisTitleTextSize() * 1.2f, paint);
		if (r.getYTitle().length() > 0) {
			canvas.save();
			canvas.rotate(-90, x + r.getAxisTitleTextSize(), (top + bottom) / 2f);
			canvas.drawText(r.getYTitle(), x + r.getAxisTitleTextSize(), (top + bottom) / 2f, paint);
			canvas.restore();
		}
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}
}
