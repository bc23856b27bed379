/*
 * One static map from slot to app list, shared by every recommendation screen in the process.
 */
package com.dradenix.mjweather.olympic.recommend;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app lists loaded in this process, by slot: an ad place (1-4) or a category id.
 */
public class RC
{
    public static HashMap<Integer, ArrayList<SoftWare>> categorysMap = new HashMap<Integer, ArrayList<SoftWare>>();
}
