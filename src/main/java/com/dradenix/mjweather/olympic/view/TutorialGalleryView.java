/*
 * A Gallery that turns each fling into a single one-item step by sending a D-pad key press,
 * instead of a momentum scroll.
 */
package com.dradenix.mjweather.olympic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TutorialGalleryView extends Gallery {

	public TutorialGalleryView(Context context) {
		this(context, null);
	}

	public TutorialGalleryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TutorialGalleryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2,
			float velocityX, float velocityY) {
		
		// Move a single item per fling, in the direction of the swipe
		if(motionEvent1!=null){
				// A rightward swipe, where the end X is greater than the start X, sends DPAD_LEFT
				// to move to the previous item; a zero or leftward move sends DPAD_RIGHT.
				if(motionEvent2.getX()-motionEvent1.getX()>0){
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
				}else{
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
				}
		}
		// super.onFling is never called, so the gallery's own fling scroll does not run.
		return false;
	}
}
