/*
 * Filter model whose identity is only its style string.
 */
package lorriren.model.data;

public class Filter {
    public String style;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclasses compare equal, and two null styles count as equal; hashCode
        // uses 0 for a null style to match.
        if (!(o instanceof Filter)) return false;

        Filter filter = (Filter) o;

        if (style != null ? !style.equals(filter.style) : filter.style != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return style != null ? style.hashCode() : 0;
    }
}
