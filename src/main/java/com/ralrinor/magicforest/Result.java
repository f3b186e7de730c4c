package com.ralrinor.magicforest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Result screen shown after every game that is not a levels game. It saves the score, then
 * answers with the result codes that BasicMenu routes: 2 plays again, 5 opens the scores and 4
 * the badges. A plain finish returns to the menu.
 */
public class Result extends Activity {

	protected MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide titlebar:
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		appState = ((MyApp)getApplicationContext());
		setContentView(R.layout.result);
		try {
			findViewById(R.id.main_view).setBackgroundResource(appState.backId);
			TextView scoreView = (TextView)findViewById(R.id.score_view);
			scoreView.setTypeface(appState.hobo);
			scoreView.setText("GAME OVER\n"
					+ "FINAL SCORE: "+Integer.toString(appState.score));
			appState.playSound(appState.lostSoundId, 1f, 0.3f);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// update score:
		appState.saveScore();
	}

	public void playAgain(View view) {
		setResult(2);
		finish();
	}

	public void showScores(View view) {
		setResult(5);
		finish();
	}

	public void showBadges(View view) {
		setResult(4);
		finish();
	}

	public void goToMenu(View view) {
		finish();
	}
}
