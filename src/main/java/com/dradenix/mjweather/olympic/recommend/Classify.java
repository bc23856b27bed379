/*
 * Holds one app category read by AppListParser; text fields start empty rather than null.
 */
package com.dradenix.mjweather.olympic.recommend;

/**
 * One app category, from a <category id name url> element.
 */
public class Classify
{
    public int id;
    public String classifyName = "";
    /** The category's icon; "" when it has none. */
    public String iconUrl = "";
}
