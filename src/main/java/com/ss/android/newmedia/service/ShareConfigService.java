/*
 * A single-method contract; implementations decide the flag, and callers see it only through this
 * interface.
 */
package com.ss.android.newmedia.service;

/**
 * Share switches from the server settings, served through the ServiceProvider.
 */
public interface ShareConfigService {
    boolean isQzoneShareDisabled();
}
