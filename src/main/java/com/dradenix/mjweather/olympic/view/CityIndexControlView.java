/*
 * Declares the callback that receives the city count and the current city's position.
 */
package com.dradenix.mjweather.olympic.view;

/**
 * Shows which of the user's cities is on screen (the index dots); WorkspaceProxy passes calls to it.
 */
public interface CityIndexControlView
{
    void setCityIndexControl(int count, int current);
}
