/*
 * Annotation type with no elements; applying it carries no values.
 */
package com.ss.android.bling.analytics.entities;

public @interface Events$PhotoEdit {}
