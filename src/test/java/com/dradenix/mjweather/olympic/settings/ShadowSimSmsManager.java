/*
 * Makes SmsManager's subscription lookup always return 1, so code that sends SMS gets a
 * subscription id under Robolectric.
 */
package com.dradenix.mjweather.olympic.settings;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** SmsManager on a phone with one SIM: Robolectric has no SMS service to ask for the subscription. */
@Implements(SmsManager.class)
public class ShadowSimSmsManager extends ShadowSmsManager
{
    @Implementation
    protected int getSubscriptionId()
    {
        return 1;
    }
}
