/*
 * Declares three enum constants, UPLOADING, PAUSE and DONE, that carry no fields or behaviour of
 * their own.
 */
package com.ss.android.bling.beans.push;

enum NotifySpirit$NotificationBackup$State {

    UPLOADING, PAUSE, DONE,
}
