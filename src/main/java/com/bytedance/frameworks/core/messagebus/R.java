package com.bytedance.frameworks.core.messagebus;

public final class R {
}
