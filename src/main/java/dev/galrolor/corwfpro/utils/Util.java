/*
 * Logs a Firebase Analytics event with the given name, passing the value string under the
 * parameter key "value".
 */
package dev.galrolor.corwfpro.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Util {

    public static void getAnalytic(FirebaseAnalytics firebaseAnalytics, String event, String value){
        Bundle params = new Bundle();
        params.putString("value", value);
        firebaseAnalytics.logEvent(event,params);
    }
}
