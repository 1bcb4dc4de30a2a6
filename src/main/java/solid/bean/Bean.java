package solid.bean;

/**
 * 功能：简单的模块抽象。
 */

public interface Bean {

    /**
     * 在单元被注册时调用。
     */
    void onCreate();

}
