/*
 * Gives the current date as a string and defines serializable holder classes for a versioned list
 * of entries, where each entry can hold child entries through itemList, along with a set of string
 * constants. No state is shared here, and the holders expose only plain public fields.
 */
package com.dradenix.mjweather.olympic.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LifeUtil {
    
    /**
     * A new SimpleDateFormat is built on every call because that class is not safe to share across
     * threads. It uses the default time zone and zero-pads the month and day.
     */
    public static String getCurrentDate(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date());
    }
    
    /**
     * Two of these constants end in "://". REPLACE_CITY_ID is the literal text "${CityID}", braces
     * included.
     */
    public static class L {
        public static final String TAG_ITEM = "item";
        public static final String TAG_CATE = "cate";
        public static final String TAG_MOJI = "moji://";
        public static final String TAG_HTTP = "http://";
        public static final String TAG_URL = "url";
        public static final String TAG_ICON = "icon";
        public static final String TAG_CL = "cl";
        public static final String TAG_SHOW = "show";
        public static final String TAG_FOLDER = "folder";
        public static final String TAG_FAVORITES = "favorites";
        public static final String TAG_DIGEST = "digest";
        public static final String TAG_ENTRY = "entry";
        public static final String TAG_ID = "id";
        public static final String TAG_NAME = "name";
        public static final String TAG_VER = "ver";
        public static final String TAG_OL ="ol";
        public static final String TAG_NEW = "new";
        public static final String FLING_TAG_LEFT = "left";
        public static final String FLING_TAG_RIGHT = "right";
        
        public static final String REPLACE_CITY_ID="${CityID}";
    }
    
    public static class WeatherLifeInfo implements Serializable{
        /**
         * A fixed version id keeps stored instances readable after the class changes.
         */
        private static final long serialVersionUID = 1L;
        public String version;
        public List<LifeInfo> lifeList;
    }
    
    public static class LifeInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public String id;
        /**
         * show starts true and news starts false. The other fields start null or false.
         */
        public boolean show = true;
        public boolean news = false;
        public String icon;
        public String category;
        public String name;
        public String url;
        public String entry;
        public String digest;
        public String type;
        public boolean attention;
        public String favorites;
        public boolean cancelable;
        /**
         * Children have the same type, so entries can form a tree. The list is null until it is
         * assigned.
         */
        public List<LifeInfo> itemList;
    }

}
