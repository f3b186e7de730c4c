/*
 * Drives whole flows through the game's screens under Robolectric. A survival game is played until
 * its lives run out, and the Result screen it launches is built from the captured intent. That
 * screen is checked for the shown score, the saved play and the result code of each of its three
 * buttons. A second flow kills a jelly by tapping it, hands result code 4 to the menu and checks
 * the badges screen the menu opens.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultAndBadgesTest {

	/**
	 * JUnit builds a new instance for each test and Robolectric a new application, so each test
	 * sees its own store.
	 */
	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final ScoreboardAdapter db = app.scoreboardDb;

	@Test
	public void lostSurvivalGameReachesResultWhichSavesItAndAnswersTheMenu() {
		GameActivity game = GameTest.start(GameActivity.SURVIVAL_GAME);
		// At most 400 rounds, stopping once gameState leaves ONGOING, so a game that never ends
		// fails at the lives check instead of hanging.
		for (int i = 0; i < 400 && game.gameState == GameActivity.ONGOING; i++)
			GameTest.run(250);
		assertTrue(game.lives < 1);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Result.class.getName(), intent.getComponent().getClassName());

		// Read before Result is built: the screen must end with exactly this score, and the store
		// must hold it as both the single play and the running total.
		int score = app.score;
		Result result = Robolectric.buildActivity(Result.class, intent).setup().get();
		assertTrue(((TextView) result.findViewById(R.id.score_view)).getText().toString().endsWith("SCORE: " + score));
		assertEquals(1, db.fetchNumberOfScores(0));
		assertEquals(score, db.fetchBestScore("total"));
		result.findViewById(R.id.play_again).performClick();
		assertEquals(2, shadowOf(result).getResultCode());
		// A fresh Result is built for each button, so each result code comes from an activity that
		// has seen only one click.
		result = Robolectric.buildActivity(Result.class, intent).setup().get();
		result.findViewById(R.id.see_scores).performClick();
		assertEquals(5, shadowOf(result).getResultCode());
		result = Robolectric.buildActivity(Result.class, intent).setup().get();
		result.findViewById(R.id.see_badges).performClick();
		assertEquals(4, shadowOf(result).getResultCode());

		// Passing code 4 back to the game makes it finish with that same code.
		shadowOf(game).receiveResult(intent, 4, null);
		assertEquals(4, shadowOf(game).getResultCode());
		assertTrue(game.isFinishing());
	}

	@Test
	public void killingAJellyEarnsFirstBloodWhichTheBadgesShow() {
		GameActivity game = GameTest.start(GameActivity.SURVIVAL_GAME);
		Something jelly = GameTest.jelly(game);
		GameTest.tap(game, jelly.getX(), jelly.getY());

		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.onActivityResult(0, 4, null);
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		BadgesView badges = Robolectric.buildActivity(BadgesView.class, intent).setup().get();
		LinearLayout list = badges.findViewById(R.id.badges_list);
		TextView first = (TextView) list.getChildAt(0);
		assertEquals("First Blood", first.getText().toString());
		assertTrue(first.isEnabled());
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		// Badges are listed in a fixed order, and Lazy at index 23 stays disabled because this
		// test never earns it.
		TextView lazy = (TextView) list.getChildAt(23);
		assertEquals("Lazy", lazy.getText().toString());
		assertFalse(lazy.isEnabled());
		badges.findViewById(R.id.go_back).performClick();
		assertTrue(badges.isFinishing());
	}
}
