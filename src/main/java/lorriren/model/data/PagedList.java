/*
 * Pairs one page of items with its Pagination. Both references are final, annotated non-null and
 * stored by the constructor without copying.
 */
package lorriren.model.data;

import android.support.annotation.NonNull;

import java.util.List;

public class PagedList<T> {
    @NonNull
    public final List<T> list;
    @NonNull
    public final Pagination pagination;

    public PagedList(@NonNull List<T> list, @NonNull Pagination pagination) {
        this.list = list;
        this.pagination = pagination;
    }
}
