/*
 * Fetches and parses a video's play information on its own thread. The constructor builds the
 * request query, start() runs run(), and run makes as many GET tries as the tries field allows,
 * then posts one message to the handler. cancelRequest may be called from any thread; it stops
 * further tries and suppresses the message. parse turns the answer's data object into a
 * VideoDataContainer, choosing the first encoding that is present. Nothing is reset after run
 * finishes, so each request needs a new instance.
 */
package com.ss.android.article.base.feature.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.util.NetworkUtils;
import com.ss.ttvideoengine.model.VideoDataContainer;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.model.VideoPlayInfo;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Asks the video API (ApiUrls.VideoPlayUrl) where a video plays from, tries twice for a video to play
 * now (once for a preload, whose caller reads no error and moves on to its next video), and tells its
 * handler: message 10 with the video's play information (a {@link VideoDataContainer}) and the
 * data "video_id" and "url"; or message 11 with the
 * errors of the tries ("error1", "error2": "time out", "api fail", "empty response"; "data_error1",
 * "data_error2": what the API answered) and "url". A cancelled request tells nothing.
 */
public class GetPlayUrlThread extends Thread {
    public static final int MSG_OK = 10;
    public static final int MSG_ERROR = 11;
    /**
     * Largest body, in bytes, handed to the GET helper: 1024 * 1024 = 1,048,576.
     */
    private static final int MAX_LENGTH = 1024 * 1024;

    private final Handler handler;
    private final String videoId;
    private final Uri.Builder query;
    private final int tries;
    /**
     * Volatile because cancelRequest runs on another thread than run. The loop checks it before
     * each try and again before posting, so a cancel during a try drops that try's result.
     */
    private volatile boolean canceled = false;

    /**
     * The play information of a video of an article (play type 1) or a live video (2); the label
     * type and category are the article's, the ad's id when it is an ad's video; forPlay false for a
     * preload.
     */
    public GetPlayUrlThread(Handler handler, int labelType, String videoId, long itemId, String category,
                            int playType, long adId, boolean forPlay) {
        super("GetPlayUrlThread");
        this.handler = handler;
        this.videoId = videoId;
        // A video to play gets one retry, and a preload gets a single try, so a preload's error2
        // and data_error2 always stay null.
        this.tries = forPlay ? 2 : 1;
        // The item id, play type and label type always go into the query, even when they are zero,
        // and Uri.Builder encodes each value.
        this.query = Uri.parse(ApiUrls.VideoPlayUrl).buildUpon()
                .appendQueryParameter("video_id", videoId)
                .appendQueryParameter("item_id", String.valueOf(itemId))
                .appendQueryParameter("play_type", String.valueOf(playType))
                .appendQueryParameter("label_type", String.valueOf(labelType));
        // Category and ad_id are left off when they are empty or not positive; for example, adId 0
        // sends no ad_id.
        if (!TextUtils.isEmpty(category)) {
            query.appendQueryParameter("category", category);
        }
        if (adId > 0) {
            query.appendQueryParameter("ad_id", String.valueOf(adId));
        }
    }

    public void cancelRequest() {
        canceled = true;
    }

    @Override
    public void run() {
        // Built once, so every try and the posted "url" use the same string.
        String url = query.build().toString();
        // Slot i holds try i's error. A slot stays null when that try never ran or succeeded.
        String[] errors = new String[2];
        String[] dataErrors = new String[2];
        Object result = null;
        // Stops at the first parsed result, at a cancel, or after all tries. For example, a video
        // to play whose first try times out and whose second succeeds ends with error1 "time out",
        // error2 null, and posts MSG_OK.
        for (int i = 0; i < tries && result == null && !canceled; i++) {
            try {
                String body = NetworkUtils.executeGet(MAX_LENGTH, url);
                // An empty body goes to the next try without parsing and keeps no data error.
                if (TextUtils.isEmpty(body)) {
                    errors[i] = "empty response";
                    continue;
                }
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                // An answer without a data object counts as an API failure, and the whole body is
                // kept for the report.
                if (data == null) {
                    errors[i] = "api fail";
                    dataErrors[i] = body;
                    continue;
                }
                result = parse(data);
                // A data object that names no playable URL counts as an empty response, and the
                // data is kept for the report.
                if (result == null) {
                    errors[i] = "empty response";
                    dataErrors[i] = data.toString();
                }
            } catch (SocketTimeoutException e) {
                errors[i] = "time out";
            } catch (Exception e) {
                errors[i] = "api fail";
                dataErrors[i] = String.valueOf(e.getMessage());
            }
        }
        // A cancel during the last try also ends here without a message, even when a result was
        // parsed.
        if (canceled || handler == null) {
            return;
        }
        // The container is the message's obj on success and null on failure. The bundle goes out
        // in both cases with all six keys, null values included.
        Message message = handler.obtainMessage(result != null ? MSG_OK : MSG_ERROR, result);
        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        bundle.putString("url", url);
        bundle.putString("error1", errors[0]);
        bundle.putString("error2", errors[1]);
        bundle.putString("data_error1", dataErrors[0]);
        bundle.putString("data_error2", dataErrors[1]);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /** The answer's play information, or null when it names no URL to play. */
    private Object parse(JSONObject data) {
        VideoPlayInfo playInfo = new VideoPlayInfo();
        playInfo.parseJson(data);
        // The main encoding is the first present of videoInfo1, videoInfo2 and videoInfo3. Its
        // mainUrl alone decides whether the answer is playable.
        VideoInfo main = playInfo.videoInfo1 != null ? playInfo.videoInfo1
                : playInfo.videoInfo2 != null ? playInfo.videoInfo2 : playInfo.videoInfo3;
        if (main == null || TextUtils.isEmpty(main.mainUrl)) {
            return null;
        }
        VideoModel model = new VideoModel();
        // Falls back to the requested id when the answer carries none.
        model.videoId = playInfo.videoId != null ? playInfo.videoId : videoId;
        model.videoInfo = main;
        // The same VideoInfo serves both as videoInfo and as videoUrls.
        model.videoUrls = main;
        // the encodings the player picks its clarity from: video_1 fast, video_2 fluent, video_3 HD
        model.fastVideoInfo = playInfo.videoInfo1;
        model.fluencyVideoInfo = playInfo.videoInfo2;
        model.hdVideoInfo = playInfo.videoInfo3;
        VideoDataContainer container = new VideoDataContainer();
        container.playInfo = playInfo;
        container.videoModel = model;
        return container;
    }
}
