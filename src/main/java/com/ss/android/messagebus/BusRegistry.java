/*
 * Central shared state for the message bus: a map from MessageType to its subscriptions, a
 * SubscriptionIndex wrapping that same map, a Dispatcher holding three posters and a cache of
 * expanded type lists, and a per-thread queue of pending message types. EventBus writes
 * subscriptions through subscriberIndex but reads them through subscriptions, so both must refer
 * to one map. getInstance creates the single shared registry lazily, checking again under a lock
 * on the class.
 */
package com.ss.android.messagebus;

import com.ss.android.messagebus.a.BackgroundPoster;
import com.ss.android.messagebus.a.CurrentThreadPoster;
import com.ss.android.messagebus.a.MainThreadPoster;
import com.ss.android.messagebus.a.Poster;
import com.ss.android.messagebus.b.InterfaceCollector;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BusRegistry {
    
    /**
     * Values are copy-on-write lists, so a post iterating one list is not disturbed by register or
     * unregister changing it.
     */
    final Map<MessageType, CopyOnWriteArrayList<Subscription>> subscriptions;
    SubscriptionIndex subscriberIndex;

    Dispatcher dispatcher;

    /**
     * Each thread gets its own empty queue on its first get(), through initialValue.
     */
    ThreadLocal<Queue<MessageType>> pendingQueues;
    
    private static BusRegistry instance;
    public BusRegistry() {
        subscriptions = new ConcurrentHashMap<MessageType, CopyOnWriteArrayList<Subscription>>();
        List<Class<?>> failsEventTypes = Collections.synchronizedList(new LinkedList<Class<?>>());
        // Handing over this same map is what makes writes made through the index visible to
        // lookups on subscriptions.
        subscriberIndex = new SubscriptionIndex(subscriptions);
        dispatcher = new Dispatcher();
        
        pendingQueues = new ThreadLocal<Queue<MessageType>>() {
            @Override
            protected Queue<MessageType> initialValue() {
                return new ConcurrentLinkedQueue<MessageType>();
            }
        };
    }

    public static BusRegistry getInstance() {
        if(instance == null) {
            synchronized (BusRegistry.class) {
                if(instance == null) {
                    instance = new BusRegistry();
                }
            }
        }
        return instance;
    }
    
    final class Dispatcher {

        Poster mainPoster;
        Poster currentPoster;
        Poster asyncPoster;
        Map<MessageType, List<MessageType>> methodCache; // 缓存消息类型对应的类型列表，避免重复计算
        
        // 辅助获取类实现的接口
        InterfaceCollector interfaceCollector;

        Dispatcher() {
            mainPoster = new MainThreadPoster();
            currentPoster = new CurrentThreadPoster();
            // Building a BackgroundPoster starts its own handler thread, so each Dispatcher starts
            // one.
            asyncPoster = new BackgroundPoster();
            methodCache = new ConcurrentHashMap<MessageType, List<MessageType>>();
            interfaceCollector = new InterfaceCollector();
           
        }

    }
    
}
