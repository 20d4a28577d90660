/*
 * An EditText subclass adding no behaviour; both constructors, including the XML-inflation one,
 * just call the superclass.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyDriveEditText extends EditText
{

	public MyDriveEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyDriveEditText(Context context)
	{
		super(context);
	}
}
