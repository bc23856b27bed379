/*
 * Skin list screen that passes the fixed value "1" to its base.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

public class NewestSkinListActivity extends SkinListBaseActivity {
	public NewestSkinListActivity() {
		super("1");
	}
}
