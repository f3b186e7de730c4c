package com.ralrinor.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws each path as lines between its points, with the points as dots, scaled into the view: x
 * from 0 to the max x value, y from 0 to the highest point of all paths. A grid is drawn when
 * asked, and each path's name and peak name are written beside it.
 */
public class LineChartView extends View {
	private static final int GRID_LINES = 10;
	private static final float PADDING = 40;

	private final ArrayList<PathOnChart> paths;
	private final LineChartAttributes attributes;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float maxY = 0;

	public LineChartView(Context context, ArrayList<PathOnChart> paths, LineChartAttributes attributes) {
		super(context);
		this.paths = paths;
		this.attributes = attributes;
		for (PathOnChart path : paths)
			for (PointOnChart point : path.points)
				maxY = Math.max(maxY, point.y);
		paint.setTextSize(24);
	}

	private float scaleX(float x) {
		// An axis that ends at 0 or below is drawn as 0 to 1.
		return PADDING + x * (getWidth() - 2 * PADDING) / Math.max(attributes.maxX, 1);
	}

	private float scaleY(float y) {
		return getHeight() - PADDING - y * (getHeight() - 2 * PADDING) / Math.max(maxY, 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(attributes.backgroundColor);
		if (attributes.gridVisible) {
			paint.setColor(Color.DKGRAY);
			paint.setStrokeWidth(1);
			for (int i = 0; i <= GRID_LINES; i++) {
				float x = PADDING + i * (getWidth() - 2 * PADDING) / GRID_LINES;
				float y = PADDING + i * (getHeight() - 2 * PADDING) / GRID_LINES;
				canvas.drawLine(x, PADDING, x, getHeight() - PADDING, paint);
				canvas.drawLine(PADDING, y, getWidth() - PADDING, y, paint);
			}
		}
		for (PathOnChart path : paths) {
			PathAttributes a = path.attributes;
			PointOnChart peak = null;
			PointOnChart previous = null;
			for (PointOnChart point : path.points) {
				if (previous != null) {
					paint.setColor(a.pathColor);
					paint.setStrokeWidth(a.strokeWidth);
					canvas.drawLine(scaleX(previous.x), scaleY(previous.y), scaleX(point.x), scaleY(point.y), paint);
				}
				paint.setColor(a.pointColor);
				canvas.drawCircle(scaleX(point.x), scaleY(point.y), a.strokeWidth + 2, paint);
				if (peak == null || point.y > peak.y)
					peak = point;
				previous = point;
			}
			paint.setColor(a.pathColor);
			if (a.pathName != null && previous != null)
				canvas.drawText(a.pathName, scaleX(previous.x) - PADDING, scaleY(previous.y) - 8, paint);
			if (a.peakName != null && peak != null)
				canvas.drawText(a.peakName, scaleX(peak.x), scaleY(peak.y) - 8, paint);
		}
	}
}
