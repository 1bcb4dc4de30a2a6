/*
 * Shared stateless comparator that orders templates by updatedAt, largest first.
 */
package com.ss.android.bling.bling;

import com.ss.android.bling.api.response.NTemplateResponse;

import java.util.Comparator;

final class TemplateUpdatedAtComparator implements Comparator {
  private static final TemplateUpdatedAtComparator INSTANCE = new TemplateUpdatedAtComparator();

  private TemplateUpdatedAtComparator() {
  }

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override public final int compare(Object o, Object o2) {
    NTemplateResponse.Template a = (NTemplateResponse.Template) o;
    NTemplateResponse.Template b = (NTemplateResponse.Template) o2;
    // It compares rather than subtracts, so distant values cannot overflow. For example, 50
    // against 80 returns 1, which puts 80 first.
    if (a.updatedAt < b.updatedAt) {
      return 1;
    } else if (a.updatedAt > b.updatedAt) {
      return -1;
    } else {
      return 0;
    }
  }
}
