package com.ralrinor.charts;

import android.graphics.Color;

/** How a path is drawn: colours as "#RRGGBB", line width, and its name and peak labels. */
public class PathAttributes {
	int pointColor = Color.WHITE, pathColor = Color.WHITE;
	float strokeWidth = 1;
	String pathName, peakName;

	public void setPointColor(String color) {
		pointColor = Color.parseColor(color);
	}

	public void setPathColor(String color) {
		pathColor = Color.parseColor(color);
	}

	public void setStrokeWidthOfPath(float width) {
		strokeWidth = width;
	}

	/** Written beside the path's last point. */
	public void setPathName(String name) {
		pathName = name;
	}

	/** Written above the path's highest point. */
	public void setPeakName(String name) {
		peakName = name;
	}
}
