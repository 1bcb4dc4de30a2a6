package com.ss.android.article.base.feature.search;

/**
 * Single no-argument callback; implementers receive no query text through it.
 */
public interface SearchHost {
	
	void onSearch();

}
