/*
 * Pipeline model with optional prettify, beautify, sticker and filter parts. Static helpers
 * summarize a list of pipelines as a name string, a sticker flag or a sorted id string.
 */
package lorriren.model.api.response;

import android.text.TextUtils;

import com.ss.android.common.util.CommonHelpers;

import lorriren.model.data.Beautify;
import lorriren.model.data.Filter;
import lorriren.model.data.Prettify;
import lorriren.model.data.Sticker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NPipeLine {
    public Prettify prettify;
    public Beautify beautify;
    public List<Sticker> sticker;
    public Filter filter;

    /**
     * Collects which of beautify, prettify and sticker appear in any pipeline. Filter is ignored,
     * and a non-null but empty sticker list still counts. pipelines must be non-null.
     */
    public static String pipelinesToString(List<NPipeLine> pipelines) {
        Set<String> set = new HashSet<>();
        for (NPipeLine pipeline : pipelines) {
            if (pipeline.beautify != null) {
                set.add("beautify");
            }
            if (pipeline.prettify != null) {
                set.add("prettify");
            }
            if (pipeline.sticker != null) {
                set.add("sticker");
            }
        }

        // HashSet order is unspecified, so the output may be "beautify,sticker" or
        // "sticker,beautify"; no matches gives "".
        StringBuilder builder = new StringBuilder();
        for (String str : set) {
            builder.append(str).append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }
        return builder.toString();
    }

    public static boolean containsSticker(List<NPipeLine> pipelines) {
        // Here a pipeline counts only when CommonHelpers.isEmpty says its sticker list is not
        // empty, and the first such pipeline returns true.
        if (CommonHelpers.isEmpty(pipelines)) {
            return false;
        }
        for (NPipeLine pipeline : pipelines) {
            if (CommonHelpers.isEmpty(pipeline.sticker)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static String getDistinctStickerIds(List<NPipeLine> pipelines) {
        // TreeSet sorts and drops duplicates, so ids 7, 3, 7 join to "3,7".
        TreeSet<Long> set = new TreeSet<>();
        if (!CommonHelpers.isEmpty(pipelines)) {
            for (NPipeLine p : pipelines) {
                if (!CommonHelpers.isEmpty(p.sticker)) {
                    for (Sticker s : p.sticker) {
                        set.add(s.id);
                    }
                }
            }
        }
        return TextUtils.join(",", set);
    }
}
