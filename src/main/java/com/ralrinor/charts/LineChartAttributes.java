package com.ralrinor.charts;

import android.graphics.Color;

/** The chart's background colour as "#RRGGBB", the end of its x axis and whether a grid shows. */
public class LineChartAttributes {
	int backgroundColor = Color.BLACK;
	float maxX = 1;
	boolean gridVisible = true;

	public void setBackgroundColor(String color) {
		backgroundColor = Color.parseColor(color);
	}

	/** The x value at the right edge, given as a number in text. */
	public void set_max_x_value(String value) {
		maxX = Float.parseFloat(value);
	}

	public void setGridVisible(boolean visible) {
		gridVisible = visible;
	}
}
