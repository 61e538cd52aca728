package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's CategorySeries (not served anywhere): a list of values (the title
 * is ignored); as an XYSeries the n-th value (from 1) sits at x = n.
 */
public class CategorySeries {
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	public void add(double value) {
		values.add(value);
	}

	public XYSeries toXYSeries() {
		XYSeries s = new XYSeries();
		for (int i = 0; i < values.size(); i++) s.add(i + 1, values.get(i));
		return s;
	}
}
