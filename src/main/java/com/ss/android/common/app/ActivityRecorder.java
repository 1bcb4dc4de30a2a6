/*
 * Tracks activity instances by string key for diagnostics. addRecord puts the instance in a record
 * list and its key in the active set; removeRecord drops only the key, so the instance stays in
 * the list. getActiveKeys joins the live keys with "|". getUnfinishedKeys joins the keys of
 * removed records that still report isFinishing. Errors are swallowed and give empty or partial
 * strings.
 */
package com.ss.android.common.app;

import android.app.Activity;

import com.bytedance.common.utility.collection.ListenerList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 辅助用的Activity查询管理器
 * <p>
 * 这个类为Activity提供生命周期内的Activity实例查询和记录功能
 * 出错时只做降级处理，不向外抛出
 */
public final class ActivityRecorder {

    /**
     * 被记录的参与者
     * getRecorderKey 获取这个参与者的关键标记字段
     */
    public interface Recordable {
        String getRecorderKey();

        boolean isFinishing();
    }

    /**
     * Incremented for each key created, so keys for the same activity class differ by their
     * suffix.
     */
    private static volatile int sKeyCounter;

    /**
     * 当前仍存活的记录的key
     */
    private static Set<String> sActiveKeys;

    private static ListenerList<Recordable> sRecordList;

    static {
        sActiveKeys = new HashSet<String>();
        sRecordList = new ListenerList<Recordable>();
    }

    public static String createRecorderKey(Activity activity) {
        // E.g. the third key ever created, for class a.b.Main, is "a.b.Main@2"; getCanonicalName
        // returns null for anonymous or local classes, giving "null@2".
        return activity.getClass().getCanonicalName() + "@" + sKeyCounter++;
    }

    /**
     * 将Activity的信息种入这个查询器中
     */
    public static void addRecord(Recordable instance) {
        if (null != instance) {
            try {
                sRecordList.add(instance);
                sActiveKeys.add(instance.getRecorderKey());
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 将Activity的信息从这个查询器中移除
     */
    public static void removeRecord(Recordable instance) {
        if (null != instance) {
            try {
                // Only the key leaves; the instance remains in sRecordList, which is what lets
                // getUnfinishedKeys see it later.
                sActiveKeys.remove(instance.getRecorderKey());
            } catch (Throwable t) {
            }
        }
    }

    public static String getActiveKeys() {
        String result = "";

        if (null != sActiveKeys && !sActiveKeys.isEmpty()) {
            try {
                StringBuilder builder = new StringBuilder();
                Iterator<String> iterator = sActiveKeys.iterator();
                int c = 0;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A separator follows every key except the last, in the set's iteration order;
                    // keys A and B give "A|B".
                    if (c < sActiveKeys.size() - 1) {
                        builder.append(key).append("|");
                    } else {
                        builder.append(key);
                    }
                    ++c;
                }

                result = builder.toString();
            } catch (Throwable t) {
            }
        }

        return result;
    }

    public static String getUnfinishedKeys() {
        String result = "";

        if (null != sRecordList && !sRecordList.isEmpty()) {
            try {
                StringBuilder builder = new StringBuilder();
                Recordable record = null;
                int count = 0;
                Iterator<Recordable> iterator = sRecordList.iterator();
                while (iterator.hasNext()) {
                    record = iterator.next();
                    if (null != record) {
                        // Qualifies only when its key is no longer active and the instance still
                        // reports isFinishing.
                        if (!sActiveKeys.contains(record.getRecorderKey()) && record.isFinishing()) {
                            if (count < sRecordList.size() - 1) {
                                builder.append(record.getRecorderKey()).append("|");
                            } else {
                                builder.append(record.getRecorderKey());
                            }
                        }
                    }
                    ++count;
                }

                result = builder.toString();
            } catch (Throwable t) {
            }
        }

        return result;
    }
}
