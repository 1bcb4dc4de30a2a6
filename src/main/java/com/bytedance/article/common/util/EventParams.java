package com.bytedance.article.common.util;

/**
 * The JsonBuilder, under the name its callers use.
 */
public final class EventParams extends JsonBuilder<EventParams> {
}
