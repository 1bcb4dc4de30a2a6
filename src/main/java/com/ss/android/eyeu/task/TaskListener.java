package com.ss.android.eyeu.task;

/**
 * Listener of a task's progress; the upload tasks make one when they have a callback.
 */
public class TaskListener {
}
