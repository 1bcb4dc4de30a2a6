/*
 * A single-method test on a possibly null value, reporting whether it matches.
 */
package solid.util;

import android.support.annotation.Nullable;

public interface Predicate<T> {
    boolean apply(@Nullable T input);

    @Override
    boolean equals(@Nullable Object object);
}
