/*
 * Shows a full-screen grid of level cells and returns the chosen level to the caller. A tap on an
 * unlocked cell stores the level, its background and the levels game mode in the shared
 * application state, then finishes with result 2. If setup throws, the same result is returned
 * with the best-score level instead. The back button finishes without setting a result.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

/*
 * shows this table of gridvieved cells with pics
 */
public class LevelsView extends Activity {
	
	private LinearLayout layout;
	private Button goBack;
	private int width;
	protected MyApp appState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels);
		appState=(MyApp)getApplicationContext();
		
		layout=(LinearLayout)findViewById(R.id.main_view);
		goBack=(Button)findViewById(R.id.go_back);
		GridView gridview = (GridView) findViewById(R.id.gridview);

		try{
			layout.setBackgroundResource(appState.backId);
			goBack.setBackgroundResource(R.drawable.mfbackon);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			// Cells are a quarter of the screen width and square, so a 1080 px screen gives 270 px
			// cells with 90 px text.
			gridview.setAdapter(new LevelsImagesAdapter(this,width/4,appState.scoreboardDb,appState.hobo));
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Read on each tap; a best score of 3 unlocks positions 0 to 3, matching the
					// cells the adapter draws unlocked.
					int levelsFinished=appState.scoreboardDb.fetchBestScore("levels");
					//you cannot start level which you did not finish yet
					if(position<=levelsFinished){
						appState.level=position;
						appState.setBackground(appState.level);
						appState.gameMode=GameActivity.LEVELS_GAME;
						setResult(2);
						finish();
					}
				}
			});
		}
		catch(Throwable c){
			c.printStackTrace();
			// Falls back to the furthest unlocked level, so the caller still starts a levels game.
			appState.level=appState.scoreboardDb.fetchBestScore("levels");
			appState.gameMode=GameActivity.LEVELS_GAME;
			setResult(2);
			finish();
		}
	}
	
	/*
	 * This code returns to menu on pressing "back to menu" button
	 */
	public void backToMenu(View view){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result code of a screen started here on to this screen's caller.
		setResult(resultCode);
		finish();
	}
	
	
	
}
