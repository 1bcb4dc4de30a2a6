/*
 * An empty abstract base type with no members or behaviour of its own.
 */
package com.ss.android.eyeu.thread;

public abstract class TaskBase {
}
