/*
 * What an ActionSession asks a list on resume and pause: whether it shows, its shown rows and
 * which rows may record.
 */
package com.ss.android.action.impression;

import java.util.List;

/**
 * A list whose items' impressions a session records: which items it shows and whether it shows.
 */
public interface ImpressionTarget {

    boolean isImpressionable(int position, ActionBaseFragment item);

    boolean isVisible();

    List<ActionBaseFragment> getImpressions();
}
