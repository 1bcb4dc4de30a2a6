/*
 * Fetches the SchemaRouter once, by the bean name schema_kit, from BeanManager's shared instance.
 */
package com.ss.android.bling.schema;

import com.ss.android.bling.schema.route.SchemaRouter;

import lorriren.presentation.BeanManager;

public final class SchemaKitHolder {

  SchemaRouter kit;

  public SchemaKitHolder() {
    kit = (SchemaRouter) BeanManager.getInstance().getBean("schema_kit");
  }
}
