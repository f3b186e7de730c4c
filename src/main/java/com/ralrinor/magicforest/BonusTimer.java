/*
 * Image view that draws a shrinking, semi-transparent dark pie over a square at a button's screen
 * position to show the bonus time left. Each step call lowers the time left, recomputes the arc
 * and requests a redraw of that square until the time runs out.
 */
package com.ralrinor.magicforest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

public class BonusTimer extends ImageView {
	int left;
	int right;
	int top;
	int bottom;
	int totalTime;
	int timeLeft;
	private RectF oval;
	Paint paint;
	private float startAngle;
	private float sweepAngle;


	protected void step(int millis){
		timeLeft-=millis;
		// Integer math: with 5000 total and 2500 left, 360*2500/5000 = 180, so half the pie
		// remains. It is drawn clockwise from 270, the top.
		sweepAngle=360*timeLeft/totalTime;
		if (!finished()){
			postInvalidate(left,top,right,bottom);
		}
	}
	
	public boolean finished(){
		// This is true only below zero, so at exactly zero one more redraw draws an empty arc.
		return timeLeft<0;
	}
	
	/**
	 * The square's side is the button's height, placed at the button's screen coordinates, so the
	 * button must already be laid out when this runs.
	 */
	public BonusTimer (Context context, Button placement,int totalTime){
		super (context);
		int[] xy= new int[2];
		placement.getLocationOnScreen(xy);
		int height=placement.getHeight();		
		left=xy[0];
		right=xy[0]+height;
		top=xy[1];
		bottom=xy[1]+height;
		oval =new RectF(left,top,right,bottom);
		this.totalTime=totalTime;
		timeLeft=totalTime;
		startAngle = 270;
		sweepAngle = 360;
         paint=new Paint();
		paint.setColor(0xaa000000);
	}

	public BonusTimer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BonusTimer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!finished()){
			canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
		}
	}



}
