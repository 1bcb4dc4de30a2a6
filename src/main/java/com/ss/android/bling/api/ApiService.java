/*
 * Single service type combining the Bling, push and application endpoint interfaces with Bean.
 */
package com.ss.android.bling.api;

import lorriren.model.api.internal.ApplicationApi;

import solid.bean.Bean;

public interface ApiService extends BlingApi, PushApi, ApplicationApi, Bean {

}
