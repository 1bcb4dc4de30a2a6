/*
 * Empty base class with no fields or methods, extended by ModeFirst and ModeSecond.
 */
package com.ss.baselibrary.retrofitMode.mode.base;

public class ModeBase {
}
