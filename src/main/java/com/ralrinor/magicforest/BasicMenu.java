/*
 * Full-screen main menu that lays out the play button, shows or hides menu buttons by the number
 * of recorded scores, and opens every other screen with startActivityForResult using request code
 * 0. onActivityResult then routes on the child's result code: codes 2 to 7 open another screen or
 * start a game, and any other code refreshes the buttons. The shared MyApp object supplies the
 * background, sounds, sound setting and score database. startGame and result code 6 work together
 * through startGameAfterHelp, so a first-time player sees the instructions before the game. The
 * play button's ImageBouncer is paused while the activity is paused or a rating dialog is open.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.heyzap.sdk.ads.InterstitialAd;

public class BasicMenu extends Activity {
    
	private LinearLayout layout;
	private ImageButton play;
	private ImageBouncer bouncer;
	/**
	 * Application object cast to MyApp; every method here goes through it for the score database,
	 * sounds and background.
	 */
	protected MyApp appState;
	/**
	 * Set only by startGame when it opens the instructions for a first game. Result code 6 reads
	 * and clears it, so only that path goes on into GameActivity.
	 */
	private boolean startGameAfterHelp;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.basic_menu);
		layout=(LinearLayout)findViewById(R.id.main_view);
		play=(ImageButton)findViewById(R.id.start_game);
		appState= ((MyApp)getApplicationContext());
		
		// A failure in sizing, the animation, the database or the ad fetch only prints a trace, so
		// the menu still appears and the invalidate below still runs.
		try{
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int width = metrics.widthPixels;
		    LinearLayout.LayoutParams mn1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    // The play button is 5/6 of the screen width and keeps a 300:199 ratio, in integer
		    // math: a width of 720 gives 600 wide and 199*600/300 = 398 high.
		    mn1Params.width=width*5/6;
		    mn1Params.height=199*(mn1Params.width)/300;
		    play.setLayoutParams(mn1Params);
			startBouncer();
			layout.setBackgroundResource(appState.backId);
			startGameAfterHelp=false;
			hideButtons();
			showSoundButton();
			// Preloads an interstitial ad that seeScoreboard and showHistory may display later.
			InterstitialAd.fetch();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		layout.invalidate();
	}
	
	/**
	 * Replaces the bouncer field, which onPause, onResume and the rating dialog later pause and
	 * resume, and gives the new one the play button and the decoded mfplay bitmap.
	 */
	private void startBouncer(){
		bouncer=new ImageBouncer(100);
		BitmapFactory.Options options=new BitmapFactory.Options();
		bouncer.startBouncingButton(play, 320, 240, 10, 5, BitmapFactory.decodeResource(getResources(), R.drawable.mfplay,options));
	}
	
	@Override
	public void onPause(){
		super.onPause();
		bouncer.pause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		bouncer.resume();
	}
	
	/**
	 * A score count of zero at index 0 is taken as a first game. In that case the instructions
	 * open first, and result code 6 later starts the game. If opening the instructions throws, the
	 * flag is cleared and GameActivity opens at once.
	 */
	public void startGame(){
		int plays=appState.scoreboardDb.fetchNumberOfScores(0);
		if (plays == 0){
			try{
				// first game: show the instructions, then start the game
				startGameAfterHelp=true;

				Intent in =new Intent(this, Instruction.class);
				startActivityForResult(in,0);

			}
			catch (Throwable e) {
				e.printStackTrace();
				startGameAfterHelp=false;
				Intent in =new Intent(this, GameActivity.class);
				startActivityForResult(in,0);
			}
		}else{
		Intent in =new Intent(this, GameActivity.class);
		startActivityForResult(in,0);
		}
	}
	
	public void selectGame(View view){
	appState.playSound(appState.buttonSoundId, 1, 0.1f);

		Intent in =new Intent(this, GameSelect.class);
		startActivityForResult(in,0);
	
	}
	
	/**
	 * Ad errors are swallowed, so the scoreboard opens even when no interstitial can be shown.
	 */
	public void seeScoreboard (View view){
		try{
			InterstitialAd.display(this);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		appState.playSound(appState.buttonSoundId, 1, 0.1f);
		Intent in =new Intent(this, ScoreboardView.class);
		startActivityForResult(in,0);
	}
	
	public void seeHelp(View view){
		appState.playSound(appState.buttonSoundId, 1, 0.1f);
 try{
		Intent in =new Intent(this, Instruction.class);
		startActivityForResult(in,0);
 }catch (Throwable e) {
		e.printStackTrace();
	}
	}
	
	public void showHistory (View view){
		try{
			InterstitialAd.display(this);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		appState.playSound(appState.buttonSoundId, 1, 0.1f);
		Intent in =new Intent(this, HistoryGraph.class);
		startActivityForResult(in,0);
	}
	
	public void goToShop(View view){
		appState.playSound(appState.buttonSoundId, 1, 0.1f);

		Intent in=new Intent(this, BonusShop.class);
		startActivityForResult(in,0);
		
	}
	
	/**
	 * If the dialog cannot be built or shown, the exception rethrown by askForRating lands here
	 * and the game link opens directly.
	 */
	public void rateGame(View view){
		appState.playSound(appState.buttonSoundId, 1, 0.1f);
		try{
			askForRating(false);
		}catch (Throwable e) {
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(appState.getLink(R.string.forestgame)));
				startActivity(intent);
		}
	}
	
	/**
	 * With initial true, "yes" reopens the dialog with initial false, so the link opens only after
	 * a second "yes". With initial false, "yes" opens the link at once. "No" only dismisses. The
	 * bouncer is paused for as long as the dialog is open.
	 */
	public void askForRating(final boolean initial){
		bouncer.pause();
	final Dialog dialog= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
int height=metrics.heightPixels;
		// The dialog fills 7/8 of the width and 3/4 of the height: 720x1280 gives 630x960.
		dialog.getWindow().setLayout(width*7/8, height*3/4);
		dialog.setContentView(R.layout.my_dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				bouncer.resume();
			}

		});
		final Button buttonYes=(Button) dialog.findViewById(R.id.buttonYes);
		final Button buttonNo=(Button) dialog.findViewById(R.id.buttonNo);
		// Both buttons are 5/6 of the screen wide and a quarter of that high. On 720x1280 that is
		// 600x150, and the "yes" button gets a top margin of 1280/6 = 213. A failure here is
		// ignored and leaves the buttons at their layout sizes.
		try{
		    LinearLayout.LayoutParams mn1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    mn1Params.width=width*5/6;
		    mn1Params.height=mn1Params.width/4;
		    mn1Params.setMargins(20, height/6, 20, 20);		    buttonYes.setLayoutParams(mn1Params);
		    LinearLayout.LayoutParams mn2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    mn2Params.width=width*5/6;
		    mn2Params.height=mn1Params.width/4;		    
   mn2Params.setMargins(20, 20, 20, 20);		    
		    buttonNo.setLayoutParams(mn2Params);
		}catch (Throwable e) {
		}
		buttonYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (initial){
					askForRating(false);
				}else{
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(appState.getLink(R.string.forestgame)));
					startActivity(intent);
				}
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		// If show throws, onDismiss never runs, so the bouncer is resumed here before the
		// exception goes back to rateGame.
		try{dialog.show();
		}catch (Throwable e) {
			bouncer.resume();
			throw e;
		}
	}
	
	public void toggleSound (View view){
		try{
			// Flips between 0 and 1 ((0+1)%2 = 1, (1+1)%2 = 0), saves the value under "sound",
			// reloads the sounds and updates the button.
			appState.soundvalue=(appState.soundvalue+1)%2;
			appState.scoreboardDb.updateUniqueScore("sound",appState.soundvalue);
			appState.getSounds();
			showSoundButton();
		}catch (Throwable e) {
			e.printStackTrace();
		}	
	} 

	public void showInformation (View view){
		Intent in=new Intent(this,InformationView.class);
		startActivityForResult(in,0);
	}
	
	/**
	 * Value 0 shows the sound-on image; any other value shows sound-off.
	 */
	public void showSoundButton(){
		try{
			Button button= (Button)findViewById(R.id.sound);
					switch(appState.soundvalue){
					case 0:
						button.setBackgroundResource(R.drawable.button_sound);
						break;
					default: 
						button.setBackgroundResource(R.drawable.button_soundoff);
					}
			button.postInvalidate();
	}catch (Throwable e) {
		e.printStackTrace();}
	}

	/**
	 * Resets every button image, but shows scores, rate and progress only from five recorded
	 * scores up. INVISIBLE keeps their space, so the layout does not shift. With zero scores, each
	 * of the four bonus counters is set to 2 under the exact keys BonusShop reads, including
	 * "clocls".
	 */
	public void hideButtons(){
		try{
			Button shop= (Button)findViewById(R.id.goto_shop);
			Button help= (Button)findViewById(R.id.see_help);
			Button sound= (Button)findViewById(R.id.sound);
			Button scores= (Button)findViewById(R.id.see_scores);
			Button rate= (Button)findViewById(R.id.rate);
			Button progress= (Button)findViewById(R.id.see_progress);
			Button info= (Button)findViewById(R.id.button_information);
			
			shop.setBackgroundResource(R.drawable.button_shop);
			help.setBackgroundResource(R.drawable.button_help);
			// This always sets the sound-on image, so each caller runs showSoundButton afterwards
			// to match the real setting.
			sound.setBackgroundResource(R.drawable.button_sound);
			scores.setBackgroundResource(R.drawable.button_score);
			rate.setBackgroundResource(R.drawable.button_rate);
			progress.setBackgroundResource(R.drawable.button_history);
			info.setBackgroundResource(R.drawable.infobutton);
			
			int plays=appState.scoreboardDb.fetchNumberOfScores(0);
			if (plays >=5){
				scores.setVisibility(View.VISIBLE);
				rate.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
			}else{
				scores.setVisibility(View.INVISIBLE);
				rate.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.INVISIBLE);	
			}
			if (plays==0){
				appState.scoreboardDb.updateUniqueScore("clocls", 2);
				appState.scoreboardDb.updateUniqueScore("bombs", 2);
				appState.scoreboardDb.updateUniqueScore("weights", 2);
				appState.scoreboardDb.updateUniqueScore("gems", 2);

			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {

		  // Back does not finish this screen. It goes to BaseActivity with CLEAR_TOP, which closes
		  // the activities above an existing BaseActivity instance, and passes the EXIT extra.
		  Intent intent = new Intent(getApplicationContext(), BaseActivity.class);

		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		  intent.putExtra("EXIT", true);

		  startActivity(intent);
	}
	


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is always 0, so only the result code matters. A child that sets no
		// result returns RESULT_CANCELED (0) and lands in default, which redraws the buttons
		// because the score count may have changed.
		switch(resultCode){
		case 2:
			startGame();
			
			break;
		case 3:
			// "in" is declared in this case but is in scope for the whole switch, so the later
			// cases reuse it. Moving this declaration into its own block would stop them
			// compiling. REORDER_TO_FRONT brings an existing GameActivity forward instead of
			// stacking a new one.
			Intent in =new Intent(this, GameActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(in,0);
			break;
		case 4:
			in =new Intent(this, BadgesView.class);
			startActivityForResult(in,0);
			break;
		case 5:
			in =new Intent(this, ScoreboardView.class);
			startActivityForResult(in,0);
			break;
		case 6:
			// Code 6 starts a game only when startGame set the flag; otherwise it is ignored.
			if (startGameAfterHelp){
				startGameAfterHelp=false;
				in =new Intent(this, GameActivity.class);
				startActivityForResult(in,0);
			}
			break;
		case 7:
			in =new Intent(this, LevelsView.class);
			startActivityForResult(in,0);
			break;
		default: 
			hideButtons();
			showSoundButton();
			layout.invalidate();
		}
	}
	
	
}
