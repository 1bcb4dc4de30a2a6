package com.ss.android.article.base.feature.update.detail;

import android.content.DialogInterface;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.common.event.EventLogger;

public final class UpdateDeleteClickListener implements DialogInterface.OnClickListener {
    private UpdateManager manager;
    private int actionType;
    private UpdateItem item;
    private UpdateComment comment;
    public UpdateDeleteClickListener(UpdateManager manager, int actionType, UpdateItem item, UpdateComment comment) {
        this.manager = manager;
        this.actionType = actionType;
        this.item = item;
        this.comment = comment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only action type 0 gets a named event; any other type stays "none", which is still
        // logged.
        String str = "none";
        switch(actionType){
            // There is no break here, so this case falls into default, which does nothing more.
            case 0: str = "reply_update";
            default: break;
        }
        UpdateManager localDongtaiManager = manager;
        if(!AppHelpers.isEmpty(str)){
            EventLogger.onEvent(localDongtaiManager.context, "delete", str);
        }
        // The comment is removed locally before the server delete starts, so the screen updates at
        // once; a failed delete is then recorded as a pending action.
        manager.removeComment(item, comment.id);
        // Type 6 marks a reply delete; handleMsg acts on types 5 and 6.
        new DeleteCommentTask(manager.context, manager.handler, comment.id, 6).start();
    }
}
