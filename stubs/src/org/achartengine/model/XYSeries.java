package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AChartEngine's XYSeries (not served anywhere): a list of (x, y) points. */
public class XYSeries {
	/**
	 * Points stay in the order they were added in this stub, while AChartEngine keeps them sorted
	 * by x.
	 */
	private final List<double[]> points = new ArrayList<double[]>();

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int i) {
		return points.get(i)[0];
	}

	public double getY(int i) {
		return points.get(i)[1];
	}
}
