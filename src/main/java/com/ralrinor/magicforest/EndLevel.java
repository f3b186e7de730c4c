/*
 * Shows the result screen after a level. onCreate plays a win or loss sound and sets the result
 * image and score text. On a win it also records the star count, advances the shared level and the
 * stored "levels" best, and then saves the score. It then starts the play-again button's bounce
 * and drives starStep, which reposts itself every 30 ms to reveal appState.result stars one at a
 * time. The buttons respond only after that: they finish with result code 7 for the menu or 2 for
 * play, and play may first open a rating dialog.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heyzap.sdk.ads.InterstitialAd;

import java.util.HashSet;
import java.util.Set;

public class EndLevel extends Activity {

	protected MyApp appState;
	
	FrameLayout starsPlace;
	FrameLayout layout;
	
	/**
	 * Count of stars added so far; starStep stops adding stars once this reaches appState.result.
	 */
	int starsShown = 0;
	
	private Set<StarAnimation> stars;
	public static int STAR_SIZE = 120;
	public static int STAR_DISTANCE = 20;
	
	Handler animateStars;
	
	private ImageBouncer bouncer;
	private ImageButton playAgain;
	private Bitmap playImage;
	
	/**
	 * Stays false until starStep has shown every star, so goToMenu and playAgain ignore taps while
	 * the animation runs.
	 */
	private boolean allowClick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// hide titlebar:
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		appState = ((MyApp)getApplicationContext());
		
		setContentView(R.layout.result_levels);
		layout = (FrameLayout)findViewById(R.id.stars_layer);
		starsPlace = (FrameLayout)findViewById(R.id.stars_place);
		playAgain = (ImageButton)findViewById(R.id.play_again);
		stars = new HashSet<StarAnimation>();
		
		allowClick = false;
		
		
		animateStars = new Handler();
        try{
        	// set play again button size:
        	DisplayMetrics displaymetrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    		int width = displaymetrics.widthPixels;

    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		// Matches the 300x153 proportions the bouncer uses; integer math runs left to right,
    		// so a 720 px screen gives 600 wide and 600*153/300 = 306 high.
    		lp1.width = width * 5/6;
    		lp1.height = width * 5/6 * 153/300;
    		playAgain.setLayoutParams( lp1 );
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
        	
        	// Decoded as the retry image first; the win branch swaps in the next-level image
        	// before startBouncer hands the bitmap to the bouncer.
        	playImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.mfplayagain,options);
        
			ImageView resultImage = (ImageView)findViewById(R.id.result_image);
			TextView scoreView = (TextView)findViewById(R.id.score_view);
			scoreView.setTypeface(appState.hobo);
			
			if (appState.result == GameActivity.FAIL) {
				appState.playSound(appState.lostSoundId, 1f, 0.3f);
				resultImage.setImageResource(R.drawable.mftryagain);
						
				scoreView.setText("LEVEL "+Integer.toString(appState.level+1)+" FAILED\n"
						+ "SCORE: "+Integer.toString(appState.score));
			} else {
				appState.playSound(appState.winSoundId, 1f, 0.2f);
				resultImage.setImageResource(R.drawable.mfgreat);
				playImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.mfnext,options);
				
				scoreView.setText("CORRECT ANSWER!\n"
						+ "FINAL SCORE: "+Integer.toString(appState.score));
				
				// Stored against the level just played, before the increment below;
				// appState.result serves as the star count, the same value starStep animates.
				appState.scoreboardDb.setStarsNumber( appState.level, appState.result);
				
				
				appState.level++;
				appState.setBackground(appState.level);
				// The stored "levels" value only grows, because it is rewritten only when the
				// newly reached level is higher.
				int levelsSoFar = appState.scoreboardDb.fetchBestScore("levels");
				if (appState.level>levelsSoFar)
					appState.scoreboardDb.updateUniqueScore("levels", appState.level);
			}
			
			// update score and level:
			appState.saveScore();
			
			// start button bounce animation:
			startBouncer();
        } catch (Throwable e) {
        	// just go to the menu
        	e.printStackTrace();
        	// Any failure while building the screen sends the menu result code and closes the
        	// activity.
        	setResult(7);
        	finish();
        }
        
        try {
        	// Fetched here so starStep can display it once the stars finish; ad failures are only
        	// logged.
        	InterstitialAd.fetch();
		} catch (Throwable e) {
			e.printStackTrace();
		}
        
        starStep();		    
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// pause bouncers:
		bouncer.pause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bouncer.resume();
	}
	
	private void startBouncer() {
    	// menu animation:
		bouncer = new ImageBouncer(100);
		// 300x153 base size, 10 frames per cycle and 5% stretch (at most 15 px of width and 7 px
		// of height), one frame every 100 ms.
		bouncer.startBouncingButton(playAgain, 300, 153, 10, 5, playImage);
    }
	
	// adds a new star animation at the given position:
	public void showStarAnimation( float posX, float posY ) {
		StarAnimation star = new StarAnimation( EndLevel.this, appState, posX, posY, STAR_SIZE, R.drawable.star );
		layout.addView( star );
		stars.add( star );
	}
	
	// advances all star animations and shows the next star once the previous ones are done:
	public void starStep() {
		// True while any star is still animating or a star was just added; it decides whether
		// another frame is posted in 30 ms.
		boolean nextStep = false;
		for (StarAnimation star: stars) {
			star.step();
			if (!star.finished())
				nextStep = true;
		}
		layout.invalidate();

		// A new star starts only after every earlier one has finished, so stars appear one after
		// another.
		if (!nextStep && starsShown < appState.result) {
			int width = Math.min(appState.width,601);
			// With the width capped at 601, width/2 is 300, so the first three stars land at x =
			// 160, 300 and 440.
			showStarAnimation( width/2+(STAR_SIZE+STAR_DISTANCE)*(starsShown-1), appState.height/2 );
			starsShown++;
			nextStep = true;
		}
		
		if (nextStep) {
			final Runnable r = new Runnable() {
			     public void run() {
			         EndLevel.this.starStep();
			     }
			};
			animateStars.postDelayed(r, 30L);
		}
		else {
			try {
	        	// skip the interstitial on every third level:
	        	if ( appState.level % 3 != 1)
	        		InterstitialAd.display(this);
			} catch (Throwable e) {
	        	e.printStackTrace();
	        }
			
			// Reached only on the pass where nothing is left to animate, so taps count from here
			// on.
			allowClick = true;
		}
	}

	public void goToMenu(View view) {
		if (allowClick) {
			// Code 7 is the same menu result that the failure path in onCreate uses.
			setResult(7);
			finish();
		}
	}

	public void playAgain(View view) {
		if (allowClick) {
			setResult(2);
			// The rating prompt is considered only past level 4 after a win, and only when
			// badgeAwarded("Rated") returns true; otherwise the activity finishes with code 2
			// already set.
			if (appState.level > 4 && appState.result != GameActivity.FAIL 
					&& appState.badgeAwarded("Rated")) {
				askForRating( false );
			} else
				finish();
		}
	}
	
	/**
	 * Pauses the bouncer while the dialog is up; dismissing it resumes the bouncer. With initial
	 * true, Yes shows a second prompt, and only that prompt's Yes opens the link. Both buttons
	 * close this activity, as does a dialog that cannot be shown.
	 */
	public void askForRating( final boolean initial ) {
		bouncer.pause();
		
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // set dialog size:
	 	DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;    
		
		// The dialog covers 7/8 of the screen width and 3/4 of its height.
		dialog.getWindow().setLayout(width * 7/8,height * 3/4);
		
	    dialog.setContentView(R.layout.my_dialog);
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				bouncer.resume();
			}
	    	
	    });
	    
	    Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
	    Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
	    
	    // set btn size:
        try{
        	// Sizing failures are swallowed so the dialog still appears with its layout defaults.
        	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		lp1.width = width * 5/6;
    		// Buttons are four times as wide as they are tall; lp2 reuses lp1.width, so both get
    		// the same height, and Yes is pushed down by a sixth of the screen height.
    		lp1.height = lp1.width / 4;
    		lp1.setMargins(20,height/6,20,20);
    		buttonYes.setLayoutParams( lp1 );
    		
    		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		lp2.width = width * 5/6;
    		lp2.height = lp1.width / 4;
    		lp2.setMargins(20,20,20,20);
    		buttonNo.setLayoutParams( lp2 );
        } catch (Throwable e ) {};
	    
	    
	    buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With initial true this opens the second prompt instead of the link, and finish()
                // below still runs straight after.
                if (initial)
                	askForRating( false );
                else {
                	Intent i = new Intent(Intent.ACTION_VIEW);
                	i.setData(Uri.parse(appState.getLink(R.string.forestgame)));
                	startActivity(i);
                }
                finish();
            }
        });
	    
	    buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
	    
        try {
        	dialog.show();
        } catch (Throwable e) {
        	bouncer.resume();
        	finish();
        };
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data){       
		// Passes whatever result code came back on to the caller and closes this screen.
		super.onActivityResult(requestCode, resultCode, data); 
		// set result back to menu:
		setResult(resultCode);
		finish();
	}
}
