/*
 * Declares one callback, which takes the position of the city to name.
 */
package com.dradenix.mjweather.olympic.view;

/**
 * Shows the name of the city at an index; WorkspaceProxy passes calls to it.
 */
public interface CityNameView
{
    void setCityName(int index);
}
