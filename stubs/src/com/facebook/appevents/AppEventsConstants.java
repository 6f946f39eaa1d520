// Stand-in for the Facebook SDK's AppEventsConstants, which no registry here serves
// in a form that fits this app: only the constant the app uses.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_DESCRIPTION = "fb_description";
}
