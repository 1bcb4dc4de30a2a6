// Replaces the maker's com.bytedance.common.utility.collection.TaskCache (not served by any
// registry): the running tasks by key, so a second request for a key joins the running one.
package com.bytedance.common.utility.collection;

import java.util.HashMap;

public class TaskCache<K, V> extends HashMap<K, V> {
}
