/*
 * Keeps named beans in insertion order, guarding the add, lookup and contains calls with the
 * instance lock. A successfully added bean gets its onCreate call right after it is stored.
 */
package solid.bean;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import solid.util.LogUtils;

/**
 * 功能：单元的注册表。 管理单元的创建和生命周期。
 */
public final class BeanRegistry {

    private Map<String, Bean> beans = new LinkedHashMap<String, Bean>(64); // linked to keep adding order.

    public BeanRegistry() {
    }

    /**
     * 将 {@link Bean} 以指定的名字添加到 Registry 中。 若当前已有相同名字的 Bean. 则抛出异常。
     */
    public final synchronized void addBean(@NonNull String name, @NonNull Bean bean) {
        if (LogUtils.isEnabled()) {
            new StringBuilder("add bean: ").append(bean.getClass().getSimpleName());
            LogUtils.logInfo("BeanRegistry");
        }
        if (beans.put(name, bean) != null) {
            throw new IllegalStateException("bean " + name + " exist");
        }

        // onCreate runs while the registry lock is held. It may call back into this registry on
        // the same thread, but it must not wait on another thread that needs the registry.
        bean.onCreate();
    }

    /**
     * 加载指定名字的单元，不存在则返回 null.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final synchronized <T extends Bean> T getBean(@NonNull String name) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
        // assignment. A name that was never added yields null.
        return (T) (beans.get(name));
    }

    /**
     * @return 是否保存了指定名字的单元。
     */
    public final synchronized boolean containsBean(@NonNull String name) {
        return beans.containsKey(name);
    }

    /**
     * @return 当前共有多少个 Bean.
     */
    public final int beanCount() {
        return beans.size();
    }
}
