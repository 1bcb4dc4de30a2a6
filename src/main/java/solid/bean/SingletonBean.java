package solid.bean;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：单实例基类。重复创建对象会抛出异常。
 */

public abstract class SingletonBean extends BaseBean {

    /**
     * Concrete classes that have already been constructed once.
     */
    private static final Set<Class<?>> sCreatedClasses =
            Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    public SingletonBean() {
        // A second construction of the same subclass throws.
        if (!sCreatedClasses.add(getClass())) {
            throw new IllegalStateException("You must not call constructor of " + getClass() + ", it should be a singleton");
        }
    }
}
