/*
 * Plain holder of display flags, a count, a label and a link, with no behavior of its own.
 */
package com.ss.android.article.base.feature.detail.model;

public final class ArticleFlags
{
  public int count;
  public boolean isChecked;
  public boolean isEnabled;
  public boolean isHighlighted;
  public boolean isSelected;
  public boolean isVisible;
  public String label;
  public String link;
}
