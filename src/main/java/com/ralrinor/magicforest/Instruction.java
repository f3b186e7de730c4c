package com.ralrinor.magicforest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Tutorial screen that walks through frames 0 to 6, with a 100 ms cycle and a separate sword loop.
 * Each frame waits for the player to clear candies or for a tick count.
 */
public class Instruction extends Activity {
	
	private RelativeLayout mainView;
	private int centerX, centerY,unit;
	private ImageView image,finger;
	//the layout is for adding moving things
	private FrameLayout layout;
	//layout params of the finger
	RelativeLayout.LayoutParams fingerParams;
	private TextView centeredText;
	private TextView text;
	private LinearLayout bonusExplanation;
	public Sword sword;
	protected Set<Something> candies;
	private Button finishButton;
	
	//bonus buttons
	private Button clock,bomb,weight,gem;
	private TextView clockText,bombText,weightText,gemText;
	protected MyApp appState;
	
	private int frame,time;
	
	Handler cycleHandler;
	Runnable gameCycle;
	
	Handler swordHandler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instruction);
		appState=(MyApp) getApplicationContext();
		
		
		//mapping views
		mainView=(RelativeLayout)findViewById(R.id.tutorial_view);
		layout=(FrameLayout)findViewById(R.id.playground);
		
		bonusExplanation=(LinearLayout)findViewById(R.id.bonus_explanation);
		text=(TextView)findViewById(R.id.instruction_text);
		centeredText=(TextView)findViewById(R.id.centered_text);
		
		image=(ImageView)findViewById(R.id.great_image);
		finishButton=(Button)findViewById(R.id.finish);
		//bonus explanation
		clock=(Button)findViewById(R.id.bonus_clock);
		clockText=(TextView)findViewById(R.id.clock_quantity);
		bomb=(Button)findViewById(R.id.bonus_bomb);
		bombText=(TextView)findViewById(R.id.bomb_quantity);
		weight=(Button)findViewById(R.id.bonus_weight);
		weightText=(TextView)findViewById(R.id.weight_quantity);
		gem=(Button)findViewById(R.id.bonus_gem);
		gemText=(TextView)findViewById(R.id.gem_quantity);
		
		candies=new HashSet <Something> ();
		frame=0;
		time=0;
		centerX=appState.width/2;
		centerY=appState.height/2;
		unit=appState.jellysize;
		
		//initialise that stuff used in game loop, not to recreate variable every time
		cycleHandler=new Handler();
		gameCycle=new Runnable() {public void run() {tutorialStep();}};
		swordHandler=new Handler();

		
		try {
			mainView.setBackgroundResource(appState.backId);
			bonusExplanation.setVisibility(View.INVISIBLE);
			text.setTypeface(appState.hobo);
			centeredText.setTypeface(appState.hobo);
			centeredText.setVisibility(View.INVISIBLE);
			finishButton.setTypeface(appState.hobo);
			finishButton.setBackgroundResource(R.drawable.mfashopempty);
			image.setImageResource(R.drawable.mfgreat);
			//load images
			clock.setBackgroundResource(R.drawable.mfatime);
			bomb.setBackgroundResource(R.drawable.mfabomb);
			weight.setBackgroundResource(R.drawable.mfaweight);
			gem.setBackgroundResource(R.drawable.mfaimmortality);
			clockText.setTypeface(appState.hobo);
			bombText.setTypeface(appState.hobo);
			weightText.setTypeface(appState.hobo);
			gemText.setTypeface(appState.hobo);
			
			
			//start from the first frame
			showFrame();
			// Calling tutorialStep once starts the loop, because it reposts itself every 100 ms.
			// scheduleSword likewise reposts itself after every sword step. onDestroy stops both.
			tutorialStep();
			scheduleSword();
			acceptTouch();
			
		}
		catch(Throwable c){
			c.printStackTrace();
			returnToMenu();
		}

	}
	
	
	
	/*
	 * just finishes the tutorial
	 */
	public void returnToMenu(){
		// The caller receives result code 6 however the tutorial ends.
		setResult(6);
		finish();
	}


	
	/*
	 * sets up the tutorial screen for the current frame
	 */
	
	public void showFrame(){
		// Tick counters in tutorialStep count from the start of the current frame, so the time
		// waits of frames 1, 3 and 4 begin here.
		time=0;
		try{
			switch(frame){
				//the candy screen
				case 0:
					text.setText(R.string.tutorial_text1);
					image.setVisibility(View.INVISIBLE);
					//draw the candies and finger
					addStationaryCandy(Something.JEWEL, 3, centerX, centerY);
					// The finger is 2 units wide and 4 tall and starts 1.5 units left of center.
					// With unit 60 and centerX 240 the left margin is 150.
					addFinger(2*unit, centerX-3*unit/2, centerY);
				break;
				case 1:
					image.setVisibility(View.VISIBLE);
					text.setVisibility(View.INVISIBLE);
					//remove the finger
					mainView.removeView(finger);
					break;
				case 2:
					image.setVisibility(View.INVISIBLE);
					text.setText(R.string.tutorial_text2);
					text.setVisibility(View.VISIBLE);
					addStationaryCandy(Something.FAIRY, 2, centerX+unit, centerY-unit);
					addStationaryCandy(Something.JEWEL, 1, centerX+unit*2, centerY+unit);
					addStationaryCandy(Something.JEWEL, 2, centerX-unit*4/3, centerY+unit*4/3);
					addStationaryCandy(Something.JEWEL, 3, centerX-unit/2, centerY-unit*3/2);
				break;
				case 3:
					text.setText(R.string.tutorial_text3);
				break;
				case 4:
					image.setVisibility(View.VISIBLE);
					text.setVisibility(View.INVISIBLE);
				break;
				case 5:
					image.setVisibility(View.INVISIBLE);
					text.setText(R.string.tutorial_text4);
					text.setVisibility(View.VISIBLE);
					
					addStationaryCandy(Something.FAIRY, 0, centerX-unit*3/2, centerY-unit*2);
					addStationaryCandy(Something.FAIRY, 1,centerX, centerY-unit*2);
					addStationaryCandy(Something.FAIRY, 2, centerX+unit*3/2, centerY-unit*2);
					centeredText.setText(R.string.tutorial_text5);
					centeredText.setVisibility(View.VISIBLE);
					addStationaryCandy(Something.JEWEL, 0, centerX-unit*3/2, centerY+unit*3/2);
					addStationaryCandy(Something.JEWEL, 1, centerX-unit/2, centerY+unit*3/2);
					addStationaryCandy(Something.JEWEL, 2, centerX+unit/2, centerY+unit*3/2);
					addStationaryCandy(Something.JEWEL, 3, centerX+unit*3/2, centerY+unit*3/2);
					addStationaryCandy(Something.JEWEL, 4, centerX-unit*3/2, centerY+unit*3);
					addStationaryCandy(Something.JEWEL, 5, centerX-unit/2, centerY+unit*3);
					addStationaryCandy(Something.JEWEL, 6, centerX+unit/2, centerY+unit*3);
					addStationaryCandy(Something.JEWEL, 7, centerX+unit*3/2, centerY+unit*3);
				break;
				case 6:
					text.setText(R.string.tutorial_text6);
					centeredText.setVisibility(View.INVISIBLE);
					bonusExplanation.setVisibility(View.VISIBLE);
					// With the touch listener cleared the sword can no longer be moved, so the
					// bonus frame is read-only.
					layout.setOnTouchListener(null);
				break;
				default:
					returnToMenu();
			
			}
		}
		catch(Throwable c){
			c.printStackTrace();
			returnToMenu();
		}
	}
	
	/*
	 * finishes tutorial by pressing button
	 * 
	 */
	public void finishTutorial(View view){
		returnToMenu();
	}
	/*
	 * adds the finger image pointing at the first candy
	 */
	public void addFinger(int size,int x, int y){
		finger=new ImageView(this);
		finger.setImageResource(R.drawable.finger);
		fingerParams=new RelativeLayout.LayoutParams(size,size*2);
		fingerParams.setMargins(x,y,0,0);
		finger.setLayoutParams(fingerParams);
		mainView.addView(finger);
	}
	
	/*
	 * used in tutorial and pre-game only
	 * adds a stationary candy which does not move and just flashes
	 */
	public void addStationaryCandy(int type,int numb,int x, int y){
		Something newCandy=new Something(this,type,unit,x,y,0f,1);
		newCandy.setSpeed(0f, 0f);
		newCandy.setCircle(-0.03f);
		switch (type) {
			case Something.JEWEL:
				newCandy.setAnimation(appState.jellysActive[numb]);
				newCandy.setDestroyAnimation(appState.jellysDestroyed[numb]);
				break;
			default:
				newCandy.setAnimation(appState.toysActive[numb]);
				newCandy.setDestroyAnimation(appState.puf);
				break;
		}
		newCandy.setFlash(appState.flash);
		candies.add(newCandy);
		layout.addView(newCandy);
	}

	/*
	 * one step of the tutorial cycle: advances the candies, checks whether
	 * the current frame is done and schedules the next step
	 */
	private void tutorialStep(){
		try{
			for(Something current: candies){current.step(1f);}
			removeDecomposed();
			layout.invalidate();
			time++;
			boolean jellyPresent,unicornPresent;
			switch(frame){
				//candy screen with the finger moving next to the candy
				case 0:
					// The finger slides right by (time%20)*unit/10 and jumps back every 20 ticks.
					// With unit 60 the offset runs 0, 6, ... 114 px.
					fingerParams.leftMargin=centerX-3*unit/2+ (time%20)*unit/10;
					finger.setLayoutParams(fingerParams);
					finger.postInvalidate();
					if(candies.isEmpty()){
						frame++;
						showFrame();
					}
				break;
				case 1:
					// 10 ticks of the 100 ms cycle show the image for about one second.
					if(time>=10){
						frame++;
						showFrame();
					}
					break;
				//circle easy-to-kill candies
				case 2:
					jellyPresent=false;
					unicornPresent=false;
					for(Something current:candies){
						// Jellies count until removeDecomposed drops them, even while dying. The
						// unicorn counts only while alive.
						if( (current.getType()==Something.JEWEL))    {jellyPresent=true;}
						if( (current.getType()==Something.FAIRY)	&&current.isAlive())	{unicornPresent=true;}
					}
					//killing the unicorn shows the explanation, killing all candies skips it
					if(!unicornPresent){
						frame++;
						showFrame();
					}
					else if(!jellyPresent){
						// Skips the explanation frame 3 and goes straight to frame 4. Leftover
						// candies are cleared so they do not carry over.
						frame+=2;
						for(Something current: candies){layout.removeView(current);}
						candies.clear();
						showFrame();
					}
					break;
				//after a while, go back to the previous frame
				case 3:
					// After 12 ticks frame 2 is shown again. Candies are cleared first because
					// showFrame re-adds all four and would otherwise duplicate them.
					if(time>=12){
						for(Something current: candies){layout.removeView(current);}
						candies.clear();
						frame--;
						showFrame();
					}
					break;
				case 4:
					if(time>=10){
						frame++;
						showFrame();
					}
					break;
				//circle unkillable but non-exploding candies
				case 5:
					jellyPresent=false;
					for(Something current:candies){
						// Only the jellies (JEWEL) must be cut. The toys in the top row may stay.
						if( (current.getType()==Something.JEWEL))    {jellyPresent=true;}
					}
					if(!jellyPresent){
						frame++;
						for(Something current: candies){layout.removeView(current);}
						candies.clear();
						showFrame();
					}
					break;
				default:break;
			}
			// The next step is posted on every path except an exception, which ends the tutorial
			// instead.
			cycleHandler.postDelayed(gameCycle, 100);
			
		}
		catch(Throwable c){
			c.printStackTrace();
			returnToMenu();
		}
	}
		/*
		 * creates the sword at the touch point or moves it towards the new point
		 */
		public void moveSword(float x, float y){
			// The first move creates the sword at the touch point. Later moves only set its
			// target.
			if(sword==null){
				sword = new Sword(this,x, y,unit);
				layout.addView(sword);}
			else{sword.setFuture(x, y);}
		}
		/*
		 * check collision between sword and candies
		 */
		public void swordKill(){
			for(Something cand: candies){
				// A hit is a sword position within half the candy size, the candy's radius, of its
				// center.
				if(sword.distanceTo(cand.getX(), cand.getY())<cand.getSize()/2.0f){
					if(cand.tryToKillCandy()){cand.redrawImage();}
				}
			}
		}
		
		public void swordStep(){
			if(sword!=null){
				sword.step();
				swordKill();
				if(sword.finished()){
					layout.removeView(sword);
					sword=null;
				}
			}
			// Rescheduled even when no sword exists, so the loop keeps running for the next touch
			// until onDestroy removes it.
			scheduleSword();
		}
		
		public void scheduleSword(){
			 // Posts a fresh Runnable every step, at the GameActivity.SWORDSTEP interval.
			 swordHandler.postDelayed(new Runnable() {
					 public void run() {swordStep();}
				 }, 
			 GameActivity.SWORDSTEP);
		}
	
	/*
	 * removes those candies and potions which were exploded
	 */
	public void removeDecomposed(){
		Set <Something> toRemove=new HashSet <Something> ();
		//first make list of candies to delete, otherwise an exception occurs
		for(Something current: candies){
			if(current.removed){
				toRemove.add(current);
				// Removing the view here is fine. Only the candies set is being iterated, and that
				// set is changed only after the loop.
				layout.removeView(current);
			}
		}
		//remove those that are dead, after loop just to avoid exception
		candies.removeAll(toRemove);
	}
	
	/*
	 * moving a finger over the playground moves the sword
	 */
	public void acceptTouch(){
		layout.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent e) {
				float x=e.getX();
				float y=e.getY();
					
				//moving finger
				if(MotionEvent.ACTION_MOVE==e.getAction()){moveSword(x,y);}
				// Returning true consumes ACTION_DOWN, which Android requires before it delivers
				// the later move events.
				return true;
			}
		});		
	}
	
	
	
	@Override
	protected void onDestroy() {
		cycleHandler.removeCallbacks(gameCycle);
		swordHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity returning ends the tutorial.
		returnToMenu();
	}
	
}
