/*
 * Plain holder for a title, a subtitle, a fan count and a user count.
 */
package com.ss.android.article.base.feature.model;

public final class ExtraInfo
{
  public long fansCount;
  public String subtitle;
  public String title;
  public long userCount;
}
