// Replaces the maker's com.bytedance.common.utility.collection.ObserverContainer (not served by any
// registry): observers held weakly, as in ListenerList.
package com.bytedance.common.utility.collection;

public class ObserverContainer<T> extends ListenerList<T> {
}
