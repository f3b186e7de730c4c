package com.ralrinor.magicforest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.widget.ImageView;

public class Sword extends ImageView {
	/* Draws the trail of the player's swipe. */
	public static int SWORD_LENGTH = 10, SWORD_WIDTH = 10;
	
	/**
	 * points is a ring buffer: offset marks the newest point, and (offset + i) % SWORD_LENGTH
	 * walks from newest to oldest.
	 */
	private PointF[] points = new PointF[SWORD_LENGTH];
	private Paint[] paints = new Paint[SWORD_LENGTH],
			shadowPaints = new Paint[SWORD_LENGTH];
	private int offset = 0;
	public float minLen;
	public boolean swing;
	public int lastHitHuge;
	private PointF future;
	private int finishing;


	public Sword(Context context, float argX, float argY, float argMinLen) {
		super(context);
		minLen = argMinLen;
		swing = false;
		lastHitHuge = 10;
		float widthStep = (float) SWORD_WIDTH / (float) SWORD_LENGTH;
		for (int i = 0; i < SWORD_LENGTH; i++) {
			points[i] = new PointF(argX, argY);
			paints[i] = new Paint();
			paints[i].setColor(Color.WHITE);
			// Segment widths taper from 10 down to 1 along the trail; the shadow is twice as wide.
			paints[i].setStrokeWidth(SWORD_WIDTH - i * widthStep);
			shadowPaints[i] = new Paint();
			shadowPaints[i].setColor(0xFF350304);
			shadowPaints[i].setStrokeWidth(2 * (SWORD_WIDTH - i * widthStep));
		}
		future = new PointF(argX, argY);
		finishing = SWORD_LENGTH;
	}

	void setFuture(float argX, float argY) {
		future.x = argX;
		future.y = argY;
		// Each touch update restarts the countdown; finished() turns true after 11 steps without
		// one.
		finishing = SWORD_LENGTH;
	}
	
	float getLengthOfSwing() {
		float retVal = 0;
		/* Determine biggest swing distance over a period of 3 sword positions */
		for(int i=1; i<4; i++) {
			// Largest distance from the newest point to any of the next three older ones.
			int end = (offset + i) % SWORD_LENGTH;
			retVal = Math.max(retVal, (float)distance(points[offset], points[end]));
		}
		return retVal;
	}

	void step() {
		/* Moves the tip of the trail to the latest touch position. */
		int oldOffset = offset;
		// Moves offset back by one with wrap-around, so 0 becomes 9 and the oldest slot is reused
		// for the new tip.
		offset = (offset + SWORD_LENGTH - 1) % SWORD_LENGTH;
		points[offset].x = future.x;
		points[offset].y = future.y;
		finishing--;
		swing = (distance(points[offset], points[oldOffset]) > minLen);
		
		// lastHitHuge counts up by one per step, plus 10 more on a move longer than twice minLen.
		lastHitHuge++;
		if(distance(points[offset], points[oldOffset]) > 2 * minLen) 
		{
			lastHitHuge += 10;
		}
		
		this.postInvalidate();
	}

	public boolean finished() {
		return finishing < 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float widthStep = (float) SWORD_WIDTH / (float) SWORD_LENGTH;
		if (finishing > 0) {
			// The tip circle shrinks as the countdown runs out but never below radius 1.
			float maxSize = Math.max(1, finishing * widthStep);
			canvas.drawCircle(points[offset].x, points[offset].y, maxSize,
					shadowPaints[0]);
			canvas.drawCircle(points[offset].x, points[offset].y, maxSize / 2,
					paints[0]);
		}
		// Ten points give nine segments, each drawn as shadow first and white on top.
		for (int i = 0; i < SWORD_LENGTH - 1; i++) {
			int start = (i + offset) % SWORD_LENGTH,
			end = (i + offset + 1) % SWORD_LENGTH;
			canvas.drawLine(points[start].x, points[start].y, points[end].x,
					points[end].y, shadowPaints[i]);
			canvas.drawLine(points[start].x, points[start].y, points[end].x,
					points[end].y, paints[i]);
		}
	}
	
	double length_squared(PointF v, PointF w) {
		float dx = w.x - v.x;
		float dy = w.y - v.y;
		return dx*dx + dy*dy;
	}
	
	double distance(PointF v, PointF w) {
		return Math.sqrt(length_squared(v,w));
	}

	double dot(PointF v, PointF w, PointF p) {
		/* v, w are endpoint, and p is the point of interest */
		float x1 = (p.x - v.x), x2 = (w.x - v.x),
				y1 = (p.y - v.y), y2 = (w.y - v.y);
		return (x1*x2 + y1*y2);
	}
	
	double minimum_distance(PointF v, PointF w, PointF p) { /* From v to w */ 
		double retVal;
		// Return minimum distance between line segment vw and point p
		double l2 = length_squared(v,w);  // i.e. |w-v|^2 -  avoid a sqrt
		// A zero-length segment reduces to point distance and avoids dividing by zero.
		if (l2 == 0.0) {
			retVal = distance(p,v);   // v == w case
		} else {
			/* Consider the line extending the segment, parameterized as v + t (w - v).
			   We find projection of point p onto the line.
			   It falls where t = [(p-v) . (w-v)] / |w-v|^2
			   We clamp t from [0,1] to handle points outside the segment. */
			double t = dot(v, w, p) / l2;
		
			if (t < 0.0) {
				retVal = distance(p, v);       // Beyond the 'v' end of the segment
			}
			else {
				if (t > 1.0) {
					retVal = distance(p, w);  // Beyond the 'w' end of the segment
				} else {
					PointF projection = new PointF(
							(float) (v.x + t * (w.x - v.x)), 
							(float) (v.y + t * (w.y - v.y)));
					retVal = distance(p, projection);  // Projection falls on the segment
				}
			}
		}
		return retVal;
	}
	
	public float distanceTo(float x, float y) {
		float retVal;
		// Hits count only while finishing is 9 or 10, that is, within one step of the last touch
		// update.
		if (finishing < (SWORD_LENGTH - 1)) {
			retVal = 10000; /* the trail only hits right after a touch update */
		} else {
			retVal = 10000; /* or a very large value */
			/* For the front half of the tail's line segments, check them */
			for (int i=0; i< (SWORD_LENGTH / 2); i++) {
				/* re-sort to logical array, like sword points */
				int start = (i + offset) % SWORD_LENGTH,
				end = (i + offset + 1) % SWORD_LENGTH;
				// Only the five newest segments are tested; 10000 means no hit.
				retVal = Math.min(retVal, 
						(float) minimum_distance(
								points[start], points[end], 
								new PointF(x, y)));
			}
		}
		return retVal;
	}
}
