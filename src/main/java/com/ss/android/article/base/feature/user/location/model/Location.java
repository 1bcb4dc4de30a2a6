/*
 * Plain holder for one province name and its area names, filled from location.json.
 */
package com.ss.android.article.base.feature.user.location.model;

import java.util.List;

public class Location {

    /**
     * 省份名称
     */
    public String province;

    /**
     * 城市
     */
    public List<String> areas;
}
