/*
 * Stand-in for Google Analytics' Tracker: each hit is written to the log with the current screen
 * name, and nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mstrPantalla;

    public void setScreenName(String pantalla) {
        mstrPantalla = pantalla;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "screen " + mstrPantalla + ": " + hit);
    }
}
