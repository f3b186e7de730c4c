/*
 * Exercises BasicMenu and the screens it opens under Robolectric: bonus stocks and buttons
 * unlocked by saved games, the mode chooser and resuming a paused game, the level grid, the shop,
 * the tutorial, the scoreboard, the rating dialog, and EndLevel's stars and rating prompt. Each
 * screen is built from the intent the previous one started. Routing is checked by passing result
 * codes to onActivityResult, so no real activity stack is needed. Data goes in through the
 * ScoreboardAdapter held by MyApp.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final ScoreboardAdapter db = app.scoreboardDb;

	/**
	 * Pulls the next started intent and fails unless it targets the given screen.
	 */
	private static Intent opened(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Each score goes through MyApp.saveScore, which records a game under scores and also adds it
	 * to total.
	 */
	private void saveGames(int... scores) {
		for (int score : scores) {
			app.score = score;
			app.saveScore();
		}
	}

	/**
	 * Robolectric remembers the resource id a drawable was created from, which lets grid cells be
	 * told apart by their background.
	 */
	private static int drawableOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuStocksBonusesForTheFirstGameAndShowsScoresAfterFive() {
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		// A fresh menu must stock 2 of each bonus.
		for (String bonus : new String[] { "clocls", "bombs", "weights", "gems" })
			assertEquals(2, db.fetchBestScore(bonus));
		for (int id : new int[] { R.id.see_scores, R.id.rate, R.id.see_progress })
			assertEquals(View.INVISIBLE, menu.findViewById(id).getVisibility());
		// Five saved games and a cancelled result make the menu check again, and the three buttons
		// must then be shown.
		saveGames(10, 20, 30, 40, 50);
		menu.onActivityResult(0, Activity.RESULT_CANCELED, null);
		for (int id : new int[] { R.id.see_scores, R.id.rate, R.id.see_progress })
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
	}

	@Test
	public void modeChooserStartsEachModeAndBringsBackAPausedGame() {
		// One saved game comes first, so start_game goes to the mode chooser rather than the
		// tutorial the first-game test sees.
		saveGames(10);
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.findViewById(R.id.start_game).performClick();
		Intent choose = opened(menu, GameSelect.class);

		GameSelect select = Robolectric.buildActivity(GameSelect.class, choose).setup().get();
		// Levels opens the level grid itself and sets gameMode.
		select.findViewById(R.id.levels_game).performClick();
		opened(select, LevelsView.class);
		assertEquals(GameActivity.LEVELS_GAME, app.gameMode);

		select = Robolectric.buildActivity(GameSelect.class, choose).setup().get();
		select.findViewById(R.id.training_game).performClick();
		// Training and survival answer 2, which the menu turns into a new GameActivity.
		assertEquals(2, shadowOf(select).getResultCode());
		assertEquals(GameActivity.TRAINING_GAME, app.gameMode);

		select = Robolectric.buildActivity(GameSelect.class, choose).setup().get();
		select.findViewById(R.id.survival_game).performClick();
		assertEquals(2, shadowOf(select).getResultCode());
		assertEquals(GameActivity.SURVIVAL_GAME, app.gameMode);
		menu.onActivityResult(0, 2, null);
		opened(menu, GameActivity.class);

		// With gamePaused equal to the chosen mode, the chooser answers 3 instead. The menu must
		// then bring the existing game forward with REORDER_TO_FRONT.
		app.gamePaused = GameActivity.SURVIVAL_GAME;
		select = Robolectric.buildActivity(GameSelect.class, choose).setup().get();
		select.findViewById(R.id.survival_game).performClick();
		assertEquals(3, shadowOf(select).getResultCode());
		menu.onActivityResult(0, 3, null);
		Intent resume = opened(menu, GameActivity.class);
		assertTrue((resume.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void levelGridOpensFinishedLevelsAndTheNextWithTheirStars() {
		// Levels 0 and 1 are finished with 3 and 1 stars. The cell at index 2, labelled 3, is the
		// next open one, and index 3 is locked.
		db.updateUniqueScore("levels", 2);
		db.setStarsNumber(0, 3);
		db.setStarsNumber(1, 1);
		LevelsView levels = Robolectric.buildActivity(LevelsView.class).setup().get();
		GridView grid = levels.findViewById(R.id.gridview);
		ListAdapter cells = grid.getAdapter();
		// The grid is expected to hold 40 cells.
		assertEquals(40, cells.getCount());
		assertEquals(R.drawable.mfstars3, drawableOf(cells.getView(0, null, grid)));
		assertEquals(R.drawable.mfstars1, drawableOf(cells.getView(1, null, grid)));
		TextView next = (TextView) cells.getView(2, null, grid);
		assertEquals(R.drawable.mfstars0, drawableOf(next));
		assertEquals("3", next.getText().toString());
		// The label's text size must be a third of the cell width, within half a pixel.
		assertEquals(next.getLayoutParams().width / 3, next.getTextSize(), 0.5f);
		assertEquals(R.drawable.mflockon, drawableOf(cells.getView(3, null, grid)));

		// A click on a locked cell leaves the grid open. A click on the open one answers 2, with
		// level set to that index, 2.
		grid.performItemClick(null, 3, 0);
		assertFalse(levels.isFinishing());
		grid.performItemClick(null, 2, 0);
		assertEquals(2, shadowOf(levels).getResultCode());
		assertEquals(2, app.level);
		assertEquals(GameActivity.LEVELS_GAME, app.gameMode);
	}

	@Test
	public void shopSellsAPackWhenThePointsReachItsPrice() {
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		// With 25000 points, a clock pack costs 10000 and adds 5: stock goes from 2 to 7 and
		// points from 25000 to 15000.
		db.updateUniqueScore("total", 25000);
		menu.findViewById(R.id.goto_shop).performClick();
		BonusShop shop = Robolectric.buildActivity(BonusShop.class, opened(menu, BonusShop.class)).setup().get();
		shop.findViewById(R.id.clock_buy).performClick();
		assertEquals(7, db.fetchBestScore("clocls"));
		assertEquals(15000, db.fetchBestScore("total"));
		assertEquals("7", ((TextView) shop.findViewById(R.id.clock_quantity)).getText().toString());
		// A gem pack is not bought with 15000 points, so both the stock and the points stay as
		// they were.
		shop.findViewById(R.id.gem_buy).performClick();
		assertEquals(2, db.fetchBestScore("gems"));
		assertEquals(15000, db.fetchBestScore("total"));
	}

	@Test
	public void firstGameGoesThroughTheTutorialAndThenStarts() {
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		// With no saved games, code 2 opens the tutorial instead of a game.
		menu.onActivityResult(0, 2, null);
		ActivityController<Instruction> screen = Robolectric.buildActivity(Instruction.class, opened(menu, Instruction.class)).setup();
		Instruction tutorial = screen.get();
		TextView text = tutorial.findViewById(R.id.instruction_text);
		assertEquals(tutorial.getString(R.string.tutorial_text1), text.getText().toString());

		FrameLayout playground = tutorial.findViewById(R.id.playground);
		// A move from one candy width left of centre to one right of it, 10 ms apart, crosses the
		// screen centre. 300 ms later great_image must show, and 1.5 s after that the second text.
		int y = app.height / 2;
		GameTest.touch(playground, MotionEvent.ACTION_DOWN, app.width / 2 - app.jellysize, y);
		GameTest.touch(playground, MotionEvent.ACTION_MOVE, app.width / 2 - app.jellysize, y);
		GameTest.run(10);
		GameTest.touch(playground, MotionEvent.ACTION_MOVE, app.width / 2 + app.jellysize, y);
		GameTest.run(300);
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.great_image).getVisibility());
		GameTest.run(1500);
		assertEquals(tutorial.getString(R.string.tutorial_text2), text.getText().toString());

		tutorial.findViewById(R.id.finish).performClick();
		// finish answers 6. After destroy, no game cycle or sword step may stay queued on the
		// tutorial's handlers.
		assertEquals(6, shadowOf(tutorial).getResultCode());
		screen.pause().stop().destroy();
		assertFalse(tutorial.cycleHandler.hasCallbacks(tutorial.gameCycle));
		// Posted runnables carry message code 0, so this finds a pending sword step.
		assertFalse(tutorial.swordHandler.hasMessages(0));
		// Code 6 starts the game.
		menu.onActivityResult(0, 6, null);
		opened(menu, GameActivity.class);
	}

	@Test
	public void scoreboardListsTheTenBestScoresBestFirst() {
		// Twelve games are saved, and only the best ten, 1200 down to 200, are listed, so 100 and
		// 50 drop out.
		saveGames(300, 1200, 100, 800, 900, 50, 700, 400, 1000, 500, 600, 200);
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.findViewById(R.id.see_scores).performClick();
		ScoreboardView scores = Robolectric.buildActivity(ScoreboardView.class, opened(menu, ScoreboardView.class)).setup().get();
		ListAdapter rows = scores.getListView().getAdapter();
		assertEquals(10, rows.getCount());
		View best = rows.getView(0, null, scores.getListView());
		assertEquals("1200", ((TextView) best.findViewById(R.id.score_value)).getText().toString());
		// Dates are as addScore writes them, yyyy-MM-dd.
		assertTrue(((TextView) best.findViewById(R.id.score_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
		View last = rows.getView(9, null, scores.getListView());
		assertEquals("200", ((TextView) last.findViewById(R.id.score_value)).getText().toString());
	}

	@Test
	public void rateDialogOpensTheStorePageOnYesAndClosesOnNo() {
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.findViewById(R.id.rate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No closes the dialog and starts nothing.
		dialog.findViewById(R.id.buttonNo).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.rate).performClick();
		// Yes must open the market URL for the game's package, in the form MyApp.getLink builds.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralrinor.magicforest", store.getDataString());
	}

	/** Every finished star on EndLevel stays off the middle half of NEXT and LEVELS, where their words are. */
	private static void assertStarsLeaveTheWordsFree(EndLevel end) {
		FrameLayout stars = end.findViewById(R.id.stars_layer);
		assertTrue(stars.getChildCount() > 0);
		for (int id : new int[] { R.id.play_again, R.id.go_back }) {
			View button = end.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			// For a button 80 high at y 500, a star of size 40 must have y of at most 500 + 20 -
			// 20 = 500, or at least 580 - 20 + 20 = 580. star.y is used as the star's centre.
			int quarter = button.getHeight() / 4;
			for (int i = 0; i < stars.getChildCount(); i++) {
				StarAnimation star = (StarAnimation) stars.getChildAt(i);
				int half = star.currentSize / 2;
				// Each star must also have finished, so callers run enough looper time first.
				assertTrue(star.finished() && (star.y + half <= at[1] + quarter
						|| star.y - half >= at[1] + button.getHeight() - quarter));
			}
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void endLevelStarsLeaveNextAndLevelsReadableOnAPhone() {
		// Three stars on a 360 by 640 dp phone, given 5 s to settle.
		app.result = 3;
		EndLevel end = Robolectric.buildActivity(EndLevel.class).setup().get();
		GameTest.run(5000);
		assertStarsLeaveTheWordsFree(end);
		end.findViewById(R.id.go_back).performClick();
		assertEquals(7, shadowOf(end).getResultCode());
	}

	@Test
	public void endLevelAsksForARatingOnceAfterLevelFive() {
		// With level 4 and two stars, play_again first shows the rating dialog. No then finishes
		// the screen.
		app.level = 4;
		app.result = 2;
		EndLevel end = Robolectric.buildActivity(EndLevel.class).setup().get();
		GameTest.run(3000);
		assertStarsLeaveTheWordsFree(end);
		end.findViewById(R.id.play_again).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.buttonNo).performClick();
		assertTrue(end.isFinishing());

		// A second EndLevel at the same level finishes at once, and the latest dialog is still the
		// first one, so no new prompt was shown.
		app.level = 4;
		end = Robolectric.buildActivity(EndLevel.class).setup().get();
		GameTest.run(3000);
		end.findViewById(R.id.play_again).performClick();
		assertTrue(end.isFinishing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
