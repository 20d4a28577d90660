package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bralatix.apollo.R;
import com.bralatix.apollo.profile.ScoreAdviceRange;
import com.bralatix.apollo.profile.ScoreAdviceType;
import com.bralatix.sdk.ScoreManager;

/**
 * View that displays score of specified range as a coloured background
 */

public class ScoreRangeTextView extends MyDriveTextView
{
	public ScoreRangeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScoreRangeTextView(Context context)
	{
		super(context);
	}

	/**
	 * Set the score to display
	 * @param scoreType ScoreAdviceType, score type (range)
	 * @param scoreManager Score manager
	 */
	public void setScore(final ScoreAdviceType scoreType, final ScoreManager scoreManager)
	{
		// scoreType must not be null; it supplies both the text and the range.
		setText(scoreType.getScoreDisplay(scoreManager));
		
		final ScoreAdviceRange range = scoreType.getRange(scoreManager);
		
		// HIGH is green and MEDIUM yellow; any other range falls through to red.
		switch (range)
		{
		case HIGH:
			setBackgroundResource(R.drawable.big_green_circle);
			break;
			
		case MEDIUM:
			setBackgroundResource(R.drawable.big_yellow_circle);
			break;
			
		default:
			setBackgroundResource(R.drawable.big_red_circle);
			break;
		}
		
	}
	
}
