/*
 * Static entry points over the shared BusRegistry. register files a subscriber's annotated
 * one-argument methods in the subscription map, and unregister removes them. post expands an
 * event's class into the class and all its supertypes, then hands each matching subscription to a
 * poster picked by its thread mode. register and unregister lock the registry; post takes no lock
 * and relies on the concurrent map and copy-on-write lists, caching each expanded type list in the
 * dispatcher and draining a queue owned by the calling thread.
 */
package com.ss.android.messagebus;

import com.ss.android.messagebus.a.Poster;
import com.ss.android.messagebus.b.InterfaceCollector;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    /**
     * Read once at class load, so every call uses the same registry instance.
     */
    private static final BusRegistry registry = BusRegistry.getInstance();

    /**
     * Scans subscriber's class and its superclasses for methods marked with Subscriber that take exactly
     * one parameter. Each one is filed under a MessageType built from the parameter type and the
     * annotation tag. A null subscriber is ignored. Any exception is printed and swallowed, so a scan
     * that fails midway may leave only some of the methods registered.
     */
    public static void register(Object subscriber) {
        try {
            BusRegistry r = registry;
            if (subscriber != null) {
                // Locking on the registry serializes register against unregister; post does not
                // take this lock.
                synchronized (r) {// 线程安全注册
                    Map<MessageType, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType = r.subscriberIndex.subscriptions;
                    if (subscriptionsByEventType != null) {
                        Class<?> subscriberClass = subscriber.getClass();
                        // 轮询父类
                        while (subscriberClass != null) {
                            String name = subscriberClass.getName();
                            // The walk ends at the first class in the java., javax. or android.
                            // packages, so for a subscriber extending an android class only its
                            // own app classes are scanned and inherited framework methods are
                            // never registered.
                            if ((!name.startsWith("java.") && !name.startsWith("javax.") && !name
                                    .startsWith("android."))) {
                                Method[] methods = subscriberClass.getDeclaredMethods();
                                for (int i = 0, length = methods.length; i < length; i++) {
                                    // 这里过滤出有注解的方法
                                    Method method = methods[i];
                                    Subscriber subscriberAnnotation = method
                                            .getAnnotation(Subscriber.class);
                                    if (subscriberAnnotation == null) {
                                        continue;
                                    }
                                    Class<?>[] parameters = method.getParameterTypes();
                                    // 方法那里必须只有一个参数
                                    if (parameters == null || parameters.length != 1) {
                                        continue;
                                    }
                                    Class<?> paramtype = parameters[0];
                                    // post keys on event.getClass(), which is always a wrapper for
                                    // a primitive value, so a method taking int is filed under
                                    // Integer and post(5) reaches it. Only boolean, int, float and
                                    // double are mapped this way.
                                    if (paramtype.equals(boolean.class)) {
                                        paramtype = Boolean.class;
                                    } else if (paramtype.equals(int.class)) {
                                        paramtype = Integer.class;
                                    } else if (paramtype.equals(float.class)) {
                                        paramtype = Float.class;
                                    } else if (paramtype.equals(double.class)) {
                                        paramtype = Double.class;
                                    }
                                    // Equal class and tag pairs share one list in the map.
                                    MessageType messageType = new MessageType(paramtype,
                                            subscriberAnnotation.tag());
                                    SubscriberMethod subsMethod = new SubscriberMethod(method,
                                            messageType, subscriberAnnotation.mode());
                                    CopyOnWriteArrayList<Subscription> set = subscriptionsByEventType
                                            .get(messageType);//不采用集合，直接采用covyonwrite元素
                                    if (set == null) {
                                        set = new CopyOnWriteArrayList<Subscription>();
                                    }

                                    Subscription sub = new Subscription(subscriber, subsMethod);
                                    // 这里会去检查重复注册
                                    if (!set.contains(sub)){
                                        set.add(sub);
                                        // Needed when the list was just created; for an existing
                                        // list this stores the same list again.
                                        subscriptionsByEventType.put(messageType, set);
                                    }

                                }
                                // Methods declared in the superclass are separate Method objects,
                                // so an overriding method and the one it overrides each get a
                                // subscription if both carry Subscriber.
                                subscriberClass = subscriberClass.getSuperclass();
                            } else {
                                subscriberClass = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every subscription whose still-live subscriber equals target, then drops any message
     * type left with an empty list. A null target is ignored, and exceptions are printed and
     * swallowed.
     */
    public static void unregister(Object target) {
        try {
            BusRegistry r = registry;
            if (target != null) {
                synchronized (r) {// 线程安全注销
                    Iterator<CopyOnWriteArrayList<Subscription>> iterator = r.subscriberIndex.subscriptions
                            .values().iterator();
                    List<Subscription> tmp = new LinkedList<Subscription>();
                    while (iterator.hasNext()) {
                        CopyOnWriteArrayList<Subscription> subscriptions = iterator.next();
                        if (subscriptions != null) {
                            // Matches are gathered in tmp, removed with one removeAll, and tmp is
                            // cleared before the next list.
                            for (Subscription subscription : subscriptions) {
                                Object subscriber = subscription.subscriber.get();
                                // A subscription whose subscriber has already been collected
                                // returns null here and is left in place.
                                if (subscriber != null && subscriber.equals(target)) {
                                    new StringBuilder("remove subscriber: ")
                                            .append(target.getClass().getName());
                                    tmp.add(subscription);
                                }
                            }
                            subscriptions.removeAll(tmp);
                            tmp.clear();
                        }
                        // Removing through the values iterator deletes the whole map entry, so no
                        // MessageType keeps an empty list.
                        if (subscriptions == null || subscriptions.size() == 0) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers event to subscribers registered under the default tag for its class, every superclass
     * and every interface. Subscribers with any other tag are not reached. event must not be null,
     * because its class is read at once.
     */
    public static void post(Object event) {
        BusRegistry.Dispatcher r = registry.dispatcher;
        // Each thread has its own queue, so posts from different threads never share one.
        Queue<MessageType> pQueue = registry.pendingQueues.get();
        pQueue.offer(new MessageType(event.getClass(), MessageType.DEFUALT_TAG));
        // 重复队列里面元素
        // 1.压入的 2.因消息接受者事件产生的新消息产生的新任务
        while (pQueue.size() > 0) {
            MessageType key = pQueue.poll(); // 从循环队列中取出当前需要执行操作的key
            List<MessageType> eventTypes = null;
            // The cache is keyed by the posted MessageType, so the supertype walk runs once per
            // event class and tag, and later posts of that class reuse the stored list.
            if (r.methodCache.containsKey(key)) {
                // 从缓存中检出key对应列表
                eventTypes = r.methodCache.get(key);
            } else {
                // 如果缓存中没有缓存
                InterfaceCollector collector = r.interfaceCollector;
                Class<?> eventTypeClass = event.getClass();
                eventTypes = new LinkedList<MessageType>();
                // For class B extends A implements I, where A implements nothing, the list becomes
                // B, I, A, Object: each class is added, then its interfaces, then the walk moves
                // up to its superclass.
                while (eventTypeClass != null) {
                    eventTypes.add(new MessageType(eventTypeClass, key.tag));
                    collector.collectInterfaces(eventTypes, eventTypeClass, key.tag);
                    eventTypeClass = eventTypeClass.getSuperclass();
                }
                r.methodCache.put(key, eventTypes);
            }
            if (eventTypes != null) {
                Iterator<MessageType> it = eventTypes.iterator();
                while (it.hasNext()) {
                    // Looks up the shared map directly, the same map register fills through
                    // subscriberIndex.
                    List<Subscription> subscriptions = registry.subscriptions.get(it.next());
                    if (subscriptions != null) {
                        for (Subscription subscription : subscriptions) {
                            ThreadMode mode = subscription.mode;
                            Poster poster = null;
                            // ASYNC goes to the background poster and CURRENT to the
                            // current-thread poster; any other mode, null included, falls to the
                            // main-thread poster.
                            if (mode == ThreadMode.ASYNC) {
                                poster = r.asyncPoster;
                            } else if (mode == ThreadMode.CURRENT) {
                                poster = r.currentPoster;
                            } else {// 默认走主线程
                                poster = r.mainPoster;
                            }
                            poster.post(subscription, event);
                        }
                    }
                }
            }
        }
    }

}
