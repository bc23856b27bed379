/*
 * Declares one callback that receives the city position and two flags, passed to it by
 * WorkspaceProxy.
 */
package com.dradenix.mjweather.olympic.view;

/**
 * Shows the weather background of the city at an index; checkUpdate: also update the city
 * when its weather is older than the update interval, byUser: the user moved to it.
 * WorkspaceProxy passes calls to it.
 */
public interface CityWeatherBgSwitcher
{
    void changeCityBg(int cityIndex, boolean checkUpdate, boolean byUser);
}
