/*
 * Mutable event that carries a single download id and has no behavior.
 */
package com.ss.android.newmedia.widget;

/**
 * Posted on the event bus when a page starts a download: the id the download manager gave it.
 */
public class DownloadEvent {
    public long downloadId;
}
