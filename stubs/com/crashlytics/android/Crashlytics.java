/*
 * Stand-in for Crashlytics' Crashlytics kit: does nothing and reports no crash.
 */
package com.crashlytics.android;

public class Crashlytics {
}
