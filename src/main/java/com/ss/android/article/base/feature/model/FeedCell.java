/*
 * Holds one feed cell: its type, fixed at construction, plus optional ad, article or entry
 * payloads, a label, a name and a shown flag that starts false.
 */
package com.ss.android.article.base.feature.model;

import com.ss.android.ad.click.AdModel;

public final class FeedCell {
  public AdModel adModel;
  public ArticleInfo2 article;
  public int cellType;
  public Article entry;
  public String label;
  public String name;
  public boolean shown = false;

  public FeedCell(int cellType) {
    this.cellType = cellType;
  }
}
