/*
 * Plain mutable record of a numeric id, a username and a share account type string.
 */
package com.dradenix.mjweather.olympic.data;

public class Blog {
    public int id;
    public String username;
    public String shareAccountType;
}
