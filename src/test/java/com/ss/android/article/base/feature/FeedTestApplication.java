package com.ss.android.article.base.feature;

import com.ss.android.article.lite.ArticleApplication;

import java.lang.reflect.Field;

import lorriren.presentation.BeanManager;
import solid.bean.BeanRegistry;

/**
 * The app's Application for the feed tests. Robolectric creates the Application again for each
 * test in the same class loader, where a real start always is a new process: the process-wide
 * bean registries (which refuse a bean registered twice) are emptied first, as a new process has them.
 */
public class FeedTestApplication extends ArticleApplication {
    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"deviceRegistry", "appRegistry", "sessionRegistry", "guestRegistry"}) {
                Field field = BeanManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(BeanManager.getInstance(), new BeanRegistry());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
