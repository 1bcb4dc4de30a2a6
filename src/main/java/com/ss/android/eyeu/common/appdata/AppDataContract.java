/*
 * Empty marker type under which MediaAppData registers itself.
 */
package com.ss.android.eyeu.common.appdata;

public interface AppDataContract {
}
