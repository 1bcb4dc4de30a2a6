package com.bytedance.frameworks.base.service;

/**
 * The registry of ServiceManager, under the name most callers use.
 */
public final class ServiceProvider extends ServiceManager {
}
