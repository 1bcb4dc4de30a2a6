/*
 * Empty subclass of ModeBase that adds nothing beyond its parent.
 */
package com.ss.baselibrary.retrofitMode.mode.base;

public class ModeSecond extends ModeBase {
}
