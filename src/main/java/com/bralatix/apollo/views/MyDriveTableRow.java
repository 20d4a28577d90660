/*
 * A TableRow subclass adding no behaviour of its own; both constructors simply delegate to the
 * superclass ones.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

public class MyDriveTableRow extends TableRow
{

	public MyDriveTableRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyDriveTableRow(Context context)
	{
		super(context);
	}
}
