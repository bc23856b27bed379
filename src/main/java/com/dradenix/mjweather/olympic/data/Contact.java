/*
 * Plain mutable record pairing a numeric id with a name and a phone number string.
 */
package com.dradenix.mjweather.olympic.data;

public class Contact {
    public int id;
    public String name;
    public String phoneNumber;
}
