/*
 * Shop screen where the player spends stored points on packs of five bonus items. onCreate reads
 * the "total" points and the four item counters from the shared score database and shows them with
 * their prices. Each buy method checks the cached points against its price, adds five to the
 * stored counter, saves the reduced points and updates both labels. The item keys match the ones
 * BasicMenu seeds with 2 before the first game.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BonusShop extends Activity {


	private Button clock;private Button bomb;private Button weight;private Button gem;
	private Button buyClocks;private Button buyBombs;private Button buyWeights;private Button buyGems;
	private TextView clocks; private TextView bombs; 
	private TextView weights; private TextView gems;
	private Button goBack; private LinearLayout layout;
	/**
	 * Copy of the "total" entry, read once in onCreate. The buy methods check and lower this copy
	 * and write it back rather than reading the database again.
	 */
	private int totalScore;
	private TextView scoreView;
	/**
	 * Points per pack of five. Each price is also printed on its buy button, so changing a value
	 * changes the label and the charge together.
	 */
	private int CLOCK_PRICE=10000;
	private int BOMB_PRICE=20000;
	private int WEIGHT_PRICE=50000;
	private int GEM_PRICE=100000;

	protected MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.bonus_shop);
		appState= ((MyApp)getApplicationContext());
		layout=(LinearLayout)findViewById(R.id.main_view);

		// A failure while filling the screen only prints a trace, and the activity stays open.
		try{

			layout.setBackgroundResource(appState.backId);

			totalScore=appState.scoreboardDb.fetchBestScore("total");

			scoreView=(TextView)findViewById(R.id.score_view);
			scoreView.setTypeface(appState.hobo);
			scoreView.setText("Your points:\n"+Integer.toString(totalScore));

			clock=(Button) findViewById(R.id.bonus_clock);			
			clock.setBackgroundResource(R.drawable.mfatime);
			clocks=(TextView) findViewById(R.id.clock_quantity);
			clocks.setText(Integer.toString(appState.scoreboardDb.fetchBestScore("clocls")));
			clocks.setTypeface(appState.hobo);
			buyClocks=(Button) findViewById(R.id.clock_buy);
			buyClocks.setBackgroundResource(R.drawable.mfashopempty);
			buyClocks.setText("Buy 5 for\n"+Integer.toString(CLOCK_PRICE));
			buyClocks.setTypeface(appState.hobo);

			bomb=(Button) findViewById(R.id.bonus_bomb);			
			bomb.setBackgroundResource(R.drawable.mfabomb);
			bombs=(TextView) findViewById(R.id.bomb_quantity);
			bombs.setText(Integer.toString(appState.scoreboardDb.fetchBestScore("bombs")));
			bombs.setTypeface(appState.hobo);
			buyBombs=(Button) findViewById(R.id.bomb_buy);
			buyBombs.setBackgroundResource(R.drawable.mfashopempty);
			buyBombs.setText("Buy 5 for\n"+Integer.toString(BOMB_PRICE));
			buyBombs.setTypeface(appState.hobo);

			weight=(Button) findViewById(R.id.bonus_weight);			
			weight.setBackgroundResource(R.drawable.mfaweight);
			weights=(TextView) findViewById(R.id.weight_quantity);
			weights.setText(Integer.toString(appState.scoreboardDb.fetchBestScore("weights")));
			weights.setTypeface(appState.hobo);
			buyWeights=(Button) findViewById(R.id.weight_buy);
			buyWeights.setBackgroundResource(R.drawable.mfashopempty);
			buyWeights.setText("Buy 5 for\n"+Integer.toString(WEIGHT_PRICE));
			buyWeights.setTypeface(appState.hobo);

			gem=(Button) findViewById(R.id.bonus_gem);			
			gem.setBackgroundResource(R.drawable.mfaimmortality);
			gems=(TextView) findViewById(R.id.gem_quantity);
			gems.setText(Integer.toString(appState.scoreboardDb.fetchBestScore("gems")));
			gems.setTypeface(appState.hobo);
			buyGems=(Button) findViewById(R.id.gem_buy);
			buyGems.setBackgroundResource(R.drawable.mfashopempty);
			buyGems.setText("Buy 5 for\n"+Integer.toString(GEM_PRICE));
			buyGems.setTypeface(appState.hobo);

			goBack=(Button) findViewById(R.id.go_back);
			goBack.setBackgroundResource(R.drawable.button_bonus_back);


		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with 25000 points and 2 clocks, the check passes, the stored clocks become 7 and
	 * 15000 points are saved. Below the price nothing happens and no message is shown.
	 */
	public void buyClocks (View view){
		if(totalScore>=CLOCK_PRICE){
			int clockQuantity=appState.scoreboardDb.fetchBestScore("clocls")+5;
			appState.scoreboardDb.updateUniqueScore("clocls", clockQuantity);
			clocks.setText(Integer.toString(clockQuantity));
			totalScore=totalScore-CLOCK_PRICE;
			appState.scoreboardDb.updateUniqueScore("total", totalScore);
			scoreView.setText("Your points:\n"+Integer.toString(totalScore));
		}
	}
	/**
	 * The check uses >=, so exactly 20000 points buys a pack and leaves 0.
	 */
	public void buyBombs (View view){
		if(totalScore>=BOMB_PRICE){
			int bombsQuantity=appState.scoreboardDb.fetchBestScore("bombs")+5;
			appState.scoreboardDb.updateUniqueScore("bombs", bombsQuantity);
			bombs.setText(Integer.toString(bombsQuantity));
			totalScore=totalScore-BOMB_PRICE;
			appState.scoreboardDb.updateUniqueScore("total", totalScore);
			scoreView.setText("Your points:\n"+Integer.toString(totalScore));

		}

	}
	/**
	 * Same flow as buyClocks, with the "weights" key and a price of 50000.
	 */
	public void buyWeights (View view){
		if(totalScore>=WEIGHT_PRICE){
			int quantity=appState.scoreboardDb.fetchBestScore("weights")+5;
			appState.scoreboardDb.updateUniqueScore("weights", quantity);
			weights.setText(Integer.toString(quantity));
			totalScore=totalScore-WEIGHT_PRICE;
			appState.scoreboardDb.updateUniqueScore("total", totalScore);
			scoreView.setText("Your points:\n"+Integer.toString(totalScore));
		}
	}
	/**
	 * Same flow as buyClocks, with the "gems" key and a price of 100000.
	 */
	public void buyGems(View view){
		if(totalScore>=GEM_PRICE){
			int quantity=appState.scoreboardDb.fetchBestScore("gems")+5;
			appState.scoreboardDb.updateUniqueScore("gems", quantity);
			gems.setText(Integer.toString(quantity));
			totalScore=totalScore-GEM_PRICE;
			appState.scoreboardDb.updateUniqueScore("total", totalScore);
			scoreView.setText("Your points:\n"+Integer.toString(totalScore));
		}
	}
	/**
	 * Closes without setting a result, so BasicMenu receives RESULT_CANCELED and refreshes its
	 * buttons.
	 */
	public void backToMenu(View view){
		finish();

	}	

}
