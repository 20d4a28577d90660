/*
 * A TabHost subclass whose code and XML-inflation constructors pass to the superclass, adding
 * nothing else.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MyDriveTabHost extends TabHost
{
	public MyDriveTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyDriveTabHost(Context context)
	{
		super(context);
	}
}
