package com.ss.android.article.base.feature.search;

/**
 * The screen hosting a search box: leaves the search, logging the stay.
 */
public interface SearchHost {
	
	void exitWithStats();

}
