/*
 * A ScrollView that takes over a touch stream only when the gesture is mostly vertical, leaving
 * horizontal drags to its child views. A GestureDetector with the nested listener makes that
 * decision on each intercepted event.
 */
package com.dravetro.hubble.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView koji presrece dodir samo kod vertikalnog skrolovanja.
 * */
public class CustomScrollView extends ScrollView {

    private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());
    View.OnTouchListener gestureListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = super.onInterceptTouchEvent(ev);
        // This intercepts only if the detector saw a scroll whose vertical distance exceeds the
        // horizontal one. For example, distanceX 10 and distanceY 3 return false, so the child
        // keeps the event.
        return (gestureDetector.onTouchEvent(ev)) ? res : false;

    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (Math.abs(distanceY) > Math.abs(distanceX))
                    return true;
            } catch (Exception e) {

            }
            return false;
        }
    }
}
