/*
 * Serializable holder for next-answer paging data, filled by handing the object's JSON text to
 * JsonDelegate; extract returns null for a null object.
 */
package com.ss.android.article.base.feature.detail.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.bytedance.article.delegate.JsonDelegate;

public class WendaNextPage implements Serializable
{
    public String all_answer_text;
    public boolean has_next;
    public String next_ansid;
    public String next_answer_schema;
    public String next_answer_text;
    public boolean show_toast;

    public static WendaNextPage extract(JSONObject object)
    {
        if (object == null)
            return null;
        return JsonDelegate.getInstance().fromJson(object.toString(), WendaNextPage.class);
    }
}
