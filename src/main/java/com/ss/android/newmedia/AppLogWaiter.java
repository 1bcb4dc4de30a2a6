/*
 * Coordinates threads that need the AppLog device id with the code that makes it available,
 * through one static ReentrantLock, its Condition and an isReady flag. The main thread may hold
 * the lock between acquire and release, while a worker thread calls waitForDeviceId, which returns
 * at once if the id is known and otherwise waits up to four seconds for signal to wake it. Once a
 * wait ends with a non-empty id, isReady stays true and later calls skip the lock entirely.
 */
package com.ss.android.newmedia;

import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.common.applog.AppLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class AppLogWaiter {
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition ready = lock.newCondition();
    private static boolean isReady = false;

    /**
     * 等待DeviceId可用(最多4秒)
     * @note: 不要在主线程等待, 会阻塞主线程
     * @return DeviceId是否可用
     */
    public static boolean waitForDeviceId() {
        // Starting at true lets a call made after isReady is set return true without touching the
        // lock.
        boolean result = true;

        if (!isReady) {
            try {
                lock.lock();

                try {
                    // 如果DeviceId已经可用
                    if (!TextUtils.isEmpty(AppLog.getDeviceId())) {
                        return true;
                    }

                    // 等待
                    result = ready.await(4000, TimeUnit.MILLISECONDS);
                    // DeviceId获取失败
                    if (result && TextUtils.isEmpty(AppLog.getDeviceId())) {
                        result = false;
                    }

                    // Only a successful wait caches true; the early return above does not set the
                    // flag, and a failure leaves it false so the next call waits again.
                    isReady = result;
                } finally {
                    lock.unlock();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * 尝试获取锁
     */
    public static void acquire() {
        checkMainThread();
        // tryLock never blocks; if another thread holds the lock, the main thread continues
        // without owning it.
        lock.tryLock();
    }

    /**
     * 释放锁
     */
    public static void release() {
        checkMainThread();

        try {
            // unlock throws IllegalMonitorStateException when the main thread does not hold the
            // lock, for example after a failed tryLock; it is logged and ignored.
            lock.unlock();
        } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发出信号
     * 释放阻塞
     */
    public static void signal() {
        if (!isReady) {
            // signalAll needs the lock held, so this blocks until any holder, including the main
            // thread between acquire and release, lets go.
            lock.lock();

            try {
                ready.signalAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    private static void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Only main thread can call this method.");
        }
    }
}
