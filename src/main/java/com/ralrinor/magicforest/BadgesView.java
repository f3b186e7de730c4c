/*
 * Builds the badge list once, in onCreate, from the badges string array and the shared score
 * store. MyApp.badgeAwarded stores 1 under a badge's name the first time it is awarded, so any
 * positive stored value is read here as earned.
 */
package com.ralrinor.magicforest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists the badges that GameActivity awards. An earned badge is shown enabled and bright, the
 * others disabled and faded. Back returns to the menu.
 */
public class BadgesView extends Activity {

	protected MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.badges);
		appState = ((MyApp) getApplicationContext());
		LinearLayout list = (LinearLayout) findViewById(R.id.badges_list);
		// Everything after the layout is guarded: a failure is printed, and the screen stays open
		// with whatever rows were already added.
		try {
			findViewById(R.id.main_view).setBackgroundResource(appState.backId);
			for (String name : getResources().getStringArray(R.array.badges)) {
				// fetchBestScore returns 0 for a name never stored, so a badge that was never
				// awarded reads as not earned.
				boolean earned = appState.scoreboardDb.fetchBestScore(name) > 0;
				TextView badge = new TextView(this);
				badge.setTypeface(appState.hobo);
				badge.setTextSize(20);
				badge.setTextColor(Color.parseColor("#FFFFFF"));
				badge.setText(name);
				badge.setEnabled(earned);
				badge.setAlpha(earned ? 1f : 0.4f);
				list.addView(badge);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void backToMenu(View view) {
		finish();
	}
}
