package com.dradenix.mjweather.olympic.util;

/**
 * Drawing and display helpers shared by the screens and the widgets.
 */
public class UiUtil
{
}
