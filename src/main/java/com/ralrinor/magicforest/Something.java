/*
 * Models a moving on-screen sprite that has a position, a velocity, a heading, lives and random
 * behaviours. step advances it once per frame and asks for a redraw of the box around it. onDraw
 * then picks a frame from stage while alive, or from destroyedCycles while dying, and draws it
 * centred at (x, y). When tryToKillCandy brings lives to zero, the object stops being alive and
 * stays drawn for destroyTime steps before step sets removed. Hit tests compare the distance from
 * the centre with killSize. setAnimation must be called before drawing, and setDestroyAnimation
 * and setFlash before the object dies.
 */
package com.ralrinor.magicforest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.util.Random;

public class Something extends ImageView {
	/*
	 * Purpose: Represents an animated object on the screen. It has position,
	 * direction, speed, and an animation. It has a function to check for
	 * intersection with an X,Y point.
	 */
	// constants //
	public static final int DUMMY = 0, JEWEL = 1, FAIRY = 2, HUGE_JELLY = 3,
			SMALL_JELLY = 4, MEDIUM_JELLY = 5;
	/**
	 * Steps per destroy frame. For example, a 5-frame destroy animation gives destroyTime 10.
	 * onDraw shows frame min(destroyedCycles, 4), so the last frame holds for steps 4 to 9.
	 */
	private static final int DESTROY_SPEED = 2;

	// settings //
	private int type = DUMMY, size = 100,
			killSize = 50;
	/* killSize: radius for collision detection */
	private float x = 0f, y = 0f; /* the center of this object */
	/**
	 * Defaults apply until setAnimation replaces them with the size of the first frame. They are
	 * used both for centring and for the redraw box.
	 */
	private int width = 100, height = 100;
	/**
	 * setSpeedAndDirection sets xSpeed to sin(direction) and ySpeed to cos(direction), each times
	 * speed, so direction 0 moves along +y.
	 */
	private float xSpeed = 0f, ySpeed = 0f; /* units are Cartesian */
	private float direction = 0f; /* units are in radians */
	private boolean alive = true;
	public boolean removed = false;
	/*
	 * This means that if anyone knows its dead, they can remove it from their
	 * lists
	 */
	public boolean bonusFinished = false;
	/**
	 * While bonusHits is positive, every step lowers lives again, but never below 1.
	 */
	public int bonusHits = 0;
	public int number = 0;
	private int stage = 0, destroyedCycles = 0, destroyTime = 10;
	/* stage counts steps from the beginning, used to time animation */
	public int lives = 1;
	/**
	 * circle, like xSpeed and ySpeed, is scaled by step's modifier.
	 */
	private float circle = 0; /* units are in radians, per step. */
	/**
	 * reverseCirclingProb, wanderingProb and speedingProb are each a percent chance tested once
	 * per step.
	 */
	private int reverseCirclingProb = 0;
	private int wanderingProb = 0; /* percent */
	private int speedingProb = 0;

	// animations //
	private Bitmap[] animation, destroyAnimation, flash;

	// classes //
	public Random rand; /* random stuff */
	private Matrix matrix;

	// functions //

	public Something(Context context) {
		super(context);
		this.alive = false;
		this.removed = false;
	}

	/**
	 * killSize starts equal to size; setSize changes only size afterwards.
	 */
	public Something(Context context, int type, int size, float x, float y,
			float direction, int livesIn) {
		super(context);
		this.type = type;
		this.size = size;
		this.killSize = size;
		this.x = x;
		this.y = y;
		this.xSpeed = 0f;
		this.ySpeed = 0f;
		this.direction = direction;
		this.lives = livesIn;
		this.alive = true;
		this.removed = false;

		this.bonusFinished = false;
		this.bonusHits = 0;
		this.stage = 0;

		matrix = new Matrix();
		rand = new Random();
	}

