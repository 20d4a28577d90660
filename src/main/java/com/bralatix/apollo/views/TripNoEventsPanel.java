/*
 * A RelativeLayout panel that finds one image view among its children when initialise is called
 * and hands it out through getImage.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralatix.apollo.R;

/**
 * Layout to display when a trip has no exciting events to display
 */

public class TripNoEventsPanel extends RelativeLayout 
{
	private ImageView image;

	public TripNoEventsPanel(Context context) 
	{
		super(context);
	}

	public TripNoEventsPanel(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Call once the children exist; until then, or if no child has that id, image stays null.
	 */
	public void initialise()
	{
		image = (ImageView)findViewById(R.id.imageView_noEventsImageTrophy);
	}

	public ImageView getImage() {
		return image;
	}

}
