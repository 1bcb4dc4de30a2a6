package com.ss.android.article.base.feature.model;

public final class CategoryItem {
    public String nameText;
    public String keyText;
    public int weight;
    public int priority;
    public String uniqueKey;
    public String packageName;
    public String iconUrl;
    public String coverImageUrl;
    public String deeplink;

    public boolean isPinned = false;
    public boolean isHidden = false;

    public boolean isDismissed = false;

    public CategoryItem(String nameText, String keyText, int weight, String uniqueKey,
            String packageName, String iconUrl, String coverImageUrl, String deeplink) {
        this.nameText = nameText;
        this.keyText = keyText;
        this.weight = weight;
        this.uniqueKey = uniqueKey;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.coverImageUrl = coverImageUrl;
        this.deeplink = deeplink;
    }

    public CategoryItem(String uniqueKey, String packageName) {
        this(uniqueKey, packageName, "");
    }

    public CategoryItem(String uniqueKey, String packageName, String keyText) {
        // The short forms leave nameText empty, set weight 4 and leave the URLs and deeplink null.
        // The two-argument form also leaves keyText empty.
        this("", keyText, 4, uniqueKey, packageName, null, null, null);
    }

    /**
     * Equality uses only uniqueKey; the pinned, hidden and dismissed flags are ignored. The other
     * item's uniqueKey must be non-null, or this throws.
     */
    @Override
    public final boolean equals(Object o) {
        return !(o instanceof CategoryItem) ? false : ((CategoryItem) o).uniqueKey.equals(
                this.uniqueKey);
    }
}
