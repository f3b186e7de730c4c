/*
 * Menu for picking one of three game modes, each shown as an image button with its own bounce
 * animation. Picking a mode writes appState.gameMode and ends this screen with a result code. The
 * code is 3 when the chosen mode is the one recorded as paused, so it is resumed, and 2 otherwise,
 * so it is started. The levels mode instead opens LevelsView for a result when it is not the
 * paused mode, and onActivityResult passes that screen's code straight through.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class GameSelect extends Activity {

	protected MyApp appState;
	
	private LinearLayout layout;
	
	private ImageButton levels;
	private ImageBouncer levelsBouncer;
	
	private ImageButton endless;
	private ImageBouncer endlessBouncer;
	
	private ImageButton immortal;
	private ImageBouncer immortalBouncer;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		// hide titlebar:
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		setContentView(R.layout.game_select);
		
		appState = ((MyApp)getApplicationContext());
		
		layout = (LinearLayout)findViewById(R.id.main_view);
		
		levels = (ImageButton)findViewById(R.id.levels_game);
		endless = (ImageButton)findViewById(R.id.survival_game);
		immortal = (ImageButton)findViewById(R.id.training_game);
		try {
			// Any failure here, such as a bitmap decode or bouncer setup, falls back to survival
			// mode with result 2, so the caller starts a game.
			layout.setBackgroundResource(appState.backId);
			
			// start button bounce animation:
			startBouncers();
			
		} catch (Throwable e) {
			e.printStackTrace();
			// go to the default game mode
			appState.gameMode = GameActivity.SURVIVAL_GAME;
			setResult(2);
			finish();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// pause bouncers:
		if (levelsBouncer!=null)
		levelsBouncer.pause();
		
		if (endlessBouncer!=null)
		endlessBouncer.pause();
		
		if (immortalBouncer!=null)
		immortalBouncer.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null checks matter because startBouncers can fail partway and leave later bouncers
		// unset; the resume call posts the first frame, which is what starts each animation after
		// onCreate.
		if (levelsBouncer!=null)
		levelsBouncer.resume();
		
		if (endlessBouncer!=null)
		endlessBouncer.resume();
		
		if (immortalBouncer!=null)
		immortalBouncer.resume();
	}
	
	// bounce animations of the game mode buttons:  
	private void startBouncers() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		levelsBouncer = new ImageBouncer(100);
		Bitmap original = BitmapFactory.decodeResource(this.getResources(),R.drawable.mflevels,options);
		// Each button bounces at its own base size over 15 frames with 3% stretch; for this one
		// that is 300*3/100 = 9 px of width and 113*3/100 = 3 px of height.
		levelsBouncer.startBouncingButton( levels, 300, 113, 15, 3, original );
		
		endlessBouncer = new ImageBouncer(100);
		original = BitmapFactory.decodeResource(this.getResources(),R.drawable.mfendlessmode,options);
		endlessBouncer.startBouncingButton( endless, 300, 62, 15, 3, original );
		
		immortalBouncer = new ImageBouncer(100);
		original = BitmapFactory.decodeResource(this.getResources(),R.drawable.mfbabymode,options);
		immortalBouncer.startBouncingButton( immortal, 300, 101, 15, 3, original );
	}

	public void startLevelsGame(View view) {
		appState.playSound(appState.buttonSoundId, 1f, 0.1f);
		
		appState.gameMode = GameActivity.LEVELS_GAME;
		// The intent is built up front but used only when a levels game is not the paused one.
		Intent i = new Intent(this, LevelsView.class);
		
		
		// check whether this game was paused:
		if (appState.gamePaused == appState.gameMode) {
			// return to game:
			setResult(3);
			finish();
		}
		else
			startActivityForResult(i,0);
	}

	public void startSurvivalGame(View view) {
		appState.playSound(appState.buttonSoundId, 1f, 0.1f);
		
		appState.gameMode = GameActivity.SURVIVAL_GAME;
		
		// check whether this game was paused:
		if (appState.gamePaused == appState.gameMode) {
			// return to game:
			setResult(3);
			finish();
		}
		else {
			setResult(2);
			finish();
		}
	}
	
	public void startTrainingGame(View view) {
		appState.playSound(appState.buttonSoundId, 1f, 0.1f);
		
		appState.gameMode = GameActivity.TRAINING_GAME;
		
		// Training always starts fresh with code 2, without checking for a paused game.
		setResult(2);
		finish();
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data){       
		super.onActivityResult(requestCode, resultCode, data); 
		// set result back to menu:
		setResult(resultCode);
		finish();
	}
	
}
