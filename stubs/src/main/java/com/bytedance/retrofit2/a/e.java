// Replaces the maker's obfuscated com.bytedance.retrofit2.a.e (not served by any registry): one
// HTTP exchange of a client (com.bytedance.retrofit2.client.Call under this name).
package com.bytedance.retrofit2.a;

import com.bytedance.retrofit2.client.Call;

public interface e extends Call {
}
