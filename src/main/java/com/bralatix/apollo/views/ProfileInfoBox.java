package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralatix.apollo.R;

/**
 * View is an info box that displays text about the profile information 
 */

public class ProfileInfoBox extends RelativeLayout
{
	/**
	 * MyDriveTextView view that displays the text
	 */
	private MyDriveTextView textView;

	public ProfileInfoBox(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ProfileInfoBox(Context context) 
	{
		super(context);
	}

	/**
	 * Called to initialise this view
	 */
	public void initialise()
	{
		// Must run after the layout holding this id is inflated. setText dereferences textView,
		// which stays null until then.
		textView = (MyDriveTextView)findViewById(R.id.driveSaveTextView_yourDetailsText);		
	}

	/**
	 * Set the text to display
	 * @param string CharSequence, info text to display
	 */
	public void setText(final CharSequence string)
	{
		textView.setText(string);
	}

}