	/**
	 * killSize, destroyTime, destroyAnimation, flash, number and rand are not copied. The
	 * animation array is shared, and a new Matrix is created.
	 */
	public void copy(Something another) {
		this.type = another.type;
		this.size = another.size;
		this.x = another.x;
		this.y = another.y;
		this.width = another.width;
		this.height = another.height;
		this.xSpeed = another.xSpeed;
		this.ySpeed = another.ySpeed;
		this.direction = another.direction;
		this.alive = another.alive;
		this.removed = another.removed;

		this.bonusFinished = another.bonusFinished;
		this.bonusHits = another.bonusHits;
		this.stage = another.stage;
		this.destroyedCycles = another.destroyedCycles;
		this.animation = another.animation;
		this.matrix = new Matrix();
		this.lives = another.lives;
		this.circle = another.circle;
		this.reverseCirclingProb = another.reverseCirclingProb;
		this.wanderingProb = another.wanderingProb;
		this.speedingProb = another.speedingProb;
	}

	/**
	 * For fairies, step rebuilds the velocity from direction, so a push keeps only its effect on
	 * the speed magnitude.
	 */
	public void push(float xPush, float yPush) {
		this.xSpeed += xPush;
		this.ySpeed += yPush;
	}

	public void setType(int arg) {
		this.type = arg;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the logical centre, not the View's layout position.
	 */
	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	public float getXSpeed() {
		return xSpeed;
	}

	public float getYSpeed() {
		return ySpeed;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float value) {
		this.direction = value;
	}

	public float getSize() {
		return size;
	}

	public void setCircle(float arg) {
		this.circle = arg;
	}

	public void setSpeed(float xSpeedArg, float ySpeedArg) {
		this.xSpeed = xSpeedArg;
		this.ySpeed = ySpeedArg;
	}

	public void setFlash(Bitmap[] flashArg) {
		this.flash = flashArg;
	}

	public void setSpeedAndDirection(float speed, float directionArg) {
		this.direction = directionArg;
		this.xSpeed = (float) Math.sin(direction) * speed;
		this.ySpeed = (float) Math.cos(direction) * speed;
	}

	public void setReverseCircling(int arg) {
		this.reverseCirclingProb = arg;
	}

	public void setWandering(int arg) {
		this.wanderingProb = arg;
	}

	public void setSpeeding(int arg) {
		this.speedingProb = arg;
	}

	public void setSize(int arg) {
		this.size = arg;
	}

	public void setLives(int arg) {
		this.lives = arg;
	}

	public boolean isAlive() {
		return alive && !removed;
	}

	void step(float modifier) {
		// Pre //
		stage++;
		// Position updates before the dead check, so a dying object keeps drifting during its
		// destroy animation.
		x += xSpeed * modifier;
		y += ySpeed * modifier;
		if (!alive) {
			destroyedCycles++;
			// With destroyTime 10, removed is set on the 10th step after death, and that step
			// skips the redraw.
			if (destroyedCycles >= destroyTime) {
				removed = true;
				return;
			}
		}

		if (rand.nextInt(100) < reverseCirclingProb) {
			circle = -circle; /* reverse circle direction */
		}
		if (rand.nextInt(100) < wanderingProb) {
			// nextInt(7) gives 0 to 6, so a draw of 4 turns by +30 degrees.
			direction += (float) Math.toRadians(rand.nextInt(7) * 30 - 90);
			/* turn by a multiple of 30 degrees between -90 and 90 */
		}
		if (rand.nextInt(100) < speedingProb) {
			this.xSpeed *= 1.5;
			this.ySpeed *= 1.5;
			// Zeroing the chance makes the 1.5x boost happen at most once until setSpeeding is
			// called again.
			speedingProb = 0;
		}
		if (bonusHits > 0) {
			bonusFinished = true;
			// Lives 5 with bonusHits 2 gives 3, while lives 2 with bonusHits 3 gives 1.
			lives = Math.max(1, lives - bonusHits);
		}

		// Physics //
		if (alive) {
			// For non-fairies, circling changes only the drawn rotation and redraw box, not the
			// velocity.
			direction += circle * modifier;
			/* Fairies keep their speed but move along the new direction. */
			if(type == FAIRY) {
				// The speed magnitude is kept: a velocity of (3, 4) has speed 5 and is rebuilt
				// along the new direction.
				double speed = Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed);
				setSpeedAndDirection((float)speed, direction);
			}
		}

		// Draw //
		redrawImage();
	}

