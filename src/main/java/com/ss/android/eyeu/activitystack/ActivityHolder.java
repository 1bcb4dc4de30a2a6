/*
 * An empty public class that declares no fields or methods.
 */
package com.ss.android.eyeu.activitystack;

public class ActivityHolder {
}
