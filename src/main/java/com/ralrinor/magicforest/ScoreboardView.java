/*
 * Shows a fullscreen list of up to ten best scores read from the app's scoreboard database. Each
 * row binds a score's date and value to the row layout's text views. backToMenu closes the screen
 * with RESULT_OK, and so does any error during setup.
 */
package com.ralrinor.magicforest;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ScoreboardView extends ListActivity {

	protected MyApp appState;
	private TextView header;
	private Button goToMenu;

	// ---- called initially ----
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scoreboard);
		appState = ((MyApp) getApplicationContext());
		header = (TextView) findViewById(R.id.scoreboard_title);
		goToMenu = (Button) findViewById(R.id.return_to_menu);

		// Any failure in the font, the button background or the query closes the screen with
		// RESULT_OK, so the caller sees the same result as a normal return.
		try {
			header.setTypeface(appState.hobo);
			goToMenu.setBackgroundResource(R.drawable.mfbackon);
			fillData("scores");
		} catch (Throwable e) {
			e.printStackTrace();
			setResult(RESULT_OK);
			finish();
		}

	}

	private void fillData(String game) {
		// startManagingCursor ties this cursor's lifecycle to the activity's lifecycle.
		Cursor scoresCursor = appState.scoreboardDb.fetchBestScores(game, 10);
		startManagingCursor(scoresCursor);
		// Columns in from pair by index with view ids in to: "date" goes to score_date and "score"
		// goes to score_value.
		String[] from = new String[] {
				"date",
				"score"
		};

		int[] to = new int[] {
				R.id.score_date,
				R.id.score_value
		};
		SimpleCursorAdapter scores = new SimpleCursorAdapter(this,
				R.layout.one_score, scoresCursor, from, to);
		setListAdapter(scores);
	}

	/**
	 * Has the public (View) signature that an android:onClick layout attribute requires.
	 */
	public void backToMenu(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
