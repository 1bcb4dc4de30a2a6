// Replaces the maker's com.bytedance.retrofit2.client.Header (not served by any registry): one
// HTTP header, name and value.
package com.bytedance.retrofit2.client;

public final class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
