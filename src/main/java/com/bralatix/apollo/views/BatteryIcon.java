package com.bralatix.apollo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralatix.apollo.R;

/**
 * View is an icon that represents the current battery level, designed to be displayed within the section of the app that displays critical information
 * such as battery level, signal strength etc.
 */

public class BatteryIcon extends ImageView
{
	/**
	 * Percent to display. 0-100
	 */
	private int percent;

	/**
	 * Paint object that manipulates canvas drawing
	 */
	private Paint paint;

	/**
	 * Amount of padding from the left
	 */
	private float left;

	/**
	 * Amount of padding from the top
	 */
	private float top;

	/**
	 * Right hand drawn line
	 */
	private float right;

	/**
	 * Bottom drawn line
	 */
	private float bottom;
	
	public BatteryIcon(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public BatteryIcon(Context context) 
	{
		super(context);
	}

	/**
	 * Called to intialise this view
	 */
	public void initialise()
	{
		// onDraw uses this paint, so initialise() has to run before the view first draws.
		this.paint = new Paint();
	}
	
	/**
	 * Set the current battery percent to display, 0-100
	 * @param percent int, battery percent to display
	 */
	public void setBatteryPercentToDisplay(final int percent)
	{
		this.percent = percent;
	}
	
	/**
	 * Get the battery percent to display
	 * @return int, battery percent
	 */
	public int getBatteryPercent()
	{
		return percent;
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		paint.setColor(getContext().getResources().getColor(getBackgroundColorForDisplayPercent(percent)));

		left =  0 + canvas.getWidth() * 0.14f + getPaddingLeft();  //0 is relative to the other image
		top = 0;		
		// The bar width is what remains after the left offset, right padding and a 20% right
		// margin. For example, width 100 with no padding gives left 14 and width 66, so 50% ends
		// at 47.
		final float drawableWidth = (canvas.getWidth() - left - getPaddingRight()) - (canvas.getWidth() * 0.2f);
		right = left + (percent * drawableWidth * 0.01f);
		bottom = canvas.getHeight();
		canvas.drawRect(left, top, right, bottom, paint);

		// Drawn after the bar so the image lies over it.
		super.onDraw(canvas);
	}
	
	private int getBackgroundColorForDisplayPercent(final float percent)
	{
		// Up to 20 is red, above 20 up to 40 is amber, and anything higher is green.
		int result = R.color.green;
		
		if (percent <= 20)
		{
			result = R.color.red;
		}
		else if (percent <= 40)
		{
			result = R.color.amber;
		}
		
		return result;
	}

}
