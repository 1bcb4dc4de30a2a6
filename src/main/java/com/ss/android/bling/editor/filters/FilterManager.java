/*
 * Loads the filter catalogue from the LorrirenFilter.json asset once, into four per-category lists
 * and two ArrayMaps from filter id to its info and to a category code. The single instance is
 * built lazily by getInstance with the application context. If parsing returns null or any
 * category is empty, the constructor only logs, leaving every list and both maps empty, which
 * hasEmptyCategory then reports.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.ss.android.bling.AppInit;

import lorriren.model.util.Jsons;

import solid.util.FileUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    /**
     * Category codes used: none 0, selfie 2, food 3, scenery 4.
     */
    public ArrayMap<String, GPUImageFilterInfo> filtersById = new ArrayMap<>();
    public ArrayMap<String, Integer> categoryById = new ArrayMap<>();

    public List<GPUImageFilterInfo> noneFilters = new ArrayList<>();
    private List<GPUImageFilterInfo> foodFilters = new ArrayList<>();
    private List<GPUImageFilterInfo> sceneryFilters = new ArrayList<>();
    private List<GPUImageFilterInfo> selfieFilters = new ArrayList<>();

    /**
     * volatile so the unlocked read in getInstance sees a fully constructed object.
     */
    private static volatile FilterManager instance;

    private FilterManager(Context context) {
        GPUImageFilterTemplate filterTemplate = Jsons.parse(readAssetText(context, "LorrirenFilter.json"), GPUImageFilterTemplate.class);
        if (filterTemplate == null) {
            Log.e("GPUImageFilterModel", "filter template is null");
        } else if (com.ss.android.common.util.CommonHelpers.isEmpty(filterTemplate.none) || com.ss.android.common.util.CommonHelpers.isEmpty(filterTemplate.food) || com.ss.android.common.util.CommonHelpers.isEmpty(filterTemplate.scenery) || com.ss.android.common.util.CommonHelpers.isEmpty(filterTemplate.selfie)) {
            Log.e("GPUImageFilterModel", "some filter category is null");
        } else {
            noneFilters = filterTemplate.none;
            foodFilters = filterTemplate.food;
            sceneryFilters = filterTemplate.scenery;
            selfieFilters = filterTemplate.selfie;
            // Order matters for duplicate ids: put overwrites, so an id listed in two categories
            // keeps the info and code of the later call, selfie last.
            addFilters(filterTemplate.none, 0);
            addFilters(filterTemplate.food, 3);
            addFilters(filterTemplate.scenery, 4);
            addFilters(filterTemplate.selfie, 2);
        }
    }

    /**
     * The outer check skips the lock once the instance exists; the inner one stops two threads
     * that both saw null from building it twice. AppInit.instance must already be set.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager(AppInit.instance.application.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private void addFilters(List<GPUImageFilterInfo> list, int category) {
        for (int i = 0; i < list.size(); ++i) {
            GPUImageFilterInfo info = list.get(i);
            filtersById.put(info.id, info);
            categoryById.put(info.id, category);
        }
    }

    public final boolean hasEmptyCategory() {
        return com.ss.android.common.util.CommonHelpers.isEmpty(noneFilters) || com.ss.android.common.util.CommonHelpers.isEmpty(foodFilters) || com.ss.android.common.util.CommonHelpers.isEmpty(sceneryFilters) || com.ss.android.common.util.CommonHelpers.isEmpty(selfieFilters);
    }

    /**
     * Appends to dst without clearing it, in JSON order; the other collect methods do the same for
     * their lists.
     */
    public final void collectFoodIds(ArrayList<String> dst) {
        for (int i = 0; i < foodFilters.size(); ++i) {
            dst.add(foodFilters.get(i).id);
        }
    }

    public final void collectSceneryIds(ArrayList<String> dst) {
        for (int i = 0; i < sceneryFilters.size(); ++i) {
            dst.add(sceneryFilters.get(i).id);
        }
    }

    public final void collectSelfieIds(ArrayList<String> dst) {
        for (int i = 0; i < selfieFilters.size(); ++i) {
            dst.add(selfieFilters.get(i).id);
        }
    }

    /**
     * Returns "" instead of throwing when the asset is missing or unreadable, leaving the outcome
     * to Jsons.parse.
     */
    @NonNull
    private static String readAssetText(Context context, String file) {
        String text;
        try {
            text = FileUtils2.readString(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
            text = "";
        }

        return text;
    }
}
