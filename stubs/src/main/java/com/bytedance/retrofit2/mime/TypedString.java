// Replaces the maker's com.bytedance.retrofit2.mime.TypedString (not served by any registry):
// a text body in UTF-8 (the same as com.bytedance.retrofit2.b.h).
package com.bytedance.retrofit2.mime;

public class TypedString extends com.bytedance.retrofit2.b.h {

    public TypedString(String text) {
        super(text);
    }
}
