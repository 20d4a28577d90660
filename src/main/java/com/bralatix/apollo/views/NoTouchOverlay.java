/*
 * A FrameLayout that consumes every touch reaching its own onTouchEvent, so those touches do not
 * fall through to views behind it.
 */
package com.bralatix.apollo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class NoTouchOverlay extends FrameLayout
{
    public NoTouchOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public NoTouchOverlay(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consuming all touch events.
        return true;
    }
}
