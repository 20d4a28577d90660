package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout for using with trip events (acceleration/braking etc).
 */

public class TripEventLayout extends RelativeLayout
{

	/**
	 * Adds nothing to RelativeLayout; both constructors only forward to it.
	 */
	public TripEventLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TripEventLayout(Context context)
	{
		super(context);
	}
}
