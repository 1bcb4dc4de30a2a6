package com.ss.android.article.base.feature.model;

public final class CategoryItem {
    public String categoryId;
    public String concernId;
    public int type;
    public int priority;
    public String category;
    public String name;
    public String description;
    public String iconUrl;
    public String webUrl;
    public int flags;
    public boolean tipNew;
    public boolean defaultAdd;

    public boolean isPinned = false;
    public boolean isHidden = false;

    public boolean isDismissed = false;

    public CategoryItem(String categoryId, String concernId, int type, String category,
            String name, String description, String iconUrl, String webUrl) {
        this.categoryId = categoryId;
        this.concernId = concernId;
        this.type = type;
        this.category = category;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.webUrl = webUrl;
    }

    public CategoryItem(String category, String name) {
        this(category, name, "");
    }

    public CategoryItem(String category, String name, String concernId) {
        // The short forms leave categoryId empty, set type 4 and leave the URLs and description null.
        // The two-argument form also leaves concernId empty.
        this("", concernId, 4, category, name, null, null, null);
    }

    /**
     * Equality uses only category; the pinned, hidden and dismissed flags are ignored. The other
     * item's category must be non-null, or this throws.
     */
    @Override
    public final boolean equals(Object o) {
        return !(o instanceof CategoryItem) ? false : ((CategoryItem) o).category.equals(
                this.category);
    }

    // The tab strip shows its dot for an updated category too
    public boolean showUpdateTip;
}
