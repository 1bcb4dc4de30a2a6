/*
 * Holds a shared, reassignable float scale factor and a fixed list of twenty-one category keys,
 * from "recommend" to "dream".
 */
package com.ss.android.eyeu.common;

public final class CommonConstants {

    public static float scale = 1.1315789F;

    public static final String[] categories =
            {"recommend", "hot", "new", "cute", "funny", "comic", "star", "national", "technology", "hip hop", "classical",
                    "terror", "cartoon", "summer", "winter", "interest", "painting", "zoology", "popular", "children", "dream"};
}
