/*
 * Fetches the album's article list off the main thread and hands it to the dialog. It reads the
 * album url from the dialog and sends a GET to the URL built by ApiUrls. If the reply succeeds,
 * its "data" array goes to the dialog's handler in a message with what set to
 * CALLBACK_DATA_GETTED, and VideoAlbumDialog.handleMsg consumes it on the main looper.
 */
package com.ss.android.article.base.ui;

import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.article.base.feature.app.config.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

final class AlbumFetchTask implements Runnable {
    
    /**
     * Message code that handleMsg in VideoAlbumDialog switches on; the two must stay equal.
     */
    static final int CALLBACK_DATA_GETTED = 10;
    
    private VideoAlbumDialog dialog;
    
    AlbumFetchTask(final VideoAlbumDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void run() {
        try {
            String feedUrl = dialog.album.url;
            String resultString = NetworkUtils.executeGet(-1, ApiUrls.buildUrl(feedUrl));
            // An empty reply ends the task with no message, so the list keeps showing its empty
            // view.
            if (AppHelpers.isEmpty(resultString)) {
                return;
            }
            
            JSONObject obj = new JSONObject(resultString);
            if (!CancelableThread.isApiSuccess(obj))
                return;
            
            JSONArray articlesData = obj.optJSONArray("data");
            
            // A missing or non-array "data" field sends nothing.
            if (articlesData != null) {
                Message msg = dialog.handler.obtainMessage(CALLBACK_DATA_GETTED);
                msg.obj = articlesData;
                dialog.handler.sendMessage(msg);
            }
        } catch (Throwable e) {
            // Every failure, JSON errors included, is only printed, so no exception leaves the
            // worker thread.
            e.printStackTrace();
        }
        
    }
    
}
