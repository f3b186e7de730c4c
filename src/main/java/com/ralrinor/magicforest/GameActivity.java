/*
 * Runs one round of a falling-candy slicing game as a full-screen activity, driven by two
 * self-rescheduling handler loops: gameStep every TIMESTEP ms moves candies, applies gravity,
 * spawns attacks and advances the game clock `time`, while swordStep every SWORDSTEP ms moves the
 * sword and kills what it touches. Taps and drags on the game layout feed findCandy/tryToKillCandy
 * and moveSword, and each kill path updates score, lives and badge counters held in fields and in
 * the shared MyApp state. Both loops run only while gameState is ONGOING or QUESTION and `paused`
 * is false, so pausing or finishing stops them by letting them not repost. In the levels mode,
 * once all attacks are sent and no JEWEL is alive, showQuestion shows three stationary answers,
 * and picking one leads to gotoResults; losing the last life also leads there.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class GameActivity extends Activity {
	public static final int SURVIVAL_GAME = 1;
	public static final int LEVELS_GAME = 2;
	public static final int TRAINING_GAME = 3;
	public static final int FAIL = 0;
	/**
	 * Values of gameState; START is never assigned here, and onCreate sets ONGOING directly.
	 */
	protected static final int START = 0;
	protected static final int ONGOING = 1;
	protected static final int QUESTION = 2;
	protected static final int AFTER_FINISH = 3;
	private static float INITIAL_GRAVITY = 1;
	private static float GRAVITY_INCREASE = 0.3f;
	protected static int SWORDSTEP = 10;
	protected static int TIMESTEP = 50;
	/**
	 * Survival difficulty steps up once per STAGETIME ms of game time, since gameStep sets stage =
	 * time/STAGETIME.
	 */
	protected static int STAGETIME = 12000;
	/**
	 * Length in game-time ms of the clock, weight and gem bonuses, counted from the `time` they
	 * are used.
	 */
	protected static int BONUSTIME = 20000;
	/**
	 * A sword combo is scored once no new jewel kill has happened for more than HITTIME ms of game
	 * time, which is about two gameStep ticks.
	 */
	protected static int HITTIME = 60;
	
	protected MyApp appState;
	protected RelativeLayout mainView;
	protected FrameLayout layout, topLayer, cementary;
	protected LinearLayout endgameQuestion;
	ImageView pauseImage; 
	Button mfatime, mfabomb, mfaweight, bonusGem;
	protected TextView scoreView;
	/**
	 * Every live or dying candy; entries are removed only in removeDecomposed, outside the loops
	 * that walk this set.
	 */
	protected Set<Something> candies;
	protected Set<Floater> floaters;
	protected Set<BonusTimer> timers;
	/**
	 * Game clock in ms, advanced only by gameStep, so it stands still while paused.
	 */
	public int time;
	public boolean finger = false, gameFinished;
	/**
	 * Placeholder that findCandy and findClosestCandy return when no candy matches, so callers
	 * never receive null.
	 */
	protected Something dummy;
	protected int height, width;
	/**
	 * The -End and -Time fields hold the game time at which a bonus effect stops; attacksSent,
	 * jellysSent and the lives-lost counters feed level scoring and badges.
	 */
	public int slowTimeEnd, weightEnd, immortalityTime,
		attacksSent, lives, jellysSent, stage, megajellys, jellysize, toysize, 
		killsAtTheBottom, lastJellyKillTime, previousJellyKillTime, 
		killsAtTheTop, consecutiveMisses, livesLostToJellys, 
		livesLostToToys, livesLostToToysAfter10000, livesLostToMegajellys, consecutiveKills;
	public int gameState;
	public Resources res;
	public Sword sword;
	public int consecutiveSwordKills, lastSwordKillTime, lastSwordSoundTime, lastToyChangeTime;
	public float lastKillX, lastKillY;
	Runnable gameCycle;
	Handler cycleHandler;
	Handler swordHandler;
	Handler questionHandler;
	private int noToy, questionType;
	protected boolean paused; 
	private AdView adView;
	public boolean swordSwing = false;
	public Random rand;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		appState = (MyApp) getApplicationContext();
		mainView = (RelativeLayout) findViewById(R.id.main_view);
		topLayer = (FrameLayout) findViewById(R.id.top_layer);		
		layout = (FrameLayout) findViewById(R.id.game_inside);
		cementary = (FrameLayout) findViewById(R.id.cementary);
		endgameQuestion = (LinearLayout) findViewById(R.id.endgame_question);
		mfatime = (Button) findViewById(R.id.bonus_clock);
		mfabomb = (Button) findViewById(R.id.bonus_bomb);
		mfaweight = (Button) findViewById(R.id.bonus_weight);
		bonusGem = (Button) findViewById(R.id.bonus_gem);
		scoreView = (TextView) findViewById(R.id.score);
		adView = (AdView)findViewById(R.id.adView);
		scoreView.setTypeface(appState.hobo);
		candies = new HashSet<Something>();
		floaters = new HashSet<Floater>();
		timers = new HashSet<BonusTimer>();
		rand = new Random();
		// Index of the one toy kind that sendAttack never spawns; the toy question is passed by
		// picking it.
		noToy = rand.nextInt(3);
		// questionType 0 asks about toys and 1 about jellies; below level 8 they alternate by
		// level parity, later they are chosen at random.
		if(appState.level < 8)
			questionType = appState.level % 2;
		else
			questionType = rand.nextInt(2);
		// These counters record which kinds appeared this round, and showQuestion and
		// answerQuestion read them, so they must start at zero.
		for(int i = 0; i<3 ; i++){
			appState.toysShown[i] = 0;
		}
		for(int i = 0; i<8 ; i++){
			appState.jellysShown[i] = 0;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		jellysize = appState.jellysize;
		toysize = appState.toysize;
		dummy = new Something(this);
		
		res = getResources();
		cycleHandler = new Handler();
		gameCycle = new Runnable(){
			public void run(){
				gameStep();
			}
		};
		swordHandler = new Handler();
		questionHandler = new Handler();
		// init data
		appState.score = 0;
		lives = 3;
		time = 0;
		megajellys = 0;
		stage = 0;
		attacksSent = 0;
		jellysSent = 0;
		// Timestamps start far in the past so that "effect active" tests such as time <
		// slowTimeEnd are false, and the 1000 ms badge windows cannot fire, on the first ticks.
		slowTimeEnd = -10000;
		weightEnd = -10000;
		immortalityTime = -10000;
		lastSwordKillTime = -10000;
		previousJellyKillTime = -10000;
		lastJellyKillTime = -10000;
		lastToyChangeTime = -10000;
		lastSwordSoundTime = -10000;
		consecutiveSwordKills = 0;
		lastKillX = 0;
		lastKillY = 0;
		livesLostToJellys = 0;
		livesLostToToys = 0;
		livesLostToToysAfter10000 = 0;
		livesLostToMegajellys = 0;
		killsAtTheTop = 0;
		killsAtTheBottom = 0;
		consecutiveKills = 0;
		consecutiveMisses = 0;
	appState.gamesPlayed++;	
		gameState = ONGOING;
		// UI setup failures are printed and ignored so that the activity still opens.
		try{
			mainView.setBackgroundResource(appState.backId);
			endgameQuestion.setVisibility(View.INVISIBLE);
			mfatime.setTypeface(appState.hobo);
			mfatime.setBackgroundResource(R.drawable.mfatime);
			mfabomb.setTypeface(appState.hobo);
			mfabomb.setBackgroundResource(R.drawable.mfabomb);
			mfaweight.setTypeface(appState.hobo);
			mfaweight.setBackgroundResource(R.drawable.mfaweight);
			bonusGem.setTypeface(appState.hobo);
			bonusGem.setBackgroundResource(R.drawable.mfaimmortality);
			((ImageView)findViewById(R.id.life1)).setImageResource(R.drawable.rheart);
			((ImageView)findViewById(R.id.life2)).setImageResource(R.drawable.rheart);
			((ImageView)findViewById(R.id.life3)).setImageResource(R.drawable.rheart);
			showScore();
		} catch (Throwable e){
			e.printStackTrace();
		}

   }
	
  /**
   * The pause overlay is added only once and only during play or the question. gotoResults also
   * calls this after setting AFTER_FINISH, so no overlay appears then.
   */
  public void onPause(){	 
	 super.onPause();
	  adView.pause();
	 if((gameState == ONGOING || gameState == QUESTION) && !paused){
		 paused = true;
			pauseImage = new ImageView(this);
			pauseImage.setImageResource(R.drawable.mfpaused);
			pauseImage.setPadding(20, 20, 20, 20);
			layout.addView(pauseImage);
	}
 }

 /**
  * Reloads the ad, refreshes the bonus counters, and either starts the loops at once or, after a
  * pause, waits for one touch that removes the overlay before restarting.
  */
 public void onResume(){
	 super.onResume();
	 try{
		 AdRequest adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);
	 } catch(Throwable e){
		 e.printStackTrace();
	 }
	 adView.resume();
	 showBonuses();
	 if(paused){
		 // This temporary listener is replaced by acceptTouch inside startGame, so the first touch
		 // after a pause only resumes the game and does not count as a tap on a candy.
		 layout.setOnTouchListener(new View.OnTouchListener() {		
				public boolean onTouch(View v, MotionEvent e) {
					layout.removeView(pauseImage);
					startGame();
					return true;
				}
			});
	 } else{
	 startGame();
	 }
 }
 
  protected void onDestroy(){
    adView.destroy();
    super.onDestroy();
  }
	
    /**
     * Clears `paused` before posting, because gameStep and swordStep stop rescheduling themselves
     * while it is set.
     */
    public void startGame(){
    	paused = false;
    	acceptTouch();
		scheduleCycle();
		scheduleSword();
    }
    	
    public void scheduleCycle(){
		cycleHandler.postDelayed(gameCycle, TIMESTEP);
    }
    
    public void scheduleSword(){
    	swordHandler.postDelayed(new Runnable(){
			public void run() {
				swordStep();
			}
		}, SWORDSTEP);
    }
   
   /**
    * Turns a kill count into points and a floating label: 1→40, 2→100, 3→200, 4→300, 5→600, and 6
    * or more→1000, using plusPoints[count-1]; a count of zero or less gives nothing. For example,
    * eight jellies cut in one sword combo score 1000.
    */
   public void getScoreAndShow(int killCounter, float x, float y){
	   int select = Math.min(killCounter,6);
	   switch(select){
	   case 1: 
		   addFloater(x, y, appState.plusPoints[0]);
		   increaseScore(40);
		   break;
	   case 2: 
		   addFloater(x, y, appState.plusPoints[1]);
		   increaseScore(100);
		   break;
	   case 3: 
		   addFloater(x, y, appState.plusPoints[2]);
		   increaseScore(200);
		   break;
	   case 4: 
		   addFloater(x, y, appState.plusPoints[3]);
		   increaseScore(300);
		   break;
	   case 5: 
		   appState.playSound(appState.yaySoundId, 1, 0.1f);
		   addFloater(x, y, appState.plusPoints[4]);
		   increaseScore(600);
		   break;
	   case 6: 
		   appState.playSound(appState.yaySoundId, 1, 0.1f);
		   addFloater(x, y, appState.plusPoints[5]);
		   increaseScore(1000);
		   break;
		default: 
			break;
	   }
   }
   
   public void increaseScore(int i){
	   appState.score+=i;
	   showScore();
	   unlockScoreBadges(appState.score);
   }
   
   public void showScore(){
	   if(GameActivity.LEVELS_GAME == appState.gameMode)
		   scoreView.setText("Level: " + Integer.toString(appState.level + 1) + "\nScore: " + Integer.toString(appState.score));
	   else 
		   scoreView.setText("Score: " + Integer.toString(appState.score));
	   scoreView.invalidate();
   }
   
	/**
	 * The first drag creates the sword; later drags give it a new target point. Swing length is
	 * taken as a fraction of the screen width with a floor of 0.1, and a swoosh plays for swings
	 * longer than 0.7 of the width if at least 100 ms of game time have passed since the last one.
	 * A 750 px swing on a 1000 px screen plays at volume 0.75.
	 */
	public void moveSword(float x, float y){
		if(sword == null){
			sword = new Sword(this, x, y, appState.jellysize);
			layout.addView(sword);
		} else {
			sword.setFuture(x, y);
			float swingLen = Math.max(sword.getLengthOfSwing()/width,0.1f);
			if(swingLen > 0.7 && lastSwordSoundTime + 100 < time){
				playSound(appState.swooshSoundId, x, swingLen);
				lastSwordSoundTime = time;
			}
		}
	}
	
    /**
     * Drags steer the sword, and a press is a tap on whatever candy lies under the finger;
     * `finger` keeps one press from being handled twice before the matching ACTION_UP.
     */
    public void acceptTouch(){
    	layout.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View v, MotionEvent e) {
				float x = e.getX();
				float y = e.getY();
				if (MotionEvent.ACTION_MOVE == e.getAction())
					moveSword(x,y);
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if(!finger) {
						finger = true;
						Something candy = GameActivity.this.findCandy(x,y);
						// A tap on any live candy counts as a hit, including a fairy, which then
						// costs a life through tryToKillCandy; a tap that finds no live candy gets
						// the dummy and counts as a miss.
						if(candy.isAlive()){
							tryToKillCandy(candy, false, false);
							consecutiveKills++;
							consecutiveMisses = 0;
						} else {
							consecutiveKills = 0;
							consecutiveMisses++;
							// This fires on the fifth miss in a row and again on every miss after
							// it, until a hit resets the count.
							if(consecutiveMisses >=5){
								badgeAwarded("Facepalm");
							}						
						}
					}
				} else if (MotionEvent.ACTION_UP == e.getAction()){
					finger = false;						
				}
				return true;
			}	
		});	
    }
    
   
    /**
     * Counts only candies whose type equals ofType exactly; addNewThings uses it with JEWEL to
     * decide that a level is cleared.
     */
    public int numberOfAliveThings(int ofType){
    	int retVal = 0;
    	for(Something candy : candies){
    		if ((candy.getType() == ofType) && candy.isAlive())
    			retVal++;
    	}    	
    	return retVal;
    }
	
    /**
     * Attack n (counting from 0) goes out at the first housekeeping tick after time passes n*2200
     * ms.
     */
    public int getAttackFrequency(){
    	return 2200;
    }
    
    /**
     * Level 5 gives 5/2 + 10 = 12 attacks.
     */
    public int getNumberOfAttacks(){
    	return appState.level/2 + 10; 
    }
    
	/**
	 * Sends a wave of 2 to level/8+4 candies. Each candy is a toy with probability (10 + level/2 +
	 * 1)/100, because `<=` also accepts the draw equal to percentOfToys; level 0 gives 11 in 100.
	 * In survival, the argument is the stage, not the level.
	 */
	public void sendAttack(int level) {
		attacksSent++;
		int attackSize = rand.nextInt(level/8 + 3) + 2;
		int percentOfToys = 10 + level/2;
		for (int i = 0; i<attackSize; i++){
			if(rand.nextInt(100) <= percentOfToys)
				addSomething(Something.FAIRY, randomWithoutSelected(3, noToy));
			else {
				// Jelly kinds come from a window of level/8+3 consecutive kinds starting at
				// level%8, wrapping past 7.
				addSomething(Something.JEWEL, randomFromSet(level % 8, level/8 + 3));
				jellysSent++;
			}
		}
	}
	
	/**
	 * The window size is clamped to 2..7, and the result wraps modulo 8: start 6 with size 3
	 * yields 6, 7 or 0.
	 */
	private int randomFromSet(int start, int size) {
		int trueSize = Math.max(2, Math.min(size, 7));
		return (start + rand.nextInt(trueSize))%8;
	}

	/**
	 * Draws an index in 0..size-1 that skips `selected`. With size 3 and selected 1, a draw of 0
	 * or 1 becomes 0 or 2; when selected equals size, nothing is skipped.
	 */
	private int randomWithoutSelected(int size, int selected) {
		int idx;
		if(size<2) 
			idx = 0;
		else if (selected == size)
			idx = rand.nextInt(size);
		else{
			idx = rand.nextInt(size - 1);
			idx = idx >= selected ? idx + 1:idx;
		} 
		return idx;
	}

	
	/**
	 * Runs only on housekeeping ticks. In levels mode it sends the fixed number of attacks and
	 * then ends the level; other modes keep attacking every 2200 ms with strength set by the
	 * stage.
	 */
	public void addNewThings(){
		if(appState.gameMode == LEVELS_GAME){
			if((attacksSent < getNumberOfAttacks()) && (time > attacksSent * getAttackFrequency())){
				sendAttack(appState.level);
			}
			// The level ends once every attack is out and no JEWEL is alive. The ONGOING test
			// makes this happen once, because showQuestion switches to QUESTION.
			if((attacksSent >= getNumberOfAttacks() && gameState == ONGOING) && (numberOfAliveThings(Something.JEWEL) == 0)){
				// Result is 1, plus 1 for losing no life, plus 1 for a score above 60 per jelly
				// sent less four; 30 jellies need more than 1560 points.
				appState.result = 1;
				if(totalLivesLost() == 0)
					appState.result++;
				if(appState.score > (jellysSent - 4)*60)
					appState.result++;
				showQuestion();
			}
		}else if(time > attacksSent * getAttackFrequency()){
			sendAttack(stage);
		}
	}


	
	
	/**
	 * Like the weight and gem bonuses, it uses the stored count under its key only when the count
	 * is above zero and the previous effect has ended. Using it decrements the count, sets the end
	 * time BONUSTIME ahead and adds a countdown view, which removeTimers later takes off the top
	 * layer.
	 */
	public void useClockBonus(View v){
		int clocks = appState.scoreboardDb.fetchBestScore("clocls");
		if(clocks > 0 && slowTimeEnd < time){
			appState.playSound(appState.bonusSoundId, 1, 1);
			appState.scoreboardDb.updateUniqueScore("clocls",clocks - 1);
			slowTimeEnd = time + BONUSTIME;
			BonusTimer clockTimer = new BonusTimer(this, mfatime, BONUSTIME);
			topLayer.addView(clockTimer);
			timers.add(clockTimer);
			showBonuses();
		}
	}
	
	/**
	 * Has no duration: it tries to kill every candy now, with immortal=true so that fairies hit by
	 * it cost no life.
	 */
	public void useBombBonus(View v){
		int bombs = appState.scoreboardDb.fetchBestScore("bombs");
		if(bombs > 0){
			appState.playSound(appState.bonusSoundId, 1, 1);
			appState.scoreboardDb.updateUniqueScore("bombs", bombs -1);
			for(Something candy : candies)
				tryToKillCandy(candy, false, true);
			showBonuses();
		}
	}
		
	public void useWeightBonus(View v){
		int quantity = appState.scoreboardDb.fetchBestScore("weights");
		if(quantity > 0 && weightEnd < time){
			appState.playSound(appState.bonusSoundId, 1, 1);
			appState.scoreboardDb.updateUniqueScore("weights", quantity -1);
			weightEnd = time + BONUSTIME;
			BonusTimer weightTimer = new BonusTimer(this, mfaweight, BONUSTIME);
			topLayer.addView(weightTimer);
			timers.add(weightTimer);
			showBonuses();
		}
	}
	
	public void useGemBonus(View v){
		int gems = appState.scoreboardDb.fetchBestScore("gems");
		if(gems > 0 && immortalityTime < time){
			appState.playSound(appState.bonusSoundId, 1, 1);
			appState.scoreboardDb.updateUniqueScore("gems", gems - 1);
			immortalityTime = time + BONUSTIME;
			BonusTimer gemTimer = new BonusTimer(this, bonusGem, BONUSTIME);
			topLayer.addView(gemTimer);
			timers.add(gemTimer);
			showBonuses();
		}
	}
	
	
    /**
     * Slows every candy step and gravity push to 0.3 of normal speed while the clock bonus lasts.
     */
    private float getTimeModifier(){
    	return (time < slowTimeEnd) ? 0.3f : 1;
    }
    
    /**
     * One tick of game time. Housekeeping runs only on every fifth tick (every 250 ms) and is done
     * before movement; dead candies are removed there rather than in the loop below, because
     * removing from `candies` while iterating it would throw a ConcurrentModificationException.
     */
    public void gameStep(){
    	if((gameState == ONGOING || gameState == QUESTION) && !paused){
    		if((time/TIMESTEP)%5 == 0)
    			try{
    			removeDecomposed();
    			removeFloaters();
    			removeTimers();
    			addNewThings();
    			}catch(Throwable e){
    				e.printStackTrace();
    			}
    		// swordSwing is raised by swordStep and lowered here, so it holds for at most one game
    		// tick.
    		if(swordSwing)
    			swordSwing = false;
    		for(Something candy : candies){
    			candy.step(getTimeModifier());    	
    			if(candy.getType() == Something.JEWEL)
    				candy.push(0, getGravity()*getTimeModifier());
    			// Fairies fall only under the weight bonus, at twice the jelly gravity.
    			if(candy.getType() == Something.FAIRY && time < weightEnd)
    				candy.push(0, 2*getGravity()*getTimeModifier());
    			checkEdge(candy);
    		}
    		for(Floater floater : floaters){ 
    			floater.step();
    		}
    		for(BonusTimer timer : timers){
    			timer.step(TIMESTEP);
    		}
    		// The next tick is posted before the clock advances; a pause or game end stops the
    		// chain at the state check above.
    		scheduleCycle();
    		time += TIMESTEP;
    		stage = time/STAGETIME;
    		if(appState.gameMode == SURVIVAL_GAME){
	    		// Survival changes the background with the stage; for example time 30000 gives
	    		// stage 2 and setBackground(4).
	    		appState.setBackground(stage*2);
	    		try{
		    		mainView.setBackgroundResource(appState.backId);
		    		mainView.invalidate();
	    		} catch (Throwable e){
	    			e.printStackTrace();
	    		}
    		}	    	
    	}
    }
    
    /**
     * Gravity is zero outside ONGOING, so candies stop falling during the question. Levels use 1 +
     * 0.3·level (level 10 gives 4.0); other modes use the stage instead.
     */
    public float getGravity(){
		return gameState == ONGOING ? ((appState.gameMode == LEVELS_GAME) 
				? INITIAL_GRAVITY + appState.level*GRAVITY_INCREASE : INITIAL_GRAVITY + stage*GRAVITY_INCREASE) : 0;
    }
    
    /**
     * Bounces only when a candy is past an edge and still moving outward, so a candy slightly past
     * an edge is not flipped back and forth on every tick. The side margin is a third of the candy
     * size. Jewels reverse their speed; fairies mirror their heading.
     */
    public void checkEdge(Something candy){
    	if(candy.isAlive()){
    		if((((candy.getX() - candy.getSize()/3.0f) < 0) && (candy.getXSpeed() < 0))
    				||(((candy.getX() + candy.getSize()/3.0f) > width) && (candy.getXSpeed() > 0))){
    			if(candy.getType() == Something.JEWEL)
    				candy.setSpeed(-candy.getXSpeed(), candy.getYSpeed());
    			if(candy.getType() == Something.FAIRY)
    			candy.setDirection((-candy.getDirection()));
    		}
    		if((candy.getY() < 0) && (candy.getYSpeed() < 0)){
    			if(candy.getType() == Something.JEWEL)
    				candy.setSpeed(candy.getXSpeed(), - candy.getYSpeed());
    			if(candy.getType() == Something.FAIRY)
    				candy.setDirection(((float)(Math.toRadians(180))-candy.getDirection()));
    		}
    		// Leaving through the bottom removes the candy unless immortality is on; when
    		// immortality is on, a jewel bounces back up instead. Fairies always leave, and
    		// leaving costs no life.
    		if((candy.getY() > height) && (candy.getYSpeed() > 0)){
    			if(time >= immortalityTime || candy.getType() == Something.FAIRY){ 
    				candy.removed = true;
    				// Medium and small jellies are charged as JEWEL, so they count toward
    				// livesLostToJellys.
    				if((candy.getType() == Something.JEWEL) || (candy.getType() == Something.MEDIUM_JELLY)
        					|| (candy.getType() == Something.SMALL_JELLY)){
            			lifeLost(Something.JEWEL, candy.getX(), candy.getY());
            			appState.playSound(appState.lifeLostSoundId, 1, 0.1f);
            		}
        			if(candy.getType() == Something.HUGE_JELLY){
        				// A HUGE_JELLY costs three lives; the x offsets space the three
        				// minus-life images apart.
        				lifeLost(Something.HUGE_JELLY, candy.getX(), candy.getY());
        				lifeLost(Something.HUGE_JELLY, candy.getX()+jellysize, candy.getY());
        				lifeLost(Something.HUGE_JELLY, candy.getX()+jellysize*2, candy.getY());
        			}
    			}
    			else {
    				if (candy.getType() == Something.JEWEL)
    					candy.setSpeed(candy.getXSpeed(), -candy.getYSpeed());
        			if(candy.getType() == Something.FAIRY)
        				candy.setDirection(((float)(Math.toRadians(180))-candy.getDirection()));
    			}
    		}
    	}
    }

	/**
	 * Does nothing in training, while immortality lasts or during the question. Otherwise it takes
	 * one life, hides one heart and updates the per-source counters. Lives can go below zero when
	 * a huge jelly charges three, but the ONGOING test lets gotoResults run only once, because it
	 * switches to AFTER_FINISH.
	 */
	protected void lifeLost(int candyType, float x, float y) {
		Vibrator v;
		if((TRAINING_GAME != appState.gameMode) && (time >= immortalityTime) && (QUESTION != gameState)){
			if(appState.sound){
			v=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}
			addMinusLifeImage(x, y);
			lives--;
			switch(candyType){
				case Something.JEWEL:
					livesLostToJellys++;
					break;
				case Something.HUGE_JELLY:
					livesLostToMegajellys++;
					break;
				case Something.FAIRY:
					livesLostToToys++;
					if(appState.score >= 10000){
						livesLostToToysAfter10000++;
						if(livesLostToToysAfter10000 >= 3)
							badgeAwarded("Nyan Jelly");
					}
					break;
				default: 
					break;
			}
			// Hearts disappear in the order life1, life2, life3: 2 lives left hides life1, 1 hides
			// life2, and 0 or fewer hides life3.
			ImageView heart;
			heart = (ImageView) findViewById(R.id.life3);
			switch (lives) {
			case 2:
				heart = (ImageView) findViewById(R.id.life1);
				break;
			case 1:
				heart = (ImageView) findViewById(R.id.life2);
				break;
			default:
				break;
			}
			heart.setVisibility(View.INVISIBLE);
			if ((lives < 1) && (gameState == ONGOING)) {
				appState.result = FAIL;
				awardLosingGameBadges();
				gotoResults();
			}
		}
	}

	/**
	 * Gives back one heart, up to 3 lives, showing again the heart that lifeLost hid; at 3 lives
	 * nothing changes.
	 */
	protected void lifeGained() {
		if(lives == 2){
			ImageView heart = (ImageView) findViewById(R.id.life1);
			heart.setVisibility(View.VISIBLE);
			lives = 3;
		}
		else if (lives == 1){
			ImageView heart = (ImageView) findViewById(R.id.life2);
			heart.setVisibility(View.VISIBLE);
			lives = 2;
		}
	}
 
    
    /**
     * Pans by horizontal position: the first channel argument gets (1 - x/width)·volume and the
     * second gets (x/width)·volume, so a sound at a quarter of the width with volume 1 passes 0.75
     * and 0.25.
     */
    private void playSound(int soundId, float x, float volume) {
		float xadjusted = x/width; 
		appState.playSound(soundId, (1-xadjusted)*volume, (xadjusted)*volume);
	}

	/**
	 * Sword kill path. Unlike a tap, jewel kills are not scored here; they add to a combo that
	 * swordStep scores after HITTIME, and only the last kill's position is kept for the label.
	 */
	public void killKandies(Set<Something> ls){
    	for(Something candy : ls){
    		if(candy.tryToKillCandy()){
    			layout.removeView(candy);
    			cementary.addView(candy);
    			candy.redrawImage();
    			float x = candy.getX();
    			float y = candy.getY();
    			// During the question, the first answer the sword cuts decides the result, and the
    			// loop stops so that the other answers are not also taken.
    			if(gameState == QUESTION){
    				answerQuestion(candy.number);
    				break;
    			}
    			if(candy.getType() == Something.JEWEL){
    				playSound(appState.killDiamondSoundId, x, 0.3f);
    				consecutiveSwordKills++;
    				lastKillX = x;
    				lastKillY = y;
    				lastSwordKillTime = time;
    			}	
    			if(candy.getType() == Something.FAIRY){ 
    				playSound(appState.killFairySoundId, x, 1);
    				lifeLost(Something.FAIRY, x, y);
    				lastToyChangeTime = time;
    			}
    		}
    	}
    }

	/**
	 * The right answer is a kind that never appeared this round, so choosing any kind with a
	 * nonzero shown count fails. Otherwise the result set in addNewThings stays as it is.
	 */
	private void answerQuestion(int answer) {
		if(questionType == 0){
			if(appState.toysShown[answer] > 0)
				appState.result = FAIL;
		} else
			if(appState.jellysShown[answer] > 0)
				appState.result = FAIL;
		gotoResults();
		
	}
    
    /**
     * Tap and sweep kill path, which scores at once. Jewels and small jellies give 40 points each
     * and track runs of kills in the bottom fifth (y above 0.8·height) and the top fifth of the
     * screen; medium jellies give 100. A huge jelly gives 200 points outside levels mode and, in
     * survival, one life. Fairies cost a life unless `immortal` is set.
     */
    public void tryToKillCandy(Something candy, boolean withSword, boolean immortal){
		if(candy.tryToKillCandy()){
			layout.removeView(candy);
			cementary.addView(candy);
			candy.redrawImage();
			float x = candy.getX();
			float y = candy.getY();	
			// While in QUESTION, every killed candy is one of the answers, so it is not scored.
			if(gameState == QUESTION){
				answerQuestion(candy.number);
				return;
			}
					
			switch(candy.getType()) {
			case Something.JEWEL:
			case Something.SMALL_JELLY:
				playSound(appState.killDiamondSoundId, x, 0.3f);
				if(y > height * 0.8){
					getScoreAndShow(1, x, y);
					killsAtTheBottom++;				
				} else {
					killsAtTheBottom = 0;
					if(y > height * 0.5){
						getScoreAndShow(1, x, y);
					} else { 
						getScoreAndShow(1, x, y);
						if(y < height * 0.2)
							killsAtTheTop++;
						else killsAtTheTop = 0;
					}
				}
				unlockKillBadges();
				break;
			case Something.HUGE_JELLY: 
				if(appState.gameMode != GameActivity.LEVELS_GAME){
					getScoreAndShow(3, x, y + jellysize);
					if(appState.gameMode == GameActivity.SURVIVAL_GAME){
						addPlusLifeImage(x, y);
						lifeGained();
					}
				} 
				break;
			case Something.FAIRY:
				if(!immortal){
					playSound(appState.killFairySoundId, x, 1);
					lifeLost(Something.FAIRY, x, y);
				}
				lastToyChangeTime = time;
				unlockToyBadges();
			    break;			
			case Something.MEDIUM_JELLY:
				playSound(appState.killDiamondSoundId, x, 1);
				if(y > height * 0.8)
					getScoreAndShow(2, x, y);
				else
					getScoreAndShow(2, x, y);
				break;
			default: break;
			}
		}
	}
    
    /**
     * Detaches flagged candies from both parent layouts, since a dying candy may have moved to
     * `cementary`. They are gathered first and removed after the loop to keep the iteration valid.
     */
    public void removeDecomposed(){
    	Set<Something> toRemove = new HashSet<Something>();
    	for(Something candy : candies){
    		if(candy.removed){
    			toRemove.add(candy);
    			layout.removeView(candy);
    			cementary.removeView(candy);
    		}
    	}
    	candies.removeAll(toRemove);
    }
    
    public void removeFloaters(){
    	Set<Floater> toRemove = new HashSet<Floater>();
    	for(Floater floater : floaters){
    		if(floater.finished()){
    			toRemove.add(floater);
    			layout.removeView(floater);
    		}
    	}
    	floaters.removeAll(toRemove);
    }
    
    public void removeTimers(){
    	Set<BonusTimer> toRemove = new HashSet<BonusTimer>();
    	for(BonusTimer timer : timers){
    		if(timer.finished()){
    			toRemove.add(timer);
    			topLayer.removeView(timer);
    		}
    	}
    	timers.removeAll(toRemove);
    }
    
    /**
     * A candy is cut when the sword is closer to its position than half its size.
     */
    public void swordKill(){
    	Set<Something> toKill = new HashSet<Something>(); 
    	for(Something candy : candies){
    		if(sword.distanceTo(candy.getX(), candy.getY()) < candy.getSize()/2.0f)
    			toKill.add(candy);
    	}
    	killKandies(toKill);
    }
      
    /**
     * Sword tick. After HITTIME ms without a new jewel kill, the combo is scored as one: three
     * jellies cut in one swing give 200 points, not 3×40.
     */
    public void swordStep(){
    	if((gameState == ONGOING || gameState == QUESTION) && !paused){
    		if(sword != null){
    			sword.step();
    			if(sword.swing)
    				swordSwing = true;
    			swordKill();
    			if(sword.finished()){
    				layout.removeView(sword);
    				sword = null;
    			}
    		} 
    		if(consecutiveSwordKills > 0)
    			if(lastSwordKillTime + HITTIME < time){
    				getScoreAndShow(consecutiveSwordKills, lastKillX, lastKillY);
    				consecutiveSwordKills = 0;
    				lastSwordKillTime = 0;
    			}
    		scheduleSword();
    	}
    } 
    
    /**
     * Moves the label in from the edges so that its bitmap fits horizontally and it sits at least
     * 50 px above the bottom.
     */
    public void addFloater(float x, float y, Bitmap bitmap){
    	float maxX = Math.min(x, width - bitmap.getWidth());
    	float maxY = Math.min(y, height - 50);
    	Floater newFloater = new Floater(this, maxX, maxY, bitmap);
    	floaters.add(newFloater);
    	layout.addView(newFloater);
    }
    
    public void addPlusLifeImage(float x, float y){
    	addFloater(x, y, appState.plusLife);
    }
    
    public void addMinusLifeImage(float x, float y){
       	addFloater(x, y, appState.minusLife);
    }
    
    /**
     * Spawns a candy. Jellies start at the bottom in the middle half of the screen and drift
     * sideways toward the center at 0 to 4 units per tick. Their upward speed is
     * sqrt(gravity·height) plus 0 to 9, so with gravity 1 and height 800 it is about 28 to 37.
     * Toys start at the center in a random direction.
     */
    public void addSomething(int type, int idx){
    	int size = Math.min(jellysize,width/2); 
    	int x = rand.nextInt(Math.max(2, width/2)) + width/4;
    	int y = height;
    	float direction = (float) Math.toRadians(rand.nextInt(100) - 50);
    	float xSpeed = rand.nextInt(5);
    	if(x > width/2) xSpeed = -xSpeed;
    	float ySpeed = -(float)Math.sqrt(getGravity()*height) - rand.nextInt(10);
    	if(type == Something.FAIRY){
    		x = width/2;
    		y = height /2;
    		direction = (float) Math.toRadians(rand.nextInt(360));
    	}
    	try{
	    	Something newCandy = new Something(this, type, size, x, y, direction, 1); 			
	    	switch(type){
	    	case Something.JEWEL:
	    		// Indices are clamped to the array ranges (7 for jellies, 2 for toys), and each
	    		// spawn increases the shown count that the question checks.
	    		int trueIdx = Math.min(idx, 7);
		    	newCandy.setSpeed(xSpeed, ySpeed);
		    	newCandy.setCircle(-0.1f);
		    	newCandy.setAnimation(appState.jellysActive[trueIdx]);
		    	newCandy.setDestroyAnimation(appState.jellysDestroyed[trueIdx]);
		    	appState.jellysShown[trueIdx]++;
	    		break;
	    	default:
		    	int tIdx = Math.min(idx, 2);
		    	newCandy.setSpeedAndDirection(10+2*getGravity()+rand.nextInt(5), direction);
		    	newCandy.setCircle((float) Math.toRadians(3));
		    	newCandy.setReverseCircling(3);
		    	newCandy.setAnimation(appState.toysActive[tIdx]);
		    	newCandy.setDestroyAnimation(appState.puf);
		    	appState.toysShown[tIdx]++;
	    		break;
	    	} 
	    	newCandy.setFlash(appState.flash);
	    	candies.add(newCandy);
	    	layout.addView(newCandy);
    	}  catch (Throwable e){
				e.printStackTrace();
		}
    }
    
	/**
	 * Builds a motionless answer candy whose number is its kind index; answerQuestion reads that
	 * number. The index is not clamped, so callers must pass a valid one.
	 */
	public void addStationaryCandy(int type, int idx, int x, int y) {
		int size = appState.jellysize;
		try{
			Something newCandy = new Something(this, type, size, x, y, 0.0f, 1); 			
			newCandy.setNumber(idx);
			newCandy.setSpeed(0,0);
			newCandy.setCircle(-0.01f);
			switch(type){
	    	case Something.JEWEL: 
				newCandy.setAnimation(appState.jellysActive[idx]);
				newCandy.setDestroyAnimation(appState.jellysDestroyed[idx]);
			 	break;
			default:
				newCandy.setAnimation(appState.toysActive[idx]);
				newCandy.setDestroyAnimation(appState.puf);
				break;
	    	} 
	    	newCandy.setFlash(appState.flash);
	    	candies.add(newCandy);
	    	layout.addView(newCandy);
    	}catch (Throwable e){
			e.printStackTrace();
    	}
	}
    
    /**
     * The starting distance height+width is at least the screen diagonal, so any candy on screen
     * beats it; with no candies, the dummy is returned.
     */
    public Something findClosestCandy(float x, float y){
    	Something retVal = dummy;
    	float minDist = height + width;
    	float dist;
    	for (Something candy : candies){
    		dist = candy.getDistance(x, y);
    		if(dist < minDist) {
    			minDist = dist;
    			retVal = candy;
    		}
    	}
    	return retVal;
    }
    
    /**
     * Only live candies under the point can match; the first match in set order wins.
     */
    public Something findCandy(float x, float y){  
    	for (Something candy : candies){
    		if(candy.isAlive() && candy.isWithin(x, y))
    			return candy;
    	}
    	return dummy;
    }
    
	/**
	 * Sets AFTER_FINISH before onPause so that no pause overlay is added and both loops stop.
	 * Levels mode goes to EndLevel and other modes go to Result; onActivityResult then closes this
	 * activity.
	 */
	public void gotoResults() {
		endgameQuestion.setVisibility(View.INVISIBLE);
		appState.gamePaused = 0;
	    awardEndGameBadges();
		gameState = AFTER_FINISH;
		onPause();
	    Intent i = new Intent(this, Result.class);
	    if(LEVELS_GAME == appState.gameMode)
	    	i = new Intent(this, EndLevel.class);
		startActivityForResult(i, 0);
	}
    
    /**
     * Shows each stored bonus count and switches to the "on" drawable once a count reaches zero.
     */
    private void showBonuses(){
    	try{
	    	int clocks = appState.scoreboardDb.fetchBestScore("clocls");
	    	mfatime.setText(Integer.toString(clocks));
	    	if(clocks > 0)
	    		mfatime.setBackgroundResource(R.drawable.mfatime);
	    	else
	    		mfatime.setBackgroundResource(R.drawable.mfatimeon);
	    	int bombs = appState.scoreboardDb.fetchBestScore("bombs");
	    	mfabomb.setText(Integer.toString(bombs));
	    	if(bombs > 0)
	    		mfabomb.setBackgroundResource(R.drawable.mfabomb);
	    	else
	    		mfabomb.setBackgroundResource(R.drawable.mfabombon);
	    	int weights = appState.scoreboardDb.fetchBestScore("weights");
	    	mfaweight.setText(Integer.toString(weights));      
	    	if(weights > 0)
	    		mfaweight.setBackgroundResource(R.drawable.mfaweight);
	    	else
	    		mfaweight.setBackgroundResource(R.drawable.mfaweighton);     
	    	int gems = appState.scoreboardDb.fetchBestScore("gems");
	    	bonusGem.setText(Integer.toString(gems));
	    	if(gems > 0)
	    		bonusGem.setBackgroundResource(R.drawable.mfaimmortality);
	    	else
	    		bonusGem.setBackgroundResource(R.drawable.mfaimmortalityon);
		} catch (Throwable e){
			e.printStackTrace();
		}
    }
    
    /**
     * Places three answers one after another, 800 ms apart, in a row below the screen center,
     * spaced two jelly sizes apart.
     */
    public void showAnswers(final int type, int first, int second, int third){
    		final int centerX = appState.width/2;
    		final int centerY = appState.height/2;
    		final int unit = appState.jellysize;
    		questionHandler.postDelayed(new Runnable(){
				public void run() {
					addStationaryCandy(type, first, centerX - unit*2, centerY + unit);
					appState.playSound(appState.wandSoundId, 1, 1);
				}
			}, 800);
    		questionHandler.postDelayed(new Runnable(){
				public void run() {
					addStationaryCandy(type, second, centerX, centerY + unit);
					appState.playSound(appState.wandSoundId, 1, 1);
				}
			}, 1600);
    		questionHandler.postDelayed(new Runnable(){
				public void run() {
					addStationaryCandy(type, third, centerX + unit*2, centerY + unit);
					appState.playSound(appState.wandSoundId, 1, 1);
				}
			}, 2400);
    }
    
    /**
     * The sweep runs while gameState is still ONGOING, so each remaining candy is scored as a
     * normal kill and none counts as an answer. gameState must switch to QUESTION only after the
     * sweep.
     */
    public void showQuestion(){
    	for(Something candy : candies){
    		tryToKillCandy(candy, false, true);
    	}
    	gameState = QUESTION;
		TextView header = (TextView)findViewById(R.id.question_header);
		header.setTypeface(appState.hobo);
		header.setText(R.string.question);
		TextView question = (TextView)findViewById(R.id.question_text);
		question.setTypeface(appState.hobo);
		endgameQuestion.setVisibility(View.VISIBLE);
		if(questionType != 0){
			question.setText(R.string.question_text2);
			int numberOfCandiesShown = 0;
			for(int i = 0; i < 8; i++){
				if (appState.jellysShown[i] > 0)
					numberOfCandiesShown ++;
			}
			// With a single jelly kind shown, fixed kinds 0, 1 and 2 are offered. Otherwise two
			// distinct shown kinds and one unseen kind are drawn, and their positions follow the
			// HashSet's iteration order.
			if(numberOfCandiesShown == 1){
				showAnswers(Something.JEWEL, 0, 1, 2);
			} else {
				Set<Integer> toShow = new HashSet<Integer>();
				while (toShow.size() < 2){
					int x = rand.nextInt(8);
					if(appState.jellysShown[x] > 0)
						toShow.add(x);
				}
				int noShow = rand.nextInt(8);
				while (appState.jellysShown[noShow] > 0)
					noShow = rand.nextInt(8);
				toShow.add(noShow);
				int answers[] = new int[3];
				answers[1] = 1;
				answers[2] = 2;
				int i = 0;
				for(int x : toShow){
					answers[i]=x;
					i++;
				}
				showAnswers(Something.JEWEL, answers[0], answers[1], answers[2]);
			}
		} else {
			// All three toy kinds are offered; noToy is never spawned, so it is the one that
			// avoids FAIL unless no toy appeared at all.
			question.setText(R.string.question_text1);
			showAnswers(Something.FAIRY, 0, 1, 2);
		}

    }
    
    /**
     * The toy count is stored across games except in training. "Nimble Toe" compares with
     * previousJellyKillTime, the jelly kill before the latest one.
     */
    protected void unlockToyBadges(){
    	int toySoFar = appState.scoreboardDb.fetchBestScore("toys") + 1;
    	if (TRAINING_GAME != appState.gameMode)
    		appState.scoreboardDb.updateUniqueScore("toys", toySoFar);
    	if((time - previousJellyKillTime) < 1000)
				badgeAwarded("Nimble Toe");
		if(toySoFar >= 10)
			badgeAwarded("Not Sure If Jelly");
		if(toySoFar >= 30)
			badgeAwarded("Venom Immunity");
    }
    
    /**
     * The time check runs before the shift, so it looks at the kill two before this one: kills at
     * 0, 400 and 900 award "Nimble Finger" on the third kill because 900 − 0 < 1000.
     */
    protected void unlockKillBadges(){
    	badgeAwarded("First Blood");
		if((time - previousJellyKillTime) < 1000)
			badgeAwarded("Nimble Finger");
		previousJellyKillTime = lastJellyKillTime;
		lastJellyKillTime = time;
		if(killsAtTheBottom >= 10)
			badgeAwarded("Like A Sir");
		if(consecutiveKills  >= 10)
			badgeAwarded("Sniper");		
    }
    
    /**
     * Runs on every score increase, so each threshold is reached again on every later gain.
     */
    protected void unlockScoreBadges(int score){
    	if(score >= 3000)
    		badgeAwarded("Amateur");
    	if(score >= 6000)
    		badgeAwarded("Professional");
    	if(score >= 9000)
    		badgeAwarded("Expert");
    	if(score >= 12000)
    		badgeAwarded("Master");
    	if(score >= 15000)
    		badgeAwarded("Grandmaster");
    	if(score >= 20000)
    		badgeAwarded("Ultimate Jelly Killer");
    	if(score >= 6000 && totalLivesLost() == 0)
    		badgeAwarded("Deal With It");
    	if(score >= 12000 && totalLivesLost() == 0)
    		badgeAwarded("Darth Jellyer");
    }
    
    public int totalLivesLost(){
    	return livesLostToJellys + livesLostToToys + livesLostToMegajellys;
    }
    
    protected void unlockMeggjellyBadges(){		
		if(megajellys >= 3)
			badgeAwarded("Fearless");
		if(megajellys >= 5)
			badgeAwarded("Megajelly Killer");
    }
    
    /**
     * Runs only on a loss; each badge checks which sources did or did not cost lives.
     */
    public void awardLosingGameBadges(){
		if(0 == livesLostToJellys && 0 == livesLostToToys)
			badgeAwarded("What Was That?");
		if(0 == livesLostToJellys && 0 == livesLostToMegajellys)
			badgeAwarded("Ouch!");
		if(0 == livesLostToToys && 0 == livesLostToMegajellys)
			badgeAwarded("Marching Jellys");
		if(livesLostToJellys > 0 && livesLostToToys > 0 && livesLostToMegajellys > 0)
			badgeAwarded("Scumbag Finger");
    }
    
    public void awardEndGameBadges(){
		if(appState.score == 0)
			badgeAwarded("Lazy");
		if(livesLostToJellys + livesLostToToys + livesLostToMegajellys >=7)
			badgeAwarded("Ironman Jelly");
    }
    
    
    public void badgeAwarded(String name){
    	appState.badgeAwarded(name);
    }
    
    /**
     * Training ends at once. Other modes record the mode in gamePaused, add the pause overlay
     * through onPause and bring the menu to the front; gotoResults clears gamePaused to 0.
     */
    @Override
    public void onBackPressed (){
    	if(appState.gameMode == GameActivity.TRAINING_GAME){
    	      finish();
    	} else{
    		appState.gamePaused = appState.gameMode;
    		onPause();
    		Intent i = new Intent(this, BasicMenu.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivityForResult(i, 0);	
    	}
    }
    
    /**
     * Whatever result the results, level-end or menu activity returns is passed to this activity's
     * caller, and the round is closed.
     */
    @Override 
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	setResult(resultCode);
    	finish();
    }

}
