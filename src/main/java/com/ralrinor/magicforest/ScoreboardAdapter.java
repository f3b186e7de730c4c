package com.ralrinor.magicforest;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The score store. Every row is a named score with its date: the recorded game scores under
 * "scores", and one row a name for the unique scores (bonus stocks, "total" points, "levels",
 * "toys", "sound", badges, and the stars of each level).
 */
public class ScoreboardAdapter extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "scoreboard.db";
	private static final int DATABASE_VERSION = 1;

	public ScoreboardAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT NOT NULL, score INTEGER NOT NULL, date TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Records one more score under the name, dated today. */
	public void addScore(String name, int score) {
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		getWritableDatabase().execSQL("INSERT INTO scores (name, score, date) VALUES (?, ?, ?)",
				new Object[] { name, score, date });
	}

	/** Keeps a single value under the name, replacing what was there. */
	public void updateUniqueScore(String name, int value) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM scores WHERE name = ?", new Object[] { name });
			addScore(name, value);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The highest score under the name, 0 when nothing is stored. */
	public int fetchBestScore(String name) {
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT IFNULL(MAX(score), 0) FROM scores WHERE name = ?", new String[] { name });
	}

	/** How many games are recorded with a score of at least minimum. */
	public int fetchNumberOfScores(int minimum) {
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM scores WHERE name = ? AND score >= ?",
				new String[] { "scores", Integer.toString(minimum) });
	}

	/** Every score under the name, in the order recorded. */
	public Cursor fetchAllScores(String name) {
		return getReadableDatabase().rawQuery(
				"SELECT _id, date, score FROM scores WHERE name = ? ORDER BY _id", new String[] { name });
	}

	/** At most number scores under the name, best first. */
	public Cursor fetchBestScores(String name, int number) {
		return getReadableDatabase().query("scores", new String[] { "_id", "date", "score" },
				"name = ?", new String[] { name }, null, null, "score DESC, _id", Integer.toString(number));
	}

	public void setStarsNumber(int level, int stars) {
		updateUniqueScore("stars" + level, stars);
	}

	/** The stars won on the level, 0 for a level never won. */
	public int fetchStarsNumber(int level) {
		return fetchBestScore("stars" + level);
	}
}
