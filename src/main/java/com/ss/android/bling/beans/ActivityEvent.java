/*
 * Empty marker object emitted on each activity lifecycle change.
 */
package com.ss.android.bling.beans;

public final class ActivityEvent {
  ActivityEvent() {}
}
