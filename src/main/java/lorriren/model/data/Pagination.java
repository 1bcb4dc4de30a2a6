/*
 * Paging data: a total, prev and next strings, and a hasMore flag.
 */
package lorriren.model.data;

public class Pagination {
    public int total;
    public String prev;
    public String next;
    public boolean hasMore;
}
