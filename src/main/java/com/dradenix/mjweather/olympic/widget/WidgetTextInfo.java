/*
 * A plain holder that each builder fills and AbstractWidgetRemoteViews reads: the clock, colon,
 * AM/PM and weather fields place pictures whose org flag is set, and the city fields place the
 * weather texts.
 */
package com.dradenix.mjweather.olympic.widget;

/**
 * Where a widget builder puts the clock, the weather icon and the texts in its draw buffer, for
 * one screen type. Positions are in buffer pixels before the matching scale is applied.
 */
public class WidgetTextInfo
{
    public float timeY = 0;
    public float hourLeftX = 0;
    /** 0: right after the hour's tens digit. */
    public float hourRightX = 0;
    public float minuteLeftX = 0;
    /** 0: right after the minute's tens digit. */
    public float minuteRightX = 0;
    /**
     * Canvas scale for the four digits; it multiplies the X and Y values above as well as the
     * pictures.
     */
    public float timeScaleX = 1;
    public float timeScaleY = 1;

    public float colonFlagX = 0;
    public float colonFlagY = 0;
    /**
     * One scale for both axes, as are amPmScale and weatherScale.
     */
    public float colonFlagScale = 1;

    public float amPmX = 0;
    public float amPmY = 0;
    public float amPmScale = 1;

    public float weatherIconX = 0;
    public float weatherIconY = 0;
    public float weatherScale = 1;

    public float cityNameX = 0;
    public float cityNameY = 0;
    /**
     * A size of 0 leaves the text undrawn, since drawText skips sizes that are not above 0; every
     * size field below follows the same rule.
     */
    public float cityNameSize = 0;
    public float cityDescX = 0;
    public float cityDescY = 0;
    public float cityDescSize = 0;
    public float olympicX = 0;
    public float olympicY = 0;
    public float olympicSize = 0;
    public float cityDateX = 0;
    public float cityDateY = 0;
    public float cityDateSize = 0;
    public float cityNLX = 0;
    public float cityNLY = 0;
    public float cityNLSize = 0;
    public float cityTemprX = 0;
    public float cityTemprY = 0;
    public float cityTemprSize = 0;
}
