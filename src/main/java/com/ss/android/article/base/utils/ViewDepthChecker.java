/*
 * In debug builds, measures how deep an activity's view hierarchy goes and traces each too-deep
 * leaf back up to the root. scheduleDepthCheck waits one second, then runs measureDepth over the
 * decor view on a background AsyncTask and builds a report string on the main thread. measureDepth
 * recurses through ViewGroups, and for every leaf deeper than 19 it posts logViewTree to that
 * view, which walks up the parent chain.
 */
package com.ss.android.article.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.common.utility.Logger;

import java.lang.ref.WeakReference;

public final class ViewDepthChecker {

    /**
     * Read once at class load; when false, scheduleDepthCheck returns at once and logViewTree's
     * loop never runs.
     */
    public static final boolean debugEnabled = Logger.isDebug();

    public static void scheduleDepthCheck(final Activity activity) {
        if (!debugEnabled || activity == null || activity.isFinishing()) {
            return;
        }

        final View contentDecorView = activity.getWindow().getDecorView();
        // The delayed task reaches the decor view only through this weak reference; if the view
        // has been collected by then, doInBackground reports -1.
        final WeakReference<View> reference = new WeakReference<>(contentDecorView);
        final String simpleName = activity.getClass().getSimpleName();
        final Application application = activity.getApplication();

        Runnable callback = new Runnable() {
            @Override
            public final void run() {
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(Object[] n) {
                        View v = reference.get();
                        // The decor view counts as depth 1.
                        return v != null ? Integer.valueOf(measureDepth(application, v, 1)) : Integer.valueOf(-1);
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        Integer depth = (Integer) result;
                        super.onPostExecute(depth);
                        // A negative depth means the view was gone, so no message is built.
                        if (application == null || depth < 0) {
                            return;
                        }
                        if (depth > 19) {
                            String message = simpleName + ", " +"View depth: " + depth + ", May cause StackOverflowError!!!";
                        } else {
                            String message = simpleName + ", " + "View depth: " + depth;
                        }
                    }
                }.execute(new Void[0]);
            }
        };

        contentDecorView.postDelayed(callback, 1000L);
    }

    /**
     * Returns the deepest level in the subtree, with view at depth. E.g. a root ViewGroup at 1
     * holding a ViewGroup that holds a TextView returns 3. A leaf or an empty ViewGroup returns
     * depth unchanged.
     */
    static int measureDepth(final Context context, View view, int depth) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int temp = depth;
            for (int n = 0; n < viewGroup.getChildCount(); n++) {
                int maxDepth = measureDepth(context, viewGroup.getChildAt(n), depth + 1);
                temp = Math.max(maxDepth, temp);
            }
            depth = temp;
        } else if (depth > 19) {
            final View tempView = view;
            final int viewDepth = depth;
            // Posted to the view so the resource lookup and the parent walk run on the view's
            // thread, not in the background task.
            view.post(new Runnable() {
                @Override
                public final void run() {
                    Resources resources = context.getResources();
                    logViewTree(tempView, resources, viewDepth);
                }
            });
        }
        return depth;
    }

    /**
     * Walks from view up through its parents, lowering depth by one per step, and stops at a
     * parent that is not a View.
     */
    static void logViewTree(View view, Resources resources, int depth) {
        while (debugEnabled && view != null && resources != null) {
            int id = view.getId();
            // Views with an id above 0 are named by their resource entry name; the others are
            // named by their class.
            if (id > 0) {
                new StringBuilder("ViewTree[depth:").append(depth).append("]:").append("id ").append(resources.getResourceEntryName(id));
            } else {
                new StringBuilder("ViewTree[depth:").append(depth).append("]:").append(view.getClass());
            }

            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                --depth;
            } else {
                break;
            }
        }
    }
}