	/**
	 * Invalidates the bounding box of the rotated sprite, plus a margin of 2*|speed|+5. For
	 * example, a 100x60 sprite at direction 0 with speeds (4, 0) gives sizes 113 and 65, so dx is
	 * 57 and dy is 33.
	 */
	public void redrawImage() {
		double sizex = height * Math.abs(Math.sin(direction)) + width
				* Math.abs(Math.cos(direction));
		double sizey = height * Math.abs(Math.cos(direction)) + width
				* Math.abs(Math.sin(direction));
		sizex += (2 * Math.abs(this.xSpeed) + 5);
		sizey += (2 * Math.abs(this.ySpeed) + 5);

		int dx = (int) Math.ceil(sizex / 2);
		int dy = (int) Math.ceil(sizey / 2);
		this.postInvalidate((int) x - dx, (int) y - dy, (int) x + dx,
				(int) y + dy);
	}

	public void setAnimation(Bitmap[] animationArg) {
		this.animation = animationArg;
		// An empty array keeps the previous width and height.
		if (this.animation.length > 0) {
			this.width = this.animation[0].getWidth();
			this.height = this.animation[0].getHeight();
		}
	}
	
	public void setNumber(int numberArg) {
		this.number = numberArg;
	}

	public void setDestroyAnimation(Bitmap[] animationArg) {
		this.destroyAnimation = animationArg;
		this.destroyTime = this.destroyAnimation.length * DESTROY_SPEED;
	}

	/**
	 * Returns true only for the hit that takes lives to zero. With lives 3, the third call returns
	 * true, and later calls return false.
	 */
	public boolean tryToKillCandy() {
		/*
		 * This candy was hit, decrease lives then if no lives left, die.
		 */
		boolean retVal = false;
		if (alive) {
			lives -= 1;
			if (lives <= 0) {
				alive = false;
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap flashbottom = null;
		Bitmap flashtop = null;
		Bitmap current = null;
		if (type != DUMMY && !removed) {
			int animationSpeed = 1;
			if (alive) {
				switch (type) {
				case FAIRY:
					animationSpeed = 3;
					break;
				case HUGE_JELLY:
					animationSpeed = 2;
					break;
				case JEWEL:
				case SMALL_JELLY:
				case MEDIUM_JELLY:
				default:
					animationSpeed = 1;
					break;
				}
				// For example, a fairy (speed 3) with 4 frames at stage 14 shows frame 14/3 % 4,
				// which is 0.
				current = animation[stage / animationSpeed % animation.length];
			} else {
				// flash[0] is drawn underneath only while destroyedCycles is 0, and the overlay on
				// top uses flash index min(idx+1, 3).
				int idx = destroyedCycles;
				if (idx == 0) {
					flashbottom = flash[0];
				}
				flashtop = flash[Math.min(idx + 1, 3)];
				current = destroyAnimation[Math.min(idx, destroyAnimation.length - 1)];
			}
			matrix.reset();
			// The transform centres the bitmap on the origin, rotates non-fairies by 180 degrees
			// minus direction, then moves it to (x, y).
			matrix.postTranslate(-width / 2, -height / 2);
			if (type != FAIRY) {
				matrix.postRotate((float) (180 - Math.toDegrees(direction)));
			}
			matrix.postTranslate(x, y);
			if (flashbottom != null) {
				canvas.drawBitmap(flashbottom, matrix, null);
			}
			canvas.drawBitmap(current, matrix, null);
			if (flashtop != null) {
				canvas.drawBitmap(flashtop, matrix, null);
			}
		}
	}

	float getDistance(float xArg, float yArg) {
		return (float) Math.sqrt((x - xArg) * (x - xArg) + (y - yArg)
				* (y - yArg));
	}

	boolean isWithin(float xArg, float yArg) {
		// The test is strict: with killSize 50, a point exactly 50 away does not hit.
		return getDistance(xArg, yArg) < killSize;
	}
}
