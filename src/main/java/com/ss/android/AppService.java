package com.ss.android;

/**
 * The application's own service, registered at its start.
 */
public interface AppService {
}
