/*
 * Empty final class with no members; creating one has no effect.
 */
package com.ss.android.article.base.utils.searchtext;

public final class SearchHintPlaceholder {

}
