/*
 * A view that draws one bitmap with its bottom-left corner at (x, y) and, on each step call, moves
 * it up FLOATER_SPEED pixels until its lifetime runs out.
 */
package com.ralrinor.magicforest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

public class Floater extends ImageView {
	public float x,y;
	public static int FLOATER_SPEED = 2;
	public static int FLOATER_LIFETIME = 20;
	
	int stage;
	
	private Bitmap bitmap;
	private int width = 0;
	private int height = 0;
	Matrix matrix;
	
	public Floater( Context context, float argX, float argY, Bitmap argBitmap ) {
		super(context);
		x = argX;
		y = argY;
		bitmap = argBitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		stage = 0;
		
		matrix = new Matrix();
	}
	
	void step() {
		stage++;
		// update coordinates
		y-=FLOATER_SPEED;
		
		if (!finished()) {
			// Repaints only the strip covering the old and new position, widened by FLOATER_SPEED
			// pixels above and below.
			postInvalidate( (int)x, (int)(y-height-FLOATER_SPEED), (int)(x+width), (int)y+FLOATER_SPEED );
		}
	}

	public boolean finished() {
		// stage passes 20 on the 21st step, and from then on step stops invalidating.
		return stage > FLOATER_LIFETIME;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw bitmap and matrix:
		matrix.reset();
		matrix.postTranslate(x,y-height);
		canvas.drawBitmap(bitmap, matrix, null);
	}
	
}
