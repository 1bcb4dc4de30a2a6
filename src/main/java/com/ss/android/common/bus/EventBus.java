/*
 * In-process event broadcaster keyed by event name. register and unregister maintain a static map
 * from name to callback list. post validates the parameters, refuses to run off the main thread,
 * then calls each callback in order until one of them calls abort. The abort flag is shared by all
 * posts and is reset at the start of each one.
 */
package com.ss.android.common.bus;

import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;

import java.util.HashMap;

/**
 * 进程内的事件广播：按事件类型注册回调，只能在主线程广播。
 */
public final class EventBus {

    /**
     * Keyed by EventType name, so distinct EventType objects with the same name share one list.
     */
    private static HashMap<String, ListenerList<ActionCallback>> listeners =
            new HashMap<String, ListenerList<ActionCallback>>();

    /**
     * Set by abort, cleared at the start of each post, and checked only between callbacks.
     */
    private static boolean aborted;

    /**
     * 广播事件的类型，以名字区分。
     **/
    public static class EventType {
        private final String name;

        public EventType(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Equality needs the same runtime class, yet the bus keys by name alone, so a subclass
            // and a base instance with one name reach the same callbacks.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            EventType eventType = (EventType) o;
            return name.equals(eventType.name);
        }

        /**
         * 默认校验：不作校验
         * 子类可以override之，作校验
         * return 为true时，说明校验合法
         *
         * @param params 事件广播的参数，即 post( EventType , Objects..)中第二个参数
         */
        public boolean validate(Object... params) {
            return true;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    /**
     * 中断当前正在进行的广播
     */
    public static void abort() {
        aborted = true;
    }

    /**
     * 注册广播
     */
    public static void register(EventType eventType, ActionCallback callback) {

        if (eventType == null || callback == null) {
            return;
        }

        //获取所有注册者
        ListenerList<ActionCallback> callbackList = listeners.get(eventType.name);
        // A list is created on the first registration for a name and stays in the map even after
        // its last callback is removed.
        if (callbackList == null) {
            callbackList = new ListenerList<ActionCallback>();
            //加入注册者
            listeners.put(eventType.name, callbackList);
        }
        callbackList.add(callback);
    }

    /**
     * 解注册广播
     */
    public static void unregister(EventType eventType, ActionCallback callback) {
        if (eventType == null || callback == null) {
            return;
        }

        //获取所有订阅者列表
        ListenerList<ActionCallback> callbackList = listeners.get(eventType.name);
        if (callbackList != null) {
            //移除订阅者
            callbackList.remove(callback);
        }
    }

    /**
     * 广播事件，必须检查 ：
     * a). event 是否合法 ：不能为空
     * b). params是否合法 ；
     * c). 是否在主线程
     * <p>
     * 有订阅者时，立即执行，否则返回
     */
    public static void post(EventType eventType, Object... params) {
        if (eventType == null) {
            return;
        }
        //校验参数
        if (!eventType.validate(params)) {
            Logger.log("type:" + eventType.name + "; params is not valid:" + params);
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.log("must be in the main thread !");
            return;
        }
        //获取订阅者列表
        ListenerList<ActionCallback> listenerList = listeners.get(eventType.name);
        if (listenerList == null || listenerList.size() == 0) {
            return;
        }
        // Reset so that an abort from an earlier post does not stop this one.
        aborted = false;
        //遍历广播订阅者
        for (ActionCallback callback : listenerList) {
            if (aborted) {
                break;
            }
            if (callback == null) {
                continue;
            }
            // An exception from one callback is logged and the loop moves on to the next.
            try {
                //回调函数，校验条件通过
                callback.onCallback(params);
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    Logger.logException(e);
                } else {
                    e.printStackTrace();
                }
            }
        }
    }
}
