package com.bytedance.frameworks.base.service;

/**
 * The registry of ServiceManager, under the name the application's start uses.
 */
public final class ServiceRegistry extends ServiceManager {
}
