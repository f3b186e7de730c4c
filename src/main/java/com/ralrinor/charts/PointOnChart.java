package com.ralrinor.charts;

/** One point of a path, in the chart's own units. */
public class PointOnChart {
	public final float x, y;

	public PointOnChart(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
