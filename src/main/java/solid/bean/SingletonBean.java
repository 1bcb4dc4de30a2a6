package solid.bean;

/**
 * 功能：单实例基类。重复创建对象会抛出异常。
 */

public abstract class SingletonBean extends BaseBean {

    /**
     * Static on this base class, so every subclass shares it.
     */
    private static volatile boolean sCreated = false;

    public SingletonBean() {
        // A second construction of any subclass throws.
        if (sCreated) {
            throw new IllegalStateException("You must not call constructor of " + getClass() + ", it should be a singleton");
        } else {
            sCreated = true;
        }
    }
}
