/*
 * A TextView subclass with no added behaviour, extended by ScoreRangeTextView; both constructors
 * just delegate to TextView's.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyDriveTextView extends TextView
{

	public MyDriveTextView(Context context, AttributeSet attrs)
	{		
		super(context, attrs);
	}

	public MyDriveTextView(Context context)
	{	
		super(context);
	}

}
