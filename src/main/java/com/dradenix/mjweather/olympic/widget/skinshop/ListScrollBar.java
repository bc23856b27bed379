/*
 * Forwards a scrollbar-fading switch to a ListView; a null Boolean fails on unboxing.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.widget.ListView;

class ListScrollBar {
	
	public void setScrollbarFadingEnabled(ListView lv,Boolean b) {
		lv.setScrollbarFadingEnabled(b);
	}

}
