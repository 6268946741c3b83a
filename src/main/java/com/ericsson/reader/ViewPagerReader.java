/*
 * A ViewPager whose touch handling is switched by one static flag shared by all instances. When
 * enabled is true, both touch handlers return false, so the pager ignores drags. When it is false,
 * the pager behaves as usual, except that an IllegalArgumentException while intercepting is logged
 * and the touch is not intercepted.
 */
package com.ericsson.reader;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ericsson.debug.Debug;

public class ViewPagerReader extends ViewPager {
    public static boolean enabled=false;
    
    public ViewPagerReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each new instance resets the shared flag to false, which restores normal touch handling
        // for every instance.
        enabled=false;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.enabled) {
            try{
                Debug.log("ViewPagerReader: onInterceptTouchEvent", "return! getX: "+ event.getX() +"; getY: " + event.getY());
                return  super.onInterceptTouchEvent(event);
            }catch(IllegalArgumentException e){
                Debug.log("ViewPagerReader: onInterceptTouchEvent", "e: "+e.getMessage());
            }
        }
        return false;

    }
    
    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
