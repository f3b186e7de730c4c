/*
 * Exercises the score store and the app's persisted state directly. It covers saved plays, which
 * feed a running total, and unique scores, which overwrite. It also covers best-first and
 * all-scores queries, per-level stars and badges awarded only once. The last test checks that a
 * sound toggle made in the menu survives re-running the application's onCreate.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScoreStoreTest {

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final ScoreboardAdapter db = app.scoreboardDb;

	@Test
	public void savedGamesCountAsPlaysAndAddToTheTotal() {
		app.score = 100;
		app.saveScore();
		app.score = 250;
		app.saveScore();
		// fetchNumberOfScores counts plays by threshold: with 100 and 250 saved, 0 counts both and
		// 200 counts only 250.
		assertEquals(2, db.fetchNumberOfScores(0));
		assertEquals(1, db.fetchNumberOfScores(200));
		// The total is the sum of plays, 100 + 250 = 350, not the best single one.
		assertEquals(350, db.fetchBestScore("total"));
	}

	@Test
	public void uniqueScoresOverwriteAndBestScoresComeBestFirst() {
		assertEquals(0, db.fetchBestScore("bombs"));
		db.updateUniqueScore("bombs", 7);
		// The later value wins even though it is lower, and the write does not count as a play.
		db.updateUniqueScore("bombs", 3);
		assertEquals(3, db.fetchBestScore("bombs"));
		assertEquals(0, db.fetchNumberOfScores(0));

		for (int score : new int[] { 500, 9000, 40, 1200 })
			db.addScore("scores", score);
		// Of 500, 9000, 40 and 1200, the top three come back as 9000, 1200, 500, so 40 is dropped.
		Cursor best = db.fetchBestScores("scores", 3);
		assertEquals(3, best.getCount());
		best.moveToFirst();
		assertEquals(9000, best.getInt(best.getColumnIndex("score")));
		assertTrue(best.getString(best.getColumnIndex("date")).matches("\\d{4}-\\d\\d-\\d\\d"));
		best.moveToLast();
		assertEquals(500, best.getInt(best.getColumnIndex("score")));
		Cursor all = db.fetchAllScores("scores");
		// fetchAllScores keeps insertion order, so position 2 is the third score added, 40.
		all.moveToPosition(2);
		assertEquals(40, all.getInt(all.getColumnIndex("score")));
	}

	@Test
	public void starsAreKeptPerLevelAndBadgesAwardedOnce() {
		assertEquals(0, db.fetchStarsNumber(4));
		db.setStarsNumber(4, 2);
		// Stars overwrite per level, and an unset level reads as 0.
		db.setStarsNumber(4, 1);
		assertEquals(1, db.fetchStarsNumber(4));
		assertEquals(0, db.fetchStarsNumber(5));

		assertTrue(app.badgeAwarded("Sniper"));
		assertFalse(app.badgeAwarded("Sniper"));
		assertTrue(app.badgeAwarded("Lazy"));
	}

	@Test
	public void soundToggledInTheMenuStaysOffAfterARestart() {
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		Button sound = menu.findViewById(R.id.sound);
		sound.performClick();
		assertFalse(app.sound);
		assertEquals(R.drawable.button_soundoff,
				Shadows.shadowOf(sound.getBackground()).getCreatedFromResId());

		// Re-running onCreate reloads the stored setting, as a restart would, with sound still
		// off.
		app.onCreate();
		assertEquals(1, app.soundvalue);
		assertFalse(app.sound);
		menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		sound = menu.findViewById(R.id.sound);
		assertEquals(R.drawable.button_soundoff,
				Shadows.shadowOf(sound.getBackground()).getCreatedFromResId());
		sound.performClick();
		assertTrue(app.sound);
		assertEquals(R.drawable.button_sound,
				Shadows.shadowOf(sound.getBackground()).getCreatedFromResId());
	}
}
