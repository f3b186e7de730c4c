/*
 * Animates an image button by repeatedly replacing its bitmap with a copy of the original scaled
 * slightly smaller, posting one frame every frequency milliseconds on a Handler.
 * startBouncingButton only stores the parameters. Frames begin with resume(), and each frame
 * schedules the next until pause() removes the pending one.
 */
package com.ralrinor.magicforest;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageButton;

public class ImageBouncer {
	private ImageButton button;
	private Bitmap original;

	private int bounceSteps;
	private int width, height;
	private int stretchX, stretchY;
	private int length;
	private int frequency;
	
	private boolean bouncingEnabled = true;
	private boolean bouncingStarted = false;

	private Handler bouncingHandler = new Handler();
	
	private Runnable bounce = new Runnable () {
		@Override
		public void run() {
			bounceStep();
		}
	};
	
	public ImageBouncer(int frequencyArg) {
		bounceSteps = 0;
		frequency = frequencyArg;
	}

	public void startBouncingButton(ImageButton b, int widthArg, int heightArg,
			int framesNumber, int stretchPercentArg, Bitmap originalArg) {
		if (bouncingEnabled) {
			button = b;
			width = widthArg;
			height = heightArg;
			original = originalArg;
			length = framesNumber;
			stretchX = width * stretchPercentArg / 100;
			stretchY = height * stretchPercentArg / 100;
			bouncingStarted = true;
		}
	}

	private void bounceStep() {
		// bounce according to time (bounceSteps)
		bounceSteps++;
		try {
			int l = length;
			// Triangle wave: the shrink rises from 0 to stretchX over half of length frames and
			// falls back, while height uses the same wave shifted by half a cycle. With length 10,
			// stretchX 15 and stretchY 7 at step 3, xDiff = 3*2*15/10 = 9 and yDiff = 2*2*7/10 =
			// 2, giving 291x151 from 300x153. A length of 0 throws ArithmeticException, which the
			// catch treats as a failure.
			int xDiff = Math.min((bounceSteps) % l, l - (bounceSteps) % l)
					* 2 * stretchX / l;
			int yDiff = Math.min((bounceSteps + l / 2) % l, l
					- (bounceSteps + l / 2) % l)
					* 2 * stretchY / l;
			int scaledWidth = width - xDiff;
			int scaledHeight = height - yDiff;
			Bitmap scaled = Bitmap.createScaledBitmap(original,
					scaledWidth, scaledHeight, true);
			button.setImageBitmap(scaled);
			scheduleBounce();
		}
		catch (Throwable e) {
			e.printStackTrace();
			// bouncing failed - show the original image and stop bouncing
			button.setImageBitmap(original);			
			// After a failure bouncing stays off for good: later start calls are ignored and
			// resume posts nothing.
			bouncingEnabled = false;
			bouncingStarted = false;
			pause();
		}
	}

	public void pause() {
		bouncingHandler.removeCallbacks(bounce);
	}
	
	public void resume() {
		if (bouncingStarted) {
			bouncingHandler.postDelayed(bounce, 1);
		}
	}
	
	public void scheduleBounce() {
		bouncingHandler.postDelayed(bounce, frequency);
	}

}
