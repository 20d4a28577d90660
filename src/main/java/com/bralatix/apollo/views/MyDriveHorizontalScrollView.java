/*
 * A horizontal scroll view that reports scroll changes to one listener, can ignore touches, and
 * animates to a target in shrinking steps. animateTo stores the target and runs animateStep, which
 * scrolls a fifth of the remaining distance and re-posts itself on a lazily made Handler every 5
 * ms until the target is near or the view cannot scroll further that way.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.bralatix.apollo.interfaces.Interfaces;

public class MyDriveHorizontalScrollView extends HorizontalScrollView
{

	/**
	 * Null means scroll changes are reported to no one.
	 */
	private Interfaces.ScrollViewListener scrollViewListener = null;
	private boolean respondToTouchEvents = true;

	/**
	 * Each step covers this fraction of the remaining distance; from 0 towards 100 the first step
	 * goes to 20, the next to 36.
	 */
	private static final float stepFraction = 0.2f;
	/**
	 * leftX and leftY are minus a fifth of the remaining distance, so this threshold ends the
	 * animation once both axes are within 2.5 pixels of the target.
	 */
	private static final float closeEnough = 0.5f;
	private int animateToX, animateToY;
	private Handler animHandler;

	/**
	 * One shared instance, so removeCallbacks in animateTo can cancel a step that is still
	 * pending.
	 */
	private final Runnable animateRunnable = new Runnable()
	{
		public void run()
		{
			animateStep();
		}
	};

	public MyDriveHorizontalScrollView(Context context)
	{
		super(context);
	}

	public MyDriveHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Interfaces.ScrollViewListener getScrollViewListener()
	{
		return scrollViewListener;
	}

	public void setScrollViewListener(final Interfaces.ScrollViewListener scrollViewListener)
	{
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(final int x, final int y, final int oldx, final int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);

		if (scrollViewListener != null)
		{
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public void animateTo(final int x, final int y)
	{
		// Stays disabled until the final step reaches the target or the end of the scroll range.
		setEnabled(false);

		// Immediately terminate any existing animation.
		getAnimHandler().removeCallbacks(animateRunnable);

		animateToX = x;
		animateToY = y;
		animateStep();
	}

	private void animateStep()
	{
		final float curX = getScrollX();
		final float curY = getScrollY();
		final float dx = animateToX - curX;
		final float dy = animateToY - curY;
		final float fractionOfRemainingX = dx * stepFraction;
		final float fractionOfRemainingY = dy * stepFraction;
		final float stepX = curX + fractionOfRemainingX;
		final float stepY = curY + fractionOfRemainingY;
		final float leftX = curX - stepX;
		final float leftY = curY - stepY;

		// A target past the scroll range is never reached, so the animation also ends when the
		// view cannot scroll further towards it.
		if ((Math.abs(leftX) <= closeEnough && Math.abs(leftY) <= closeEnough)
				|| !canScrollHorizontally((int) Math.signum(dx)))
		{
			// close enough - just jump to the end position
			smoothScrollTo(animateToX, animateToY);
			setEnabled(true);
		}
		else
		{
			smoothScrollTo(Math.round(stepX), Math.round(stepY));
			// The next step reads the scroll position again, so each step shrinks as the view
			// nears the target.
			getAnimHandler().postDelayed(animateRunnable, 5);
		}
	}

	private Handler getAnimHandler()
	{
		if (animHandler == null)
		{
			// The no-argument constructor binds the Handler to the Looper of the thread making the
			// first animateTo call.
			animHandler = new Handler();
		}

		return animHandler;
	}

	public boolean isRespondToTouchEvents()
	{
		return respondToTouchEvents;
	}

	public void setRespondToTouchEvents(final boolean respondToTouchEvents)
	{
		this.respondToTouchEvents = respondToTouchEvents;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// When false, neither this nor onInterceptTouchEvent handles the touch, so the view does
		// not scroll and its children still receive events.
		if (respondToTouchEvents)
		{
			return super.onTouchEvent(ev);
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (respondToTouchEvents)
		{
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

}
