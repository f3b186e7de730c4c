/*
 * Follows a cold start from the launcher. The launch intent opens BaseActivity, which starts the
 * menu and stays open. Pressing back in the menu sends BaseActivity an intent carrying an EXIT
 * flag, and an activity built from that intent finishes on setup.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheMenuAndBackClosesTheApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralrinor.magicforest");
		assertEquals(BaseActivity.class.getName(), launch.getComponent().getClassName());
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class, launch).setup().get();
		Intent menuIntent = shadowOf(base).getNextStartedActivity();
		assertEquals(BasicMenu.class.getName(), menuIntent.getComponent().getClassName());
		// BaseActivity must stay alive here, since the menu's exit path goes back through it.
		assertFalse(base.isFinishing());

		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class, menuIntent).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.start_game).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.goto_shop).getVisibility());

		menu.onBackPressed();
		Intent exit = shadowOf(menu).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// The EXIT extra alone makes a new BaseActivity finish during setup.
		assertTrue(Robolectric.buildActivity(BaseActivity.class, exit).setup().get().isFinishing());
	}
}
