package com.ralrinor.magicforest;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.util.DisplayMetrics;

/**
 * The application: the score store, the sounds, the font, the screen size and the candy images
 * shared by every screen, and the state of the game being played.
 */
public class MyApp extends Application {
	private static final int[] BACKGROUNDS = { R.drawable.back1, R.drawable.back2,
			R.drawable.back3, R.drawable.back4 };
	private static final int[] JELLYS = { R.drawable.jelly1, R.drawable.jelly2, R.drawable.jelly3,
			R.drawable.jelly4, R.drawable.jelly5, R.drawable.jelly6, R.drawable.jelly7, R.drawable.jelly8 };
	private static final int[] JELLYS_DESTROYED = { R.drawable.jellydead1, R.drawable.jellydead2,
			R.drawable.jellydead3, R.drawable.jellydead4, R.drawable.jellydead5, R.drawable.jellydead6,
			R.drawable.jellydead7, R.drawable.jellydead8 };
	private static final int[] TOYS = { R.drawable.toy1, R.drawable.toy2, R.drawable.toy3 };
	/** One level in ten changes the background. */
	private static final int LEVELS_PER_BACKGROUND = 10;

	public ScoreboardAdapter scoreboardDb;
	public int backId;
	/** 0 plays sounds, 1 is silent; stored as the unique score "sound". */
	public int soundvalue;
	public boolean sound;
	public int buttonSoundId, yaySoundId, swooshSoundId, killDiamondSoundId, killFairySoundId,
			lifeLostSoundId, bonusSoundId, wandSoundId, lostSoundId, winSoundId, metalSoundId;
	public Typeface hobo;
	public int width, height, jellysize, toysize;
	public int level, score, result, gameMode = GameActivity.SURVIVAL_GAME, gamePaused, gamesPlayed;
	public int[] toysShown = new int[3];
	public int[] jellysShown = new int[8];
	public Bitmap[][] jellysActive = new Bitmap[8][], jellysDestroyed = new Bitmap[8][],
			toysActive = new Bitmap[3][];
	public Bitmap[] puf, flash, plusPoints;
	public Bitmap plusLife, minusLife;
	private SoundPool soundPool;

	@Override
	public void onCreate() {
		super.onCreate();
		scoreboardDb = new ScoreboardAdapter(this);
		soundvalue = scoreboardDb.fetchBestScore("sound");
		getSounds();
		hobo = Typeface.createFromAsset(getAssets(), "hobo.ttf");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		// Six candies fit across the shorter side of the screen.
		jellysize = Math.min(width, height) / 6;
		toysize = jellysize;
		setBackground(level);
		for (int i = 0; i < 8; i++) {
			jellysActive[i] = frames(jellysize, JELLYS[i]);
			jellysDestroyed[i] = frames(jellysize, JELLYS_DESTROYED[i]);
		}
		for (int i = 0; i < 3; i++)
			toysActive[i] = frames(toysize, TOYS[i]);
		puf = frames(toysize, R.drawable.puf);
		flash = frames(jellysize, R.drawable.flash1, R.drawable.flash2, R.drawable.flash3, R.drawable.flash4);
		plusPoints = frames(jellysize, R.drawable.plus40, R.drawable.plus100, R.drawable.plus200,
				R.drawable.plus300, R.drawable.plus600, R.drawable.plus1000);
		plusLife = get(R.drawable.pluslife, jellysize);
		minusLife = get(R.drawable.minuslife, jellysize);
	}

	private Bitmap[] frames(int size, int... drawableIds) {
		Bitmap[] frames = new Bitmap[drawableIds.length];
		for (int i = 0; i < drawableIds.length; i++)
			frames[i] = get(drawableIds[i], size);
		return frames;
	}

	/** The drawable scaled to size x size. */
	public Bitmap get(int drawableId, int size) {
		Bitmap original = BitmapFactory.decodeResource(getResources(), drawableId);
		return Bitmap.createScaledBitmap(original, size, size, true);
	}

	/** Picks the background of the level; the last one stays for every level past the others. */
	public void setBackground(int level) {
		backId = BACKGROUNDS[Math.min(level / LEVELS_PER_BACKGROUND, BACKGROUNDS.length - 1)];
	}

	/** Follows soundvalue, loading the sounds the first time they are switched on. */
	public void getSounds() {
		sound = soundvalue == 0;
		if (sound && soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(4).build();
			buttonSoundId = soundPool.load(this, R.raw.button, 1);
			yaySoundId = soundPool.load(this, R.raw.yay, 1);
			swooshSoundId = soundPool.load(this, R.raw.swoosh, 1);
			killDiamondSoundId = soundPool.load(this, R.raw.killdiamond, 1);
			killFairySoundId = soundPool.load(this, R.raw.killfairy, 1);
			lifeLostSoundId = soundPool.load(this, R.raw.lifelost, 1);
			bonusSoundId = soundPool.load(this, R.raw.bonus, 1);
			wandSoundId = soundPool.load(this, R.raw.wand, 1);
			lostSoundId = soundPool.load(this, R.raw.lost, 1);
			winSoundId = soundPool.load(this, R.raw.win, 1);
			metalSoundId = soundPool.load(this, R.raw.metal, 1);
		}
	}

	public void playSound(int soundId, float left, float right) {
		if (sound)
			soundPool.play(soundId, left, right, 1, 0, 1f);
	}

	/** The store address of the game whose id the string holds. */
	public String getLink(int stringId) {
		return "market://details?id=" + getString(stringId);
	}

	/** Records the game's score and adds it to the points that the shop spends. */
	public void saveScore() {
		scoreboardDb.addScore("scores", score);
		scoreboardDb.updateUniqueScore("total", scoreboardDb.fetchBestScore("total") + score);
	}

	/** Records the badge; true only the first time it is awarded. */
	public boolean badgeAwarded(String name) {
		if (scoreboardDb.fetchBestScore(name) > 0)
			return false;
		scoreboardDb.updateUniqueScore(name, 1);
		return true;
	}
}
