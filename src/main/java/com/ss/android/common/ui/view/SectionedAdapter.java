/*
 * Flattens sections into one list in which every section takes a header row followed by its item
 * rows. Subclasses add sections by calling addSection from buildSections and supply views through
 * getItemView, createSectionView and bindSectionView. refreshSections rebuilds the layout lazily,
 * on first use and again after each notifyDataSetChanged, and most position queries call it first.
 * Row walking uses the section item counts while getCount uses getDataCount, so the two must
 * agree. The adapter also drives a pinned header, binding the current section's value into one
 * shared header view.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * {@link SectionedAdapter} consists of a pseudo-section header followed by a
 * variable-sized section followed by another section header, etc.
 * 
 */
public abstract class SectionedAdapter<T> extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Number of sections in use; sections may hold more Section objects than this, left over from
     * an earlier build and reused by addSection.
     */
    private int sectionCount = 0;
    private ArrayList<Section<T>> sections = new ArrayList<Section<T>>();
    // 脏标记
    private boolean dirty = false;
    /**
     * Section count plus getDataCount(); sections of 2 and 3 items with getDataCount() returning 5
     * give 7 rows.
     */
    private int totalCount = 0;
    public final Context context;
    private View headerView;

    /**
     * The constructor.
     * 
     * @param context
     *            The context.
     */
    public SectionedAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds a section to the {@link SectionedAdapter} object.
     * 
     * @param count
     *            The total count of the section.
     * @param value
     *            T
     */
    public final void addSection(int count, T value) {
        // Zero-item sections are rejected, so every section has at least one item row after its
        // header.
        if (count <= 0)
            throw new IllegalArgumentException("section count must be positive: " + count);
        Section<T> section;
        // Reuses a Section object left from a previous build instead of allocating a new one on
        // each refresh.
        if (sections.size() > sectionCount)
            section = sections.get(sectionCount);
        else {
            section = new Section<T>();
            sections.add(section);
        }
        section.itemCount = count;
        section.value = value;
        // increment section count
        sectionCount++;
    }

    /**
     * 子类在这个方法内需要调用addSection
     */
    // 在这个方法里面会操作sections的个数
    public void buildSections() {
    }

    // 此方法返回被加入的数据的个数
    public abstract int getDataCount();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public abstract View createSectionView(Context context, ViewGroup parent);

    public abstract void bindSectionView(View view, T value);

    public int getSectionViewTypeCount() {
        return 1;
    }

    @Override
    public final int getViewTypeCount() {
        // Headers use view type 0 and items type 1 in getItemViewType, so with the default single
        // section type the count is 2.
        return getSectionViewTypeCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        refreshSections();

        int position_ = position;
        int sectionCount = this.sectionCount;

        if (sectionCount <= 0) {
            return 1;
        }

        int idx = 0;
        int offset = 0;
        // Each section spans offset through offset + itemCount inclusive. With counts 2 and 3,
        // position 3 is the second header (type 0) and position 5 is an item (type 1); a position
        // past all sections gives -1.
        for (int section = 0; section < sectionCount; section++) {
            int count = sections.get(section).itemCount;
            idx = offset + count + 1;
            if (position_ >= offset && position_ < idx) {
                position_ -= offset;
                if (position_ == 0) {
                    return 0;
                } else {
                    int viewType = 1;
                    return viewType;
                }
            }
            offset = idx;
        }

        return -1;
    }

    @Override
    public final View getPinnedHeaderView(ViewGroup parent) {
        // One header view is created lazily and shared by the whole list; configurePinnedHeader
        // rebinds it to whichever section is on top.
        if (headerView == null) {
            headerView = createSectionView(context, parent);
            headerView.setFocusable(false);
            headerView.setEnabled(false);
        }
        return headerView;
    }

    @Override
    public final void configurePinnedHeader(PinnedHeaderListView view) {
        refreshSections();
        if (this.getCount() == 0) {
            view.hidePinnedHeader();
            return;
        }
        int firstPositionVisiblePosition = view.getFirstVisiblePosition();

        // Converts the list position to an adapter position by removing the list's own header
        // views.
        int sectionPosition = firstPositionVisiblePosition - view.getHeaderViewsCount();
        refreshSections();
        int position = sectionPosition;
        int sectionStartPosition = 0;
        int sectionIndex = -1;
        for (int i = 0; i < sectionCount; i++) {
            int count = sections.get(i).itemCount;
            int endSectionPosition = sectionStartPosition + count + 1;
            if (position < sectionStartPosition || position >= endSectionPosition) {
                sectionStartPosition = endSectionPosition;
                continue;
            } else {
                sectionIndex = i;
                break;
            }
        }

        // The first visible row belongs to no section, for example when it is a list header view,
        // so nothing is pinned.
        if (sectionIndex == -1) {
            view.hidePinnedHeader();
            return;
        }

        int section = sectionIndex;
        int next = section + 1;

        bindSectionView(headerView, sections.get(section).value);

        view.ensurePinnedHeaderLayout();
        view.headers[0].visible = true;
        view.headers[0].y = 0;
        view.headers[0].state = 0;
        view.headers[0].animating = false;

        int nextSectionPosition = getPositionForSection(next);
        // True when the first visible row is the last item of its section, that is, the row just
        // above the next header.
        boolean isLastViewInSection = sectionPosition == (nextSectionPosition - 1);
        view.ensurePinnedHeaderLayout();
        // The offset is zero, so this is the list's first child, the row that the pinned header
        // overlaps.
        View firstView = view.getChildAt(firstPositionVisiblePosition - view.getFirstVisiblePosition());
        if (firstView == null) {
            return;
        }

        view.headers[0].visible = true;
        view.headers[0].state = 2;
        view.headers[0].alpha = 255;
        view.headers[0].animating = false;
        int top = view.getTotalTopPinnedHeaderHeight();
        view.headers[0].y = top;
        int bottomEdge = firstView.getBottom() - top;
        // As the next header pushes in, the pinned one slides up and fades: height 40, top 0 and a
        // row bottom of 30 give delta -10, y -10 and alpha 255*30/40 = 191.
        if (isLastViewInSection && bottomEdge < view.headers[0].height) {
            int delta = bottomEdge - view.headers[0].height;
            view.headers[0].alpha = 255 * (view.headers[0].height + delta) / view.headers[0].height;
            view.headers[0].y = top + delta;
        }
    }

    /**
     * Returns the adapter position of a section's header; with counts 2 and 3, section 1 starts at
     * 3. Negative sections map to 0 and sections past the end map to getCount().
     */
    private int getPositionForSection(int section) {
        refreshSections();
        if (section < 0) {
            return 0;
        } else if (section >= sectionCount) {
            return getCount();
        } else {
            int position = 0;
            for (int i = 0; i < sectionCount; i++) {
                if (i == section) {
                    break;
                }
                int count = sections.get(i).itemCount;
                position += count + 1;
            }
            return position;
        }
    }

    @Override
    public final int getCount() {
        refreshSections();
        return totalCount;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        int section = 0;
        refreshSections();

        int itemCount = this.getCount();

        // Header rows and positions outside the list are disabled; for an item row, section ends
        // up as its index among all items, which is at least 0.
        if (position < 0 || position >= itemCount) {
            section = -1;
        } else {
            int offset = 0;
            int idx = 0;

            boolean foundSection = false;
            for (section = 0; section < sectionCount; section++) {
                int count = sections.get(section).itemCount;
                idx = offset + count + 1;
                if (position >= offset && position < idx) {
                    foundSection = true;
                    break;
                }
                offset = idx;
            }

            if (!foundSection) {
                section = -1;
            } else if (position == offset) {
                section = -1;
            } else {
                section = position - section - 1;
            }
        }

        return section >= 0;
    }

    @Override
    public final Object getItem(int position) {
        refreshSections();

        int section = 0;

        int offset = 0;
        int idx = 0;

        boolean foundSection = false;
        for (section = 0; section < sectionCount; section++) {
            int count = sections.get(section).itemCount;
            idx = offset + count + 1;
            if (position >= offset && position < idx) {
                foundSection = true;
                break;
            }
            offset = idx;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        refreshSections();

        View v = null;

        if (sectionCount > 0) {
            int position_ = position;
            int section = 0;

            int offset = 0;
            int idx = 0;

            boolean foundSection = false;
            for (section = 0; section < sectionCount; section++) {
                int count = sections.get(section).itemCount;
                idx = offset + count + 1;
                if (position_ >= offset && position_ < idx) {
                    foundSection = true;
                    break;
                }
                offset = idx;
            }

            if (!foundSection) {
                // Positions beyond the last section's rows are rejected instead of being passed to
                // getItemView.
                throw new ArrayIndexOutOfBoundsException(position_);
            } else {
                position_ -= offset;
                if (position_ == 0) {
                    // Header rows can reuse convertView because getItemViewType gives headers
                    // their own type, so the list only hands back a header view here.
                    if (convertView == null) {
                        convertView = createSectionView(context, parent);
                    }
                    bindSectionView(convertView, sections.get(section).value);
                    v = convertView;
                } else {
                    // item position counted over all sections, without headers
                    v = getItemView(position - section - 1, convertView, parent);
                }
            }
            if (v == null) {
                throw new NullPointerException("View should not be null, section: " + section
                        + " position: " + position + " itemPos: " + (position - section - 1));
            }

        } else {
            // Without sections the list is a plain item list, and positions pass through
            // unchanged.
            v = getItemView(position, convertView, parent);
        }

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // 状态变化
        dirty = false;
        // Clearing the flag first makes refreshSections rebuild the sections before observers
        // query the adapter again.
        refreshSections();
        super.notifyDataSetChanged();
    }

    /**
     * 对sections的建立
     */
    private void refreshSections() {
        // dirty is true once sections are built for the current data; while it is false, every
        // section is cleared and buildSections refills them from index 0.
        if (dirty == false) {
            /* reset section count so buildSections will rebuild it */
            // 把所有的section的参数清空
            for (Section<T> s : sections) {
                s.itemCount = 0;
                s.value = null;
            }
            sectionCount = 0;
            buildSections();
            totalCount = sectionCount + getDataCount();
            dirty = true;
        }
    }

    static final class Section<T> {
        private Section() {
        }

        public int itemCount = 0;
        public T value = null;
    }
}
