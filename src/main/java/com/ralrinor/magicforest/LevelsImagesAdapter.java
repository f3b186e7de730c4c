package com.ralrinor.magicforest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid adapter of level cells. Unlocked levels show star images and their number, and locked
 * levels show a lock.
 */
public class LevelsImagesAdapter extends BaseAdapter
{
	private Context mContext;
	private ScoreboardAdapter scoreboardDb;
	private int size;
	private Typeface typeface;
	/**
	 * The grid always has 40 cells, whatever the scoreboard holds.
	 */
	private static int NUMBER_OF_LEVELS=40;
 
	public LevelsImagesAdapter(Context c,int sz,ScoreboardAdapter scoreboard,Typeface hobo)
	{
		mContext = c;
		size=sz;
		scoreboardDb=scoreboard;
		typeface=hobo;
	}
 
	public int getCount() {
		return NUMBER_OF_LEVELS;
	}
 
	public Object getItem(int position) {
		// Items are never looked up. The click listener works from the position alone.
		return null;
	}
 
	public long getItemId(int position) {
		return 0;
	}
 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//extending TextView as a holder for both level number and star
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(new AbsListView.LayoutParams(size,size));
		textView.setPadding(8, 0, 8, 0);
		textView.setGravity(Gravity.CENTER);
		// Text is a third of the cell size, in pixels. For a 120 px cell this is 40 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size/3);
		textView.setTypeface(typeface);
		textView.setTextColor(Color.parseColor("#FFFFFF"));
		// If the score query fails, 0 is kept, so only the first level is shown unlocked.
		int levelsFinished=0;
		try{
			levelsFinished=scoreboardDb.fetchBestScore("levels");
		}
		catch (Throwable e) {e.printStackTrace();}
		try{
			// Positions are zero-based and the level after the finished ones is also open. With
			// levelsFinished 3, cells 1 to 4 are unlocked.
			if(position<=levelsFinished){
				//showing right image for the number of stars
				int stars=scoreboardDb.fetchStarsNumber(position);
				switch(stars){
					case 0:textView.setBackgroundResource(R.drawable.mfstars0);
                            break;
					case 1:textView.setBackgroundResource(R.drawable.mfstars1);
							break;
					case 2:textView.setBackgroundResource(R.drawable.mfstars2);
							break;
					case 3:textView.setBackgroundResource(R.drawable.mfstars3);
							break;
					default:textView.setBackgroundResource(R.drawable.mfstars0);
							break;

				}
				//in any case, showing number
				textView.setText(Integer.toString(position+1)); 
			}
			else{	
				//locked level shows a lock
				textView.setBackgroundResource(R.drawable.mflockon);
			}
		}
		catch (Throwable e) {e.printStackTrace();}
		return textView;
	}
 
}
