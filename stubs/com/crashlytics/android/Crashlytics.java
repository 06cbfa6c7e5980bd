/*
 * Stand-in for Crashlytics (not served): a crash-report kit for Fabric that sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
