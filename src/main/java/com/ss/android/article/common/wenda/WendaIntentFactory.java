/*
 * A lazily made singleton whose three methods each return a new explicit Intent. Each intent names
 * an activity by class name within the given context's package; none of the methods starts the
 * activity. Only createDetailIntent takes extras.
 */
package com.ss.android.article.common.wenda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Makes the intents that open the Q&A screens from a link: a question's answer list, its folded
 * answers and an answer's page. The screens are named by their class names, so the scheme router
 * that asks for them does not depend on the Q&A classes.
 */
public final class WendaIntentFactory {
    private static WendaIntentFactory sInstance;

    private WendaIntentFactory() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WendaIntentFactory getInstance() {
        if (sInstance == null) {
            sInstance = new WendaIntentFactory();
        }
        return sInstance;
    }

    public Intent createListIntent(Context context) {
        // The string target compiles without the Q&A classes; a typo in it shows up only when the
        // intent is started.
        return new Intent().setClassName(context, "com.ss.android.wenda.answer.list.AnswerListActivity");
    }

    public Intent createMoreIntent(Context context) {
        return new Intent().setClassName(context, "com.ss.android.wenda.answer.list.FoldAnswerListActivity");
    }

    /** The answer's page, with the extras given (when given). */
    public Intent createDetailIntent(Context context, Bundle extras) {
        Intent intent = new Intent().setClassName(context, "com.ss.android.wenda.answer.detail2.NewAnswerDetailActivity");
        // Null extras are skipped, which gives a bare intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
