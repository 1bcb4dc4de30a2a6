// Replaces the maker's com.bytedance.common.utility.collection.Container (not served by any registry):
// a plain list of items.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;

public class Container<T> extends ArrayList<T> {
}
