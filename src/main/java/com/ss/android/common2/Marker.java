/*
 * An empty final class with no members, declared only as a type.
 */
package com.ss.android.common2;

public final class Marker {
}
