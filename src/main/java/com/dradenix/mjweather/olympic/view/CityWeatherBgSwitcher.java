package com.dradenix.mjweather.olympic.view;

/**
 * Shows the weather background of the city at an index; isNeedCheckUpdate: also update the city
 * when its weather is older than the update interval, isCheckByscroll: the user moved to it.
 * WorkspaceProxy passes calls to it.
 */
public interface CityWeatherBgSwitcher
{
    void changeCityBg(int cityIndex, boolean isNeedCheckUpdate, boolean isCheckByscroll);
}
