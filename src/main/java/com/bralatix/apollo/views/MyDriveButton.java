/*
 * A Button subclass whose two constructors pass straight to the platform ones, adding no
 * behaviour.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyDriveButton extends Button
{

	public MyDriveButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyDriveButton(Context context)
	{
		super(context);
	}
}
