package com.ralrinor.magicforest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens the main menu and stays below it, so that BasicMenu's back, which
 * relaunches it with CLEAR_TOP and the extra "EXIT", finishes it and closes the app.
 */
public class BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		} else {
			startActivity(new Intent(this, BasicMenu.class));
		}
	}
}
