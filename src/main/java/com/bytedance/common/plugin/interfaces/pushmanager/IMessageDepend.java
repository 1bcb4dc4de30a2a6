package com.bytedance.common.plugin.interfaces.pushmanager;

/**
 * What the host app provides to the push messages.
 */
public interface IMessageDepend {
}
