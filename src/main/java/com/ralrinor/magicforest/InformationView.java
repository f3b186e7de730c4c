/*
 * Dresses the information layout in MyApp's current background and shared font when it is created.
 * A failure in either step is printed rather than closing the screen.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The information screen: a text about the game. Back returns to the menu.
 */
public class InformationView extends Activity {

	protected MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.information);
		appState = ((MyApp) getApplicationContext());
		try {
			findViewById(R.id.main_view).setBackgroundResource(appState.backId);
			((TextView) findViewById(R.id.information_text)).setTypeface(appState.hobo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a View so that a layout click attribute can call it; finish drops back to whichever
	 * screen started this one.
	 */
	public void backToMenu(View view) {
		finish();
	}
}
