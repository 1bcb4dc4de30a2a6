package com.ss.android.bling.schema.route;

import android.content.Context;

/**
 * A handler may clear chainable during handle() to stop later handlers; the router also resets
 * chainable to false after each handler runs.
 */
public abstract class SchemaHandler {

    /**
     * 为false时，同一路由中排在其后的handler不再处理
     */
    public boolean chainable;

    /**
     * 处理该scheme
     *
     * @param context 上下文
     * @param schema 进行路由的url
     * @return true 表明当前handler处理成功，false表明失败
     */
    public abstract boolean handle(Context context, String schema);
}
