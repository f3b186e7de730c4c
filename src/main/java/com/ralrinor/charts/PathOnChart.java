package com.ralrinor.charts;

import java.util.ArrayList;

/** The points of one line on the chart, joined in order, with how they are drawn. */
public class PathOnChart {
	final ArrayList<PointOnChart> points;
	final PathAttributes attributes;

	public PathOnChart(ArrayList<PointOnChart> points, PathAttributes attributes) {
		this.points = points;
		this.attributes = attributes;
	}
}
