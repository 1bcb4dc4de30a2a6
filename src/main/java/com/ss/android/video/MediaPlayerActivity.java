/*
 * Video player screen built on VideoPlayerActivity. onCreate reads the URL and statistics ids from
 * the Intent, wires controls, initializes the player and starts a background fetch of the stream.
 * Handler message 104 re-posts itself each second to refresh the time labels and both seek bars.
 * Message 105 hides the control overlay four seconds after it is shown. Watch time accumulates
 * between onResume and onPause and is reported as one play_done event when the activity finishes.
 * Half-screen and full-screen control sets are updated together, and setFullScreen decides which
 * one is visible.
 */
package com.ss.android.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerActivity extends VideoPlayerActivity {
    private TextView halfTotalTimeView;
    private TextView halfLeftTimeView;
    private SeekBar halfSeekBar;
    private TextView fullTotalTimeView;
    private TextView fullLeftTimeView;
    private SeekBar fullSeekBar;
    
    /**
     * Package-visible so the click handler classes can swap its icon.
     */
    View playButton;
    /**
     * True while the half layout is shown; setFullScreen keeps it in step and
     * MediaPlayerActivity$2 reads it to pick the toggle icon and the next mode.
     */
    boolean isHalfScreen = true;
    /**
     * Set by onCompletion; while true, message 104 stops rescheduling itself and a play click
     * takes the restart path.
     */
    boolean isCompleted = false;
    private View halfLayout;
    
    private View fullLayout;
    View fullscreenButton;
    private View showControls;
    private View progressView;
    /**
     * Watch time is tracked and reported only when this is positive.
     */
    private long groupId = 0; // 用于统计播放完成情况
    private long itemId = 0; // 用于统计
    private int aggrType = 0; // 用于统计

    /**
     * 累积的播放时间
     */
    private long playDuration = 0;

    /**
     * resume时间
     */
    private long resumeTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.inst();
        Intent intent = getIntent();
        // A missing Intent or an empty play_url ends the screen with a toast before any layout is
        // inflated.
        if (intent == null) {
            DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_data_error);
            finish();
            return;
        }
        videoUrl = intent.getStringExtra("play_url");
        // Stays 0 when play_json is absent or not an integer; only the value 1 selects
        // VideoInfoThread over PageFetchThread.
        int json = 0;
        try {
            json = Integer.parseInt(intent.getStringExtra("play_json"));
        } catch (Exception e) {
            // ignore
        }
        if (AppHelpers.isEmpty(videoUrl)) {
            DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_data_error);
            finish();
            return;
        }
        groupId = intent.getLongExtra("group_id", 0);
        itemId = intent.getLongExtra("item_id", 0);
        aggrType = intent.getIntExtra("aggr_type", 0);
        setContentView(R.layout.media_player_activity);

        // init view
        halfTotalTimeView = findViewById(R.id.player_half_sum_length);
        halfLeftTimeView = findViewById(R.id.player_half_left_length);
        halfSeekBar = findViewById(R.id.player_half_seekbar);
        fullTotalTimeView = findViewById(R.id.player_full_sum_length);
        fullLeftTimeView = findViewById(R.id.player_full_left_length);
        fullSeekBar = findViewById(R.id.player_full_seekbar);

        // One listener serves both seek bars, so dragging either one seeks the same player.
        halfSeekBar.setOnSeekBarChangeListener(seekBarListener);
        fullSeekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton = findViewById(R.id.player_player_btn);
        playButton.setOnClickListener(new MediaPlayerActivity$1(this));

        fullscreenButton = findViewById(R.id.player_full_btn);
        fullscreenButton.setOnClickListener(new MediaPlayerActivity$2(this));

        halfLayout = findViewById(R.id.player_half_layout);
        fullLayout = findViewById(R.id.player_full_layout);
        showControls = findViewById(R.id.player_show);
        progressView = findViewById(R.id.player_progress);

        findViewById(R.id.player_back_btn).setOnClickListener(new MediaPlayerActivity$3(this));

        initPlayer();

        // Without a network the screen finishes with a toast; otherwise the stream is resolved on
        // a background thread.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DimensUtils.showToast(this, R.drawable.close_popup_textpage, R.string.media_network_error);
            finish();
        } else {
            if (json == 1) {
                new VideoInfoThread(videoUrl).start();
            } else {
                String referer = intent.getStringExtra("referer_url");
                String userAgent = intent.getStringExtra("user_agent");
                Map<String, String> headers = null;
                // Headers are built only when a referer or user agent was supplied; with neither,
                // PageFetchThread receives null.
                if (!AppHelpers.isEmpty(referer) || !AppHelpers.isEmpty(userAgent)) {
                    headers = new HashMap<String, String>();
                    if (!AppHelpers.isEmpty(referer)) {
                        headers.put("Referer", referer);
                    }
                    if (!AppHelpers.isEmpty(userAgent)) {
                        headers.put("User-Agent", userAgent);
                    }
                }
                new PageFetchThread(handler, videoUrl, headers).start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复进度刷新
        handler.sendEmptyMessage(104);
        // Opens a watch interval that onPause closes.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the time since onResume only for a positive groupId and positive elapsed time, e.g.
        // resumed at 10 000 ms and paused at 25 000 ms adds 15 000.
        if (resumeTime > 0) {
            if (groupId > 0) {
                long duration = System.currentTimeMillis() - resumeTime;
                if (duration > 0) {
                    playDuration += duration;
                }
            }
        }
        // Reported only when the activity is finishing, so ordinary pauses just keep adding to
        // playDuration.
        if (isFinishing() && groupId > 0) {
            if (playDuration > 0) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("item_id", itemId);
                    obj.put("aggr_type", aggrType);
                } catch (JSONException e) {
                    // ignore
                }
                EventLogger.onEvent(this, "video", "play_done", groupId, playDuration, obj);
            }
        }
        // Zeroing resumeTime keeps a second onPause without an onResume from counting the same
        // interval again.
        resumeTime = 0;
    }

    @Override
    protected final void setFullScreen(boolean isFullScreen) {
        // True selects the half layout in portrait and false the full layout in landscape; both
        // change before the base class handles the same flag.
        if (isFullScreen) {
            halfLayout.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.GONE);
            isHalfScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            halfLayout.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);
            isHalfScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.setFullScreen(isFullScreen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger lift toggles the overlay only once the player is prepared and the loading
        // indicator is gone; any pending hide is cancelled first, and showing the overlay
        // schedules a fresh hide after 4000 ms.
        if (event.getAction() == MotionEvent.ACTION_UP
                && progressView.getVisibility() == View.GONE && prepared) {
            handler.removeMessages(105);
            if (showControls.getVisibility() == View.GONE) {
                showControls.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(105, 4000);
            } else {
                showControls.setVisibility(View.GONE);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Turns milliseconds into zero-padded mm:ss without wrapping at an hour: 125 000 ms gives
     * 02:05 and 3 725 000 ms gives 62:05.
     */
    private static String formatTime(long time) {
        long s = time / 1000;
        int min = (int) (s / 60);
        int sec = (int) (s % 60);
        String minStr = min > 9 ? String.valueOf(min) : "0" + min;
        String secStr = sec > 9 ? String.valueOf(sec) : "0" + sec;
        return minStr + ":" + secStr;
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the views are no longer valid are dropped before the base
        // class sees them.
        if (!isViewValid()) {
            return;
        }
        super.handleMsg(msg);
        switch (msg.what) {
            // Updates both control sets and re-posts itself a second later, e.g. duration 200 000
            // and position 50 000 show 03:20 and -02:30; once isCompleted is set the chain stops
            // until onResume or a play click sends 104 again.
            case 104:
                if (!isCompleted) {
                    long duration = getDuration();
                    long position = getCurrentPosition();
                    halfTotalTimeView.setText(formatTime(duration));
                    fullTotalTimeView.setText(formatTime(duration));
                    halfLeftTimeView.setText("-" + formatTime(duration - position));
                    fullLeftTimeView.setText("-" + formatTime(duration - position));
                    halfSeekBar.setMax((int) duration);
                    halfSeekBar.setProgress((int) position);
                    fullSeekBar.setMax((int) duration);
                    fullSeekBar.setProgress((int) position);

                    Message messageProgress = handler.obtainMessage(104);
                    handler.sendMessageDelayed(messageProgress, 1000);
                }
                return;
            // Hides the overlay after the delay scheduled by onTouchEvent or onCompletion.
            case 105:
                showControls.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false while finishing reports the error as unhandled, which under the
        // MediaPlayer contract leads to the completion listener being called.
        if (!isViewValid() || isFinishing()) {
            return false;
        }
        // Clearing prepared stops touches from toggling the overlay.
        prepared = false;
        switch (what) {
            // Only a dead media server causes the player to be released and rebuilt; other errors
            // keep the current instance.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initPlayer();
                break;
        }
        // Every handled error is passed on to handleResult with code 103.
        handleResult(103, null);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the 104 refresh chain, rewinds both seek bars to 0 and shows the overlay if
        // prepared, with a hide scheduled 4000 ms later.
        isCompleted = true;
        playButton.setBackgroundResource(R.drawable.new_play_video);

        long duration = getDuration();
        halfSeekBar.setMax((int) duration);
        fullSeekBar.setMax((int) duration);
        halfSeekBar.setProgress(0);
        fullSeekBar.setProgress(0);
        handler.removeMessages(105);
        if (prepared) {
            showControls.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessageDelayed(105, 4000);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts right after the base class's prepare handling, and hiding the loading
        // indicator is what enables overlay toggling in onTouchEvent.
        super.onPrepared(mp);
        mp.start();
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected final SurfaceView createSurfaceView() {
        return findViewById(R.id.player_surface);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Seeks only while the user is dragging: tracking is true between start and stop touch, so the
     * setProgress calls from message 104 and onCompletion move the bar without seeking.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean tracking = false;

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (tracking) {
                seekTo(progress);
            }
        }
    };
}
