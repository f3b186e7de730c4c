package com.ralrinor.magicforest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

public class StarAnimation extends ImageView {
	public static int ANIMATION_LENGTH = 12, SCALE_PERCENT = 15,
			FLASH_STEP = 3;
	public float x, y;


	MyApp myApp; /* This is passed in, main activity info */
	int currentSize, finalSize, imageId, stage;
	private Bitmap bitmap; /* Current image to display */
	private Bitmap flash; /* Flash overlay shown after the star reaches its final size */
	private int[] sizes; /* Size to render at, indexed from the end of the shrinking phase */
	Matrix matrix;


	public StarAnimation(Context context) {
		super(context);
	}
	public StarAnimation(Context context, MyApp argMyApp, float argX, float argY,
			int argFinalSize, int argImageId) {
		super(context);

		myApp = argMyApp;
		x = argX;
		y = argY;
		sizes = new int[ANIMATION_LENGTH];
		sizes[0] = argFinalSize;
		for(int i=1; i<ANIMATION_LENGTH; i++) {
			// Each size is 15% larger than the previous one, rounded down; a final size of 100
			// gives 100, 115, 132, and so on.
			sizes[i] = sizes[i-1] + sizes[i-1]*SCALE_PERCENT/100;
		}
		currentSize = finalSize;
		finalSize = argFinalSize;
		imageId = argImageId;
		
		stage = 1;
		loadBitmap();
		
		matrix = new Matrix();
	}

	private void loadBitmap() {
		/* updates bitmap based on stage */
		if (stage > ANIMATION_LENGTH) {
			currentSize = finalSize;
		} else {
			// Stage 1 uses the largest size and stage 12 the final one, so the star shrinks onto
			// its target.
			currentSize = sizes[ANIMATION_LENGTH - stage];
		}
		try {
			bitmap = myApp.get(imageId, currentSize);
			if ((stage > ANIMATION_LENGTH) ) {
				// Three steps per flash image: stages 13-14 show flash1, 15-17 flash2, 18-20
				// flash3, then none.
				int flashNumber = ((stage - ANIMATION_LENGTH) / FLASH_STEP);
				switch (flashNumber) {
				case 0:
					flash = myApp.get(R.drawable.flash1, finalSize);
					break;
				case 1:
					flash = myApp.get(R.drawable.flash2, finalSize);
					break;
				case 2:
					flash = myApp.get(R.drawable.flash3, finalSize);
					break;
				default:
					flash = null;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Falls back to a 1-pixel image so onDraw still has a bitmap.
			bitmap = myApp.get(imageId, 1); /* just in case somehow is broken, prevent crash */
		}
	}

	void step() {
		stage += 1;
		// The sound plays once, on the step the star reaches its final size.
		if (stage == ANIMATION_LENGTH) {
			myApp.playSound(myApp.metalSoundId, 1.0F, 1.0F);
		}
		if (!finished()) {
			/* Only do extra work when it is needed */
			loadBitmap();
			postInvalidate();
		}
	}

	public boolean finished() {
		// True from stage 23 on; after that the image is neither reloaded nor invalidated.
		return stage > ANIMATION_LENGTH + FLASH_STEP*3 + 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		matrix.reset();
		// x, y is the center, so the top-left is offset by half the size.
		matrix.postTranslate(x - currentSize/2, y - currentSize/2);
		canvas.drawBitmap(bitmap, matrix, null);	
		/* After shrinking to the final size, the flash is drawn on top */
		if ((stage > ANIMATION_LENGTH) && (flash != null)) {
			canvas.drawBitmap(flash, matrix, null);
		}
	}
}
