/*
 * Shows a push notification as a card over the lock screen, built entirely from intent extras.
 * launch starts it in a new task. onCreate sets window flags, looks up the views, builds the image
 * loader and passes the intent to handleIntent; onNewIntent sends later intents through the same
 * path. Tapping the card reports a click, cancels the matching system notification and opens the
 * target intent. The close button, or releasing a touch outside the card, just finishes. onStart
 * writes the current date and time into the header each time the screen becomes visible.
 */
package com.ss.android.newmedia.message.lockscreen;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.message.MessageImageLoader;
import com.ss.android.newmedia.message.PushStatsReporter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenNotificationActivity extends Activity {

    private View root;
    private View content;

    private ImageView smallImage;
    private TextView title;
    private TextView text;

    private String bigImageUrl;
    private ImageView bigImage;

    private TextView tvTime;
    private TextView tvData;


    private ImageView btnClose;

    /**
     * Static, so it is shared by all instances; every onCreate replaces it with one sized from the
     * lockscreen image dimensions.
     */
    private static BaseImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Window window = getWindow();

        // On KitKat and later, translucent status and navigation bars let the wallpaper background
        // reach behind the system bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Lets the card appear over the keyguard and dismiss a non-secure keyguard. The flags are
        // added before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lockscreen_notification_text);

        root = findViewById(R.id.root);
        content = findViewById(R.id.content);

        smallImage = (ImageView) findViewById(R.id.small_image);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.time);
        text = (TextView) findViewById(R.id.text);

        bigImage = (ImageView) findViewById(R.id.big_image);

        tvTime = (TextView) findViewById(R.id.tv_time);
        tvData = (TextView) findViewById(R.id.tv_data);

        btnClose = (ImageView) findViewById(R.id.btn_close);

        // 设置 image 加载器
        {
            TaskInfo httpUtil = new TaskInfo();
            ImageManager imageConfig = new ImageManager(getApplicationContext());
            Resources res = getResources();
            int lockscreen_height = res.getDimensionPixelSize(R.dimen.lockscreen_image_heigh);
            int lockscreen_width = res.getDimensionPixelSize(R.dimen.lockscreen_image_width);
            imageLoader = new MessageImageLoader(getApplicationContext(), httpUtil, imageConfig, lockscreen_width, lockscreen_height);
        }
        // Must run after the views and the loader exist, because handleIntent binds listeners and
        // loads images into them.
        handleIntent(getIntent());

        final WeakReference<Activity> activity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Without any extras there is nothing to show, so the activity closes itself.
        if (intent == null || intent.getExtras() == null || intent.getExtras().isEmpty()) {
            finish();
            return;
        }
        final String smallImageUrl = intent.getStringExtra("small_image_url");
        final String titleText = intent.getStringExtra("title");
        intent.getStringExtra("time");
        final String content = intent.getStringExtra("text");
        bigImageUrl = intent.getStringExtra("big_image_url");
        final String openIntentUri = intent.getStringExtra("open_intent");
        final int notificationId = intent.getIntExtra("notification_id", 0);
        // The show event is reported before the open_intent check, so it is also counted for
        // notifications that then finish without displaying.
        PushStatsReporter.reportEvent(getApplicationContext(), "lock_push_show", notificationId, -1L, false);
        if (TextUtils.isEmpty(openIntentUri)) {
            finish();
            return;
        }
        Intent i = null;
        final Activity activity = this;
        try {
            // The stored URI string is turned back into the Intent to open; a malformed value
            // drops into the catch and closes the screen.
            i = Intent.parseUri(openIntentUri, 0);
            final Intent openIntent = i;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The notification is cancelled by the "app_notify" tag plus its id, so
                        // only that tagged notification is removed.
                        PushStatsReporter.reportEvent(activity.getApplicationContext(), "lock_push_click", notificationId, -1L, false);
                        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("app_notify", notificationId);
                        // setFlags replaces any flags parsed from the URI with NEW_TASK alone.
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(openIntent);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    // Runs even when starting the target fails, so the card never stays up after a
                    // tap.
                    activity.finish();
                }
            };
            this.content.setOnClickListener(clickListener);
            this.bigImage.setOnClickListener(clickListener);
            this.btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            finish();
            return;
        }
        Drawable wallpaper = getWallpaperDrawable();
        if (wallpaper != null) {
            // The wallpaper is used as the background only when getWallpaperDrawable returns a
            // bitmap.
            root.setBackgroundDrawable(wallpaper);
        }
        //noinspection deprecation
        this.content.setBackgroundColor(getResources().getColor(R.color.notification_material_background_color));

        if (!TextUtils.isEmpty(bigImageUrl)) {
            // With a big image the text card shrinks to 56dp to make room for it; without one it
            // is 86dp.
            this.content.getLayoutParams().height = (int) dp2px(56);
        } else {
            this.content.getLayoutParams().height = (int) dp2px(86);
        }

        if (TextUtils.isEmpty(smallImageUrl)) {
            smallImage.setVisibility(View.GONE);
        } else {
            smallImage.setVisibility(View.VISIBLE);
            imageLoader.displayUrl(smallImage, smallImageUrl, smallImageUrl);
        }

        if (TextUtils.isEmpty(bigImageUrl)) {
            this.bigImage.setVisibility(View.GONE);
        } else {
            this.bigImage.setVisibility(View.VISIBLE);
            imageLoader.displayUrl(this.bigImage, bigImageUrl, bigImageUrl);
        }

        // Checked only after the images have been requested, so a notification with no title or
        // text still starts those loads before finishing.
        if (TextUtils.isEmpty(titleText) || TextUtils.isEmpty(content)) {
            finish();
            return;
        }

        title.setText(titleText);
        text.setText(content);
        // Without a big image the body text gets two lines instead of one, matching the taller
        // card.
        text.setMaxLines(TextUtils.isEmpty(bigImageUrl) ? 2 : 1);
        // Under standard touch dispatch, root sees only touches that no clickable child consumed,
        // so releasing or cancelling a touch outside the card and big image dismisses the screen.
        // Returning true consumes the whole gesture.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        activity.finish();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Uses the system display metrics rather than the activity's resources; for example, at
     * density 3 the value 56 becomes 168 pixels.
     */
    private static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Any failure reading the wallpaper is swallowed, and non-bitmap drawables are discarded, so
     * callers only ever see a BitmapDrawable or null.
     */
    private Drawable getWallpaperDrawable() {
        Drawable wallpaper = null;
        WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
        if (wm != null) {
            try {
                wallpaper = wm.getDrawable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return wallpaper instanceof BitmapDrawable ? wallpaper : null;
    }

    /**
     * setClass overwrites any component already on the intent. NEW_TASK is required because the
     * caller's context may not be an activity. Any failure, including a null intent, is printed
     * and ignored.
     */
    public static void launch(Context context, Intent i) {
        if (context == null) {
            return;
        }
        try {
            i.setClass(context, LockScreenNotificationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both formats use the default locale; the date shows month, day and full weekday name.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM月dd日 EEEE");

        Date curDate = new Date(System.currentTimeMillis());//获取当前时间

        String dateText = dateFormatter.format(curDate);

        tvData.setText(dateText);


        // "hh" is a 12-hour clock with no AM/PM marker, so 14:05 is shown as 02:05. The value is
        // set once per onStart and does not tick.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm");

        String timeText = timeFormatter.format(curDate);

        tvTime.setText(timeText);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
