/*
 * Skin list screen that passes the fixed value "2" to its base.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

public class HottestSkinListActivity extends SkinListBaseActivity {
	public HottestSkinListActivity() {
		super("2");
	}
}
