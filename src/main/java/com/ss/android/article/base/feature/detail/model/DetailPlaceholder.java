/*
 * Empty marker type with no fields or methods.
 */
package com.ss.android.article.base.feature.detail.model;

public final class DetailPlaceholder
{
}
