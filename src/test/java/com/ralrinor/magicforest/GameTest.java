/*
 * Drives GameActivity under Robolectric by dispatching touch events to its layout and advancing
 * the main looper clock. The tests then check score, lives, pausing, bonus stocks, backgrounds and
 * the levels question flow. They share the one MyApp and its score store, setting gameMode and
 * level on it before each activity is built. The helpers wait in steps of 250 ms so that the
 * game's own timers can spawn and move candies.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	/**
	 * The store held by the application, so rows written here are the ones the activities read.
	 */
	private final ScoreboardAdapter db = app.scoreboardDb;

	/**
	 * Advances the main looper's clock by millis and runs every message and runnable due in that
	 * span, which is how game time moves forward in these tests.
	 */
	static void run(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Sends one event whose down time and event time are both now, with no meta state, through the
	 * view's normal dispatch.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * A down and an up at one point, with no move in between.
	 */
	static void tap(GameActivity game, float x, float y) {
		touch(game.layout, MotionEvent.ACTION_DOWN, x, y);
		touch(game.layout, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * gameMode must be set before setup(), because setup runs the activity from onCreate through
	 * onResume.
	 */
	static GameActivity start(int mode) {
		((MyApp) RuntimeEnvironment.getApplication()).gameMode = mode;
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** A live jelly that a tap on it hits first, waiting for an attack when there is none. */
	static Something jelly(GameActivity game) {
		// At most 40 rounds of 250 ms, that is ten seconds of game time, before the test gives up.
		for (int i = 0; i < 40; i++) {
			// Type 1 is taken as a jelly. The findCandy check skips a jelly lying under another
			// candy, which a tap at its centre would hit instead.
			for (Something candy : game.candies)
				if (candy.getType() == 1 && candy.isAlive() && game.findCandy(candy.getX(), candy.getY()) == candy)
					return candy;
			run(250);
		}
		throw new AssertionError("no jelly came");
	}

	/** Plays a level as a player who taps every jelly, until the question is asked. */
	static GameActivity playLevelToQuestion(int level) {
		((MyApp) RuntimeEnvironment.getApplication()).level = level;
		GameActivity game = start(GameActivity.LEVELS_GAME);
		// Each round taps every front-most live jelly and then runs 250 ms. The 400 rounds allow
		// 100 seconds of game time for the level to reach its question.
		for (int i = 0; i < 400 && game.gameState == GameActivity.ONGOING; i++) {
			// Iterating over a toArray copy lets the taps remove or add candies without disturbing
			// the loop.
			for (Something candy : game.candies.toArray(new Something[0]))
				if (candy.getType() == 1 && candy.isAlive() && game.findCandy(candy.getX(), candy.getY()) == candy)
					tap(game, candy.getX(), candy.getY());
			run(250);
		}
		assertEquals(GameActivity.QUESTION, game.gameState);
		// Gives the answer candies 3 seconds before the caller looks for them.
		run(3000);
		return game;
	}

	@Test
	public void jelliesArriveATapKillsForFortyAndASwipeKillsInCombos() {
		GameActivity game = start(GameActivity.SURVIVAL_GAME);
		// Two stationary jellies sit 60 px apart at y 200. A move from x 40 to x 220 crosses both,
		// and together they score 100 rather than the 80 that two taps would give.
		game.addStationaryCandy(1, 0, 100, 200);
		game.addStationaryCandy(1, 1, 160, 200);
		touch(game.layout, MotionEvent.ACTION_MOVE, 40, 200);
		run(10);
		touch(game.layout, MotionEvent.ACTION_MOVE, 220, 200);
		run(200);
		assertEquals(100, app.score);

		// One more jelly killed by a tap adds 40: 100 + 40 = 140, which the score view must show
		// as "Score: 140".
		Something jelly = jelly(game);
		tap(game, jelly.getX(), jelly.getY());
		assertFalse(jelly.isAlive());
		assertEquals(140, app.score);
		assertEquals("Score: 140", ((TextView) game.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void livesAreLostToFallenJelliesAndCutToysButNotInTraining() {
		GameActivity game = start(GameActivity.SURVIVAL_GAME);
		// The centre tap is expected to cut the new type 2 candy, taking lives from 3 to 2 and
		// hiding the first life icon.
		game.addSomething(2, 0);
		tap(game, game.width / 2, game.height / 2);
		assertEquals(2, game.lives);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.life1).getVisibility());
		// Waits up to 25 s for a jelly to fall unhit. Every life lost after that must be counted
		// in livesLostToJellys.
		for (int i = 0; i < 100 && game.lives == 2; i++)
			run(250);
		assertTrue(game.livesLostToJellys > 0);
		assertEquals(2 - game.livesLostToJellys, game.lives);

		// Training repeats the cut and 20 s of falls, but it must keep all 3 lives and stay
		// ONGOING.
		GameActivity training = start(GameActivity.TRAINING_GAME);
		training.addSomething(2, 0);
		tap(training, training.width / 2, training.height / 2);
		run(20000);
		assertEquals(3, training.lives);
		assertEquals(GameActivity.ONGOING, training.gameState);
	}

	@Test
	public void backPausesToTheMenuAndATapResumes() {
		app.gameMode = GameActivity.SURVIVAL_GAME;
		// The controller is kept so that the activity can be taken through pause, stop and
		// restart, as happens when the menu covers it.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		run(1000);
		// Back must start BasicMenu for a result and record the paused mode in gamePaused.
		game.onBackPressed();
		Intent menu = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(BasicMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals(GameActivity.SURVIVAL_GAME, app.gamePaused);
		controller.pause().stop().restart().start().resume();
		// With the game back in front but not yet tapped, a second of looper time leaves game.time
		// unchanged. The first tap, anywhere, restarts the clock.
		int time = game.time;
		run(1000);
		assertEquals(time, game.time);
		tap(game, 5, 5);
		run(1000);
		assertTrue(game.time > time);
	}

	@Test
	public void eachBonusUsesOneFromTheStockAndActsButNotWhenEmpty() {
		// One of each of three bonuses is put in stock while gems stays empty, so the gem press
		// must leave immortalityTime at -10000.
		for (String bonus : new String[] { "clocls", "bombs", "weights" })
			db.updateUniqueScore(bonus, 1);
		GameActivity game = start(GameActivity.SURVIVAL_GAME);
		// Waits until a jelly exists so that the bomb has something to clear.
		jelly(game);
		game.findViewById(R.id.bonus_gem).performClick();
		assertEquals(-10000, game.immortalityTime);

		game.findViewById(R.id.bonus_clock).performClick();
		// The clock and the weight each set an end BONUSTIME after the current game time.
		assertEquals(game.time + GameActivity.BONUSTIME, game.slowTimeEnd);
		game.findViewById(R.id.bonus_weight).performClick();
		assertEquals(game.time + GameActivity.BONUSTIME, game.weightEnd);
		game.findViewById(R.id.bonus_bomb).performClick();
		assertEquals(0, game.numberOfAliveThings(1));
		// Each press takes its stock from 1 to 0, and the button text shows the new count.
		for (String bonus : new String[] { "clocls", "bombs", "weights" })
			assertEquals(0, db.fetchBestScore(bonus));
		assertEquals("0", ((TextView) game.findViewById(R.id.bonus_bomb)).getText().toString());

		// Stocking one gem makes the same press work. Three entries are then expected in timers
		// after the clock, weight and gem presses.
		db.updateUniqueScore("gems", 1);
		game.findViewById(R.id.bonus_gem).performClick();
		assertEquals(game.time + GameActivity.BONUSTIME, game.immortalityTime);
		assertEquals(0, db.fetchBestScore("gems"));
		assertEquals(3, game.timers.size());
	}

	@Test
	public void longSurvivalGamesKeepTheLastBackground() {
		// Levels 0 and 39 must land on different backgrounds. Level 1000 must give the same
		// background as 39: 1000 / 10 = 100, capped at the last index, 3.
		app.setBackground(0);
		int first = app.backId;
		app.setBackground(39);
		int last = app.backId;
		assertNotEquals(first, last);
		app.setBackground(2 * 500);
		assertEquals(last, app.backId);
	}

	@Test
	public void rightAnswerWinsTheLevelWithStarsAndWrongOneFailsIt() {
		GameActivity game = playLevelToQuestion(0);
		View score = game.findViewById(R.id.score);
		// The score wraps to two lines and must end above the question's top.
		assertTrue(((TextView) score).getLineCount() == 2 && score.getBottom() <= game.findViewById(R.id.endgame_question).getTop());
		// A toy never shown during the level is taken as the right answer; tapping it must end the
		// level with 1 to 3 stars.
		for (Something answer : game.candies.toArray(new Something[0]))
			if (answer.isAlive() && app.toysShown[answer.number] == 0) {
				tap(game, answer.getX(), answer.getY());
				break;
			}
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(EndLevel.class.getName(), intent.getComponent().getClassName());
		int stars = app.result;
		assertTrue(stars >= 1 && stars <= 3);
		// Once EndLevel is built, the store must hold those stars for level 0, and levels must
		// read 1.
		EndLevel end = Robolectric.buildActivity(EndLevel.class, intent).setup().get();
		assertEquals(stars, db.fetchStarsNumber(0));
		assertEquals(1, db.fetchBestScore("levels"));
		run(5000);
		end.findViewById(R.id.play_again).performClick();
		// Play again answers 2.
		assertEquals(2, shadowOf(end).getResultCode());

		game = playLevelToQuestion(1);
		// For level 1 the chosen answer is a jelly that was shown, which must fail.
		for (Something answer : game.candies.toArray(new Something[0]))
			if (answer.isAlive() && app.jellysShown[answer.number] > 0) {
				tap(game, answer.getX(), answer.getY());
				break;
			}
		assertEquals(GameActivity.FAIL, app.result);
		end = Robolectric.buildActivity(EndLevel.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(((TextView) end.findViewById(R.id.score_view)).getText().toString().contains("FAILED"));
		// A failure stores no stars and leaves levels at 1.
		assertEquals(0, db.fetchStarsNumber(1));
		assertEquals(1, db.fetchBestScore("levels"));
		run(1000);
		end.findViewById(R.id.go_back).performClick();
		// LEVELS answers 7, and the menu must turn code 7 into the level grid.
		assertEquals(7, shadowOf(end).getResultCode());
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.onActivityResult(0, 7, null);
		assertEquals(LevelsView.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
