/*
 * A ScrollView subclass with no added behaviour; its constructors, for code and for XML inflation,
 * only call super.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyDriveScrollView extends ScrollView
{

	public MyDriveScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public MyDriveScrollView(Context context)
	{
		super(context);

	}

}
