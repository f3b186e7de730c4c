/*
 * Renders the progress chart into a 300 by 200 bitmap and looks for given colours in it. This is
 * done once after five saved games and once on an empty store.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrinor.charts.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas draw real pixels, which painted depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HistoryGraphTest {

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

	/**
	 * Scans column by column and stops at the first exact ARGB match, so only pixels drawn at full
	 * colour count, not blended edges.
	 */
	private static boolean painted(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	/**
	 * Measuring and laying out at a fixed 300 x 200 gives LineChartView's scaling a known size
	 * before it draws into a bitmap of the same size.
	 */
	private static Bitmap draw(View chart) {
		chart.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 300, 200);
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void progressButtonChartsTheScoresAndTheReferenceLine() {
		// Five games go through saveScore, the same path Result uses, so they are stored as
		// recorded game scores.
		for (int score : new int[] { 4000, 12000, 3000, 15000, 9000 }) {
			app.score = score;
			app.saveScore();
		}
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.findViewById(R.id.see_progress).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(HistoryGraph.class.getName(), intent.getComponent().getClassName());

		HistoryGraph graph = Robolectric.buildActivity(HistoryGraph.class, intent).setup().get();
		FrameLayout frame = graph.findViewById(R.id.graph);
		assertTrue(frame.getChildAt(0) instanceof LineChartView);
		Bitmap bitmap = draw(frame.getChildAt(0));
		// The corner pixel lies inside the chart's 40 px padding, so it shows only the black
		// background. Green is expected from the score line and #999999 from the reference line.
		assertEquals(Color.BLACK, bitmap.getPixel(1, 1));
		assertTrue(painted(bitmap, Color.parseColor("#00FF00")));
		assertTrue(painted(bitmap, Color.parseColor("#999999")));

		long now = SystemClock.uptimeMillis();
		// Any touch on the frame must close the chart.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(graph.isFinishing());
	}

	@Test
	public void opensWithNoScores() {
		HistoryGraph graph = Robolectric.buildActivity(HistoryGraph.class).setup().get();
		FrameLayout frame = graph.findViewById(R.id.graph);
		Bitmap bitmap = draw(frame.getChildAt(0));
		// With no scores, the reference line still draws but no green does.
		assertTrue(painted(bitmap, Color.parseColor("#999999")));
		assertFalse(painted(bitmap, Color.parseColor("#00FF00")));
	}
}
