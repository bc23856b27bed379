/*
 * Callback receiving a WheelView's old and new values when it changes.
 */
package com.dradenix.mjweather.olympic.daysmatter;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
