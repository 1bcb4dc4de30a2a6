/*
 * Maps a share action's item id to the handler that performs that share. createHandler is static
 * and builds a new handler per call, except ids 1 and 2, which go through
 * WeixinShareHelper.getInstance with mode 1 and 0 respectively. getInstance only hands out a
 * lazily created factory object that createHandler does not need.
 */
package com.ss.android.article.common.share.factory;

import android.content.Context;

import com.ss.android.article.common.share.handlers.CopyLinkHandler;
import com.ss.android.article.common.share.handlers.CopyShareHandler;
import com.ss.android.article.common.share.handlers.QqShareHandler;
import com.ss.android.article.common.share.handlers.QzoneShareHandler;
import com.ss.android.article.common.share.handlers.SystemShareHandler;
import com.ss.android.article.common.share.handlers.WeixinShareHelper;
import com.ss.android.article.common.share.model.ShareHandler;
import com.ss.android.article.common.share.model.ShareListener;
import com.ss.android.article.share.entity.ShareAction;

public class ShareHandlerFactory {

    private static ShareHandlerFactory instance;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test keeps two threads that both passed the first test from creating two
     * instances.
     */
    public static ShareHandlerFactory getInstance(){
        if (null == instance){
            synchronized (ShareHandlerFactory.class){
                if (null == instance){
                    instance = new ShareHandlerFactory();
                }
            }
        }
        return instance;
    }

    public static ShareHandler createHandler(Context context, ShareAction action, ShareListener listener) {
        ShareHandler handler = null;
        switch (action.getItemId()) {
            case 1:
                //微信好友
                handler = WeixinShareHelper.getInstance(context, listener, 1);
                break;
            case 2:
                //微信朋友圈
                handler = WeixinShareHelper.getInstance(context, listener, 0);
                break;
            case 3:
                //QQ
                handler = new QqShareHandler(context);
                break;
            case 4:
                //QQ空间
                handler = new QzoneShareHandler(context);
                break;
            case 10:
                //系统接口
                handler = new SystemShareHandler(context);
                break;
            case 11:
                //复制链接
                handler = new CopyShareHandler(context);
                break;
            case 17:
                //复制网页地址
                handler = new CopyLinkHandler(context);
                break;
        }
        // Any id not listed, such as 5, leaves handler null, so callers must check the result
        // before calling handle.
        return handler;
    }
}
