/*
 * Full-screen chart of past scores; any touch on the chart area closes it with RESULT_OK.
 * drawProgress sets the header from a string array and builds a green score path from the "scores"
 * table and a grey flat line at 10000. It then replaces whatever chart the layout held. The score
 * path must be built first because it sets numberOfGames, which both the x-axis maximum and the
 * reference line's length read.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrinor.charts.LineChartAttributes;
import com.ralrinor.charts.LineChartView;
import com.ralrinor.charts.PathAttributes;
import com.ralrinor.charts.PathOnChart;
import com.ralrinor.charts.PointOnChart;

import java.util.ArrayList;

public class HistoryGraph extends Activity {

	protected MyApp appState;
	private FrameLayout graph_layout;
	private TextView header;
	
	private int numberOfGames;
	
	public String[] resultNames = { "scores", "wasps"};
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
				
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.history_graph);
		
		appState = ((MyApp)getApplicationContext());
		header = (TextView)findViewById(R.id.graph_title);
		graph_layout = (FrameLayout) findViewById(R.id.graph);
		graph_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				setResult(RESULT_OK);
				finish();
				return true;
			}
		});
		
		
		// Index 1 picks the header text from scoreboard_headers.
		drawProgress(1);
		
	}
	
	public void drawProgress( int gameType ) {
		String[] headers = getResources().getStringArray(R.array.scoreboard_headers);
		header.setText(headers[gameType]);
		
		ArrayList<PathOnChart> allPaths = new ArrayList<PathOnChart>();
		
    	PathOnChart scoresPath = getScoresToDraw(gameType);
    	allPaths.add(scoresPath);
    	PathOnChart einsteinPath = getEinsteinLine();
    	allPaths.add(einsteinPath);

		// Create attributes for line and axis: black background, no grid.
		LineChartAttributes attr = new LineChartAttributes();
		attr.setBackgroundColor( "#000000" );
		attr.set_max_x_value(Integer.toString(numberOfGames));
		attr.setGridVisible(false);

		// Create LineChartView. You provide it with an ArrayList
		// of PathOnChart objects, each of which contains an
		// ArrayList of PointOnChart objects, and a PathAttributes
		// object, and with LineChartAttributes.
		LineChartView view = new LineChartView( this, allPaths, attr );

		// add line view to the layout
		graph_layout.removeAllViews();
		graph_layout.addView( view );
	}
	
	private PathOnChart getScoresToDraw(int gameType) {
		Cursor c = appState.scoreboardDb.fetchAllScores("scores");
		
		ArrayList<PointOnChart> points = new ArrayList<PointOnChart>();
		PathAttributes pathAttibutes = new PathAttributes();
		// An empty table gives a path with no points and default attributes, and numberOfGames
		// keeps its previous value (0 on the first draw).
		if ( c.getCount()==0 ) {
			
		} else {
			float maxScoreUntilNow = 0;
			int iScore = c.getColumnIndex("score");
			
			// i counts only plotted points, so skipped rows leave no gaps in x. For scores 100,
			// 40, 60, 300, 120: 100 is kept, 40 is skipped (80 < 100), 60 is kept, 300 is kept and
			// becomes the best, and 120 is skipped (240 < 300), giving 3 points.
			int i= 0;
			c.moveToFirst(); /*  Moves to first row  */
			while ( c.isAfterLast() == false ) {
				float y = c.getFloat(iScore);
				
				// skip scores below half of the best score so far:
				if (2*y>=maxScoreUntilNow) { 
					points.add(new PointOnChart(i,y));
					i++;
				}
				// The best is raised after the check, so a new record is compared with the old
				// best and is always kept.
				if (y>maxScoreUntilNow)
					maxScoreUntilNow = y;
				
				c.moveToNext();
			}
			
			numberOfGames = i;
			pathAttibutes.setPointColor( "#00FF00" );
			pathAttibutes.setPathColor( "#00FF00" );
    		pathAttibutes.setStrokeWidthOfPath( 3 );
    		// The path's peak label is the best score, truncated to a whole number.
    		pathAttibutes.setPeakName(Integer.toString((int)maxScoreUntilNow));
		} 

		c.close();
		return new PathOnChart(points, pathAttibutes);
	}
	
	private  PathOnChart getEinsteinLine() {
		// horizontal reference line at 10000:
    	ArrayList<PointOnChart> line = new ArrayList<PointOnChart>();
		line.add(new PointOnChart(0,10000.0f));
		// Spans the same x range as the score points; the end is at least 1, so an empty or
		// single-point chart still gets a two-point line.
		line.add(new PointOnChart(Math.max(numberOfGames-1,1),10000.0f));
		
    	PathAttributes pathAttibutes1 = new PathAttributes();
    	pathAttibutes1.setPointColor( "#999999" ); // grey
    	pathAttibutes1.setPathColor( "#999999" );
    	pathAttibutes1.setStrokeWidthOfPath( 3 );
    	pathAttibutes1.setPathName("10000");
    	
    	return new PathOnChart(line, pathAttibutes1);
	}
}
