/*
 * Maps filter types to GPUImage filters for the editor. FilterType pairs each constant with a key
 * string and a numeric category. getFilter turns a loose name into a constant, and createFilter
 * turns a constant plus a strength into a configured filter, loading lookup or gradient bitmaps
 * from raw resources through AppHelpers. Strength counts only when positive: lookup filters get 0
 * otherwise, TemperatureFilter falls back to 0.85, and the multi-map and tone-map filters keep
 * their starting strength. The static block builds a colour and name resource map when the class
 * loads.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public final class GPUImageFilterTools {

    /**
     * Declaration order matters, because getFilter walks values() in this order and returns the
     * first match.
     */
    public enum FilterType {
        NONE("filter_none", 0),
        RECOMMEND("filter_recommend", 1),

        DUBAI("filter_dubai", 3),
        LARK("filter_lark", 3),

        CACHAN("filter_cachan", 3),
        NICE("filter_nice", 3),

        OKARA("filter_okara", 4),
        HELSINKI("filter_helsinki", 4),
        HAWAII("filter_hawaii", 4),
        SANTORINI("filter_santorini", 4),
        ORPHALESE("filter_orphalese", 4),
        KYOTO("filter_kyoto", 4),
        HOKKAIDO("filter_hokkaido", 4),
        MELBOURNE("filter_melbourne", 4),
        SAIPAN("filter_saipan", 4),

        VALENCIA("filter_valencia", 4),
        LOMOFI("filter_lomofi", 4),
        INKWELL("filter_inkwell", 4),

        LILY("filter_lily", 2),
        GARDENIA("filter_gardenia", 2),
        HYACINTH("filter_hyacinth", 2),
        LOTUS("filter_lotus", 2),
        CHERRYBLOSSOMS("filter_cherryblossoms", 2),
        JASMINE("filter_jasmine", 2),
        IRIS("filter_iris", 2),
        PANSY("filter_pansy", 2),
        ORCHID("filter_orchid", 2),
        REDBUD("filter_redbud", 2),
        DATURA("filter_datura", 2),

        CUSTOM("filter_custom", 100),
        /**
         * AUTO_BEAUTY has no case in createFilter, so passing it there ends in the
         * IllegalStateException.
         */
        AUTO_BEAUTY("filter_autobeauty", 101),
        ;

        /**
         * Key such as filter_lily; getFilter matches names against its end.
         */
        private String type;
        /**
         * Group number from getCategory: 0 for NONE, 1 for RECOMMEND, 2 for the flower names, 3
         * for DUBAI, LARK, CACHAN and NICE, 4 for OKARA through INKWELL, 100 for CUSTOM and 101
         * for AUTO_BEAUTY.
         */
        private int category;

        FilterType(String type, int category) {
            this.type = type;
            this.category = category;
        }

        public final String getType() {
            return type;
        }

        public final int getCategory() {
            return category;
        }

        /**
         * Lowercases the argument and returns the first constant whose key ends with it, so
         * partial names match: "lotus" or "LOTUS" gives LOTUS, while "a" gives OKARA because
         * filter_okara is the first key in declaration order ending in a. When nothing matches it
         * falls back to RECOMMEND, and a null argument throws NullPointerException from
         * toLowerCase.
         */
        @Deprecated
        public static FilterType getFilter(String f) {
            f = f.toLowerCase();
            for (FilterType filterType : FilterType.values()) {
                if (filterType.type.endsWith(f)) {
                    return filterType;
                }
            }
            return RECOMMEND;
        }

    }

    // Colour and name resources per filter type; the map is built but not kept
    static {
        // The anonymous ArrayMap subclass fills itself in its instance initializer, pairing a
        // colour resource with a string resource through raw Pair. CUSTOM and AUTO_BEAUTY are the
        // only constants with no entry.
        new ArrayMap<FilterType, Pair<Integer, Integer>>() {
            {
                put(FilterType.NONE, new Pair(R.color.filter_none, R.string.editor_type_filterOriginal));
                put(FilterType.RECOMMEND, new Pair(R.color.filter_recommend, R.string.editor_type_filterAutoBeauty));

                put(FilterType.LILY, new Pair(R.color.filter_lily, R.string.editor_type_filterLily));
                put(FilterType.GARDENIA, new Pair(R.color.filter_gardenia, R.string.editor_type_filterGardenia));
                put(FilterType.HYACINTH, new Pair(R.color.filter_hyacinth, R.string.editor_type_filterHyacinth));
                put(FilterType.LOTUS, new Pair(R.color.filter_lotus, R.string.editor_type_filterLotus));
                put(FilterType.CHERRYBLOSSOMS, new Pair(R.color.filter_cherryblossoms, R.string.editor_type_filterCherryBlossoms));
                put(FilterType.JASMINE, new Pair(R.color.filter_jasmine, R.string.editor_type_filterJasmine));
                put(FilterType.IRIS, new Pair(R.color.filter_iris, R.string.editor_type_filterIris));
                put(FilterType.PANSY, new Pair(R.color.filter_pansy, R.string.editor_type_filterPansy));
                put(FilterType.ORCHID, new Pair(R.color.filter_orchid, R.string.editor_type_filterOrchid));
                put(FilterType.REDBUD, new Pair(R.color.filter_redbud, R.string.editor_type_filterRedbud));
                put(FilterType.DATURA, new Pair(R.color.filter_datura, R.string.editor_type_filterDatura));

                put(FilterType.DUBAI, new Pair(R.color.filter_dubai, R.string.filter_dubai));
                put(FilterType.LARK, new Pair(R.color.filter_lark, R.string.editor_type_filterLark));

                put(FilterType.CACHAN, new Pair(R.color.filter_cachan, R.string.filter_cachan));
                put(FilterType.NICE, new Pair(R.color.filter_nice, R.string.editor_type_filterNice));

                put(FilterType.OKARA, new Pair(R.color.filter_okara, R.string.filter_okara));
                put(FilterType.HELSINKI, new Pair(R.color.filter_helsinki, R.string.editor_type_filterHelsinki));
                put(FilterType.HAWAII, new Pair(R.color.filter_hawaii, R.string.editor_type_filterHawaii));
                put(FilterType.SANTORINI, new Pair(R.color.filter_santorini, R.string.editor_type_filterSantorini));
                put(FilterType.ORPHALESE, new Pair(R.color.filter_orphalese, R.string.editor_type_filterorphalese));
                put(FilterType.KYOTO, new Pair(R.color.filter_kyoto, R.string.editor_type_filterKyoto));
                put(FilterType.HOKKAIDO, new Pair(R.color.filter_hokkaido, R.string.editor_type_filterHokkaido));
                put(FilterType.MELBOURNE, new Pair(R.color.filter_melbourne, R.string.editor_type_filterMelbourne));
                put(FilterType.SAIPAN, new Pair(R.color.filter_saipan, R.string.editor_type_filterSaipan));

                put(FilterType.VALENCIA, new Pair(R.color.filter_valencia, R.string.editor_type_filterValencia));
                put(FilterType.LOMOFI, new Pair(R.color.filter_lomofi, R.string.editor_type_filterLomofi));
                put(FilterType.INKWELL, new Pair(R.color.filter_inkwell, R.string.editor_type_filterInkwell));

            }
        };
    }

    /**
     * Builds a new filter object on every call, and only the CUSTOM case reads lookupUrl. Strength
     * rules differ by family: a caller passing 0 or a negative value gets intensity 0 in the
     * GPUImageLookupFilter cases but the filter's own starting strength in the MultiLookupFilter
     * and ToneMapFilter cases. A null type throws NullPointerException at the switch.
     */
    @Deprecated
    public static GPUImageFilter createFilter(final Context context, final FilterType type, final String lookupUrl, float strength) {
        switch (type) {

            // Both get a plain GPUImageFilter, which draws the input unchanged.
            case NONE:
            case RECOMMEND:
                return new GPUImageFilter();
            case LILY: {
                // A non-positive strength becomes 0, so -0.3 and 0 both give intensity 0, while
                // 0.7 passes through as is. No upper bound is applied.
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.lily));
                return f;
            }
            case DUBAI: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.vsco_g2));
                return f;
            }
            case OKARA: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.vsco_c1));
                return f;
            }
            case CACHAN: {
                // A non-positive strength yields temperature 0.85, the same as TemperatureFilter's
                // initial field value, so strength 0 and strength 0.85 produce the same filter.
                TemperatureFilter f = new TemperatureFilter();
                if (strength > 0) {
                    f.setTemperature(strength);
                } else {
                    f.setTemperature(0.85f);
                }
                return f;
            }
            case LARK: {
                // LARK hands MultiLookupFilter one map. Strength is overridden only when positive,
                // so 0 or a negative value keeps whatever strength the filter starts with.
                MultiLookupFilter f = new MultiLookupFilter(AppHelpers.decodeRawBitmap(context, R.raw.lark_map));
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case GARDENIA: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.gardenia));
                return f;
            }
            case LOMOFI: {
                // Two bitmaps go in, the lomo map first and the vignette map second; VALENCIA
                // follows the same pattern with its map and gradient map.
                MultiLookupFilter f = new MultiLookupFilter(
                        AppHelpers.decodeRawBitmap(context, R.raw.lomo_map),
                        AppHelpers.decodeRawBitmap(context, R.raw.vignette_map)
                );
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case VALENCIA: {
                MultiLookupFilter f = new MultiLookupFilter(
                        AppHelpers.decodeRawBitmap(context, R.raw.valencia_map),
                        AppHelpers.decodeRawBitmap(context, R.raw.valencia_gradientmap)
                );
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case INKWELL: {
                // INKWELL uses ToneMapFilter with one tone-map bitmap. As in the multi-map cases,
                // a non-positive strength leaves the starting strength in place.
                ToneMapFilter f = new ToneMapFilter();
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.inkwell_map));
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case HAWAII: {
                // The single map is wrapped in a one-element Bitmap array. HELSINKI, SANTORINI,
                // MELBOURNE, NICE, ORPHALESE, KYOTO, HOKKAIDO and SAIPAN repeat this pattern and
                // differ only in the raw resource.
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.hawaii_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case HELSINKI: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.helsinki_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case SANTORINI: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.santorini_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case MELBOURNE: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.melbourne_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }

            case NICE: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.nice_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case ORPHALESE: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.orphalese_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case KYOTO: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.kyoto_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case HOKKAIDO: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.hokkaido_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }
            case SAIPAN: {
                MultiLookupFilter f = new MultiLookupFilter(new Bitmap[]{AppHelpers.decodeRawBitmap(context, R.raw.saipan_map)});
                if (strength > 0) {
                    f.setStrength(strength);
                }
                return f;
            }

            case HYACINTH: {
                // The remaining flower types follow LILY exactly: strength is raised to at least 0
                // and one lookup bitmap is attached from raw resources.
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.hyacinth));
                return f;
            }
            case LOTUS: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.lotus));
                return f;
            }
            case CHERRYBLOSSOMS: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.cherry_blossoms));
                return f;
            }
            case JASMINE: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.jasmine));
                return f;
            }
            case IRIS: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.iris));
                return f;
            }
            case PANSY: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.pansy));
                return f;
            }
            case ORCHID: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.orchid));
                return f;
            }
            case DATURA: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.datura));
                return f;
            }
            case REDBUD: {
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                f.setBitmap(AppHelpers.decodeRawBitmap(context, R.raw.redbud));
                return f;
            }
            case CUSTOM: {
                // Strength is handled as in the other lookup cases. lookupUrl must be non-null
                // here, since toLowerCase is called on it.
                GPUImageLookupFilter f = new GPUImageLookupFilter(strength > 0 ? strength : 0);
                // The resource name is built but no lookup bitmap is applied
                new StringBuilder("filter_").append(lookupUrl.toLowerCase());
                return f;
            }
            // Among the current constants only AUTO_BEAUTY reaches this branch. A constant added
            // without a case also lands here, at run time rather than compile time.
            default:
                throw new IllegalStateException("No filter for the type: " + type.name());
        }
    }

}
