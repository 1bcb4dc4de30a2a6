/*
 * Public mutable fields with no logic; extra is an untyped Object, so readers must cast it to
 * whatever the panel stored.
 */
package com.ss.android.article.share.entity;

/**
 * One entry as a share panel shows it: the target's item id, icon and label, its selected state,
 * and a remote icon or the shared content it carries.
 */
public class ShareItem {
    public int type;
    public int iconId;
    public int textId;
    public String text;
    public String title;
    public boolean selected;
    public String iconUrl;
    public Object extra;
}
