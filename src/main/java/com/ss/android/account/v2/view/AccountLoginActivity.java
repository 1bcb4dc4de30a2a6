/*
 * Hosts the phone login screen inside a sliding drawer that fills the window. onCreate reads the
 * intent extras and puts a MobileLoginFragment into the content area unless the fragment manager
 * already holds one there, then opens the drawer. The activity listens on EventBus between
 * onCreate and onDestroy: StartInputEvent keeps hasInput current, and FinishEvent closes the
 * drawer or finishes the activity. The close button and the back key both check hasInput first, so
 * a user who has typed anything must confirm through the give-up dialog before the drawer closes.
 */
package com.ss.android.account.v2.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.R;
import com.ss.android.account.bus.event.BackStackEvent;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.bus.event.ModifyProfileEvent;
import com.ss.android.account.bus.event.StartInputEvent;
import com.ss.android.account.customview.alert.CustomAlertDialog;
import com.ss.android.account.customview.slidingdrawer.SuperSlidingDrawer;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.activity.BaseToastActivity;

import im.quar.autolayout.utils.AutoLayoutHelper;
import im.quar.autolayout.utils.AutoUtils;

public class AccountLoginActivity extends BaseToastActivity {

    private AccountAction action;

    SuperSlidingDrawer drawer;
    String source;
    private String titleType;
    private ImageView closeImage;
    /**
     * Filled from AppHelpers.isFromLoginDialog, not from the intent, and sent as 1 or 0 with the
     * login-show event.
     */
    private boolean fromDialog;

    private FragmentManager fragmentManager;
    private View content;
    /**
     * Set to true only on the close-button path, just before the drawer starts closing.
     */
    public boolean closeRequested;
    Handler handler;
    /**
     * Makes sure "mobile_login_show" is logged at most once for each activity instance.
     */
    private boolean loginShown = false;
    private CustomAlertDialog dialog;
    /**
     * Holds the value from the latest StartInputEvent; while it is true, closing by button or back
     * key shows the give-up dialog instead.
     */
    boolean hasInput;

    public static enum AccountAction {
        LOGIN, // 登录入口；
    }

    @Override
    public StatusBarHelper.Config getImmersedStatusBarConfig() {
        return new StatusBarHelper.Config().setStatusBarColorRes(R.color.status_bar_color_white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivityAnimType = 1;
        super.onCreate(savedInstanceState);
        // Must run before any fragment posts StartInputEvent, or the activity would miss the first
        // input state; onDestroy unregisters.
        EventBus.register(this);

        action = (AccountAction) getIntent().getSerializableExtra("extra_account_type");
        // A missing or null extra falls back to LOGIN, the enum's only constant.
        if (action == null) {
            action = AccountAction.LOGIN;
        }
        titleType = getIntent().getStringExtra("extra_title_type");
        source = getIntent().getStringExtra("extra_source");
        getIntent().getBooleanExtra("extra_from_dialog", false);
        fromDialog = AppHelpers.isFromLoginDialog(this);
        handler = new Handler();

        setContentView(R.layout.account_login_activity);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;

        drawer = (SuperSlidingDrawer) findViewById(R.id.drawer);
        closeImage = (ImageView) findViewById(R.id.img_close);
        content = findViewById(R.id.content);
        // An expanded offset of scaleValue(0) lets the drawer open to the top; touching outside it
        // closes it.
        drawer.setExpandedOffset(AutoUtils.scaleValue(0));
        drawer.setClosedOnTouchOutside(true);

        fragmentManager = getSupportFragmentManager();
        // After recreation the manager restores the previous fragment, so a new one with arguments
        // is built only when none is found; the replace below then runs with whichever fragment is
        // present.
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new MobileLoginFragment();
            if (!loginShown) {
                AppHelpers.onLoginEvent(this, "mobile_login_show", source, fromDialog ? 1 : 0);
            }
            loginShown = true;
            Bundle args = new Bundle();
            args.putString("extra_title_type", titleType);
            args.putString("extra_source", source);
            args.putBoolean("is_last_fragment", true);
            fragment.setArguments(args);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.commit();

        // The open animation is posted 100 ms later on the decor view instead of being started
        // right away, so it begins after the content set above has been attached.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.animateOpen();
            }
        }, 100);

        drawer.setOnDrawerCloseListener(new SuperSlidingDrawer.DrawerCloseListener(this));
        drawer.setOnDrawerScrollListener(new SuperSlidingDrawer.DrawerScrollListener(this));

        // Keeps the parent from intercepting touches until the finger moves down past the touch slop.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            private final AccountLoginActivity activity = AccountLoginActivity.this;
            private final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            private float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        // On touch down the parent must not intercept, so a tap on the close icon
                        // is not taken as a drawer drag.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A downward move beyond the slop hands the gesture back to the parent.
                        // Example: slop 24 px, down at y=100, move to y=130 gives 30 > 24, so the
                        // drawer can drag.
                        if (event.getY() - downY > touchSlop) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false lets the click listener below still receive the tap.
                return false;
            }
        };
        closeImage.setOnTouchListener(onTouchListener);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With input present, the confirmation dialog replaces the close; nothing else
                // runs.
                if (hasInput) {
                    showGiveUpDialog();
                    return;
                }
                closeRequested = true;
                drawer.animateClose();
                trackLoginClose();
                // The keyboard is hidden 300 ms after the close animation starts, not at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppHelpers.hideSoftKeyboard(AccountLoginActivity.this);
                    }
                }, 300);
            }

        });

        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch down anywhere on the content hides the keyboard; returning false
                        // leaves the touch for the views to handle.
                        AppHelpers.hideSoftKeyboard(AccountLoginActivity.this);
                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The auto-layout helper gets the first chance to inflate each view; the default inflation
        // runs only when it returns null.
        View v = AutoLayoutHelper.createAutoLayoutView(name, context, attrs);
        if (v == null) {
            v = super.onCreateView(name, context, attrs);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        // Dismissing a dialog that is still showing keeps its window from leaking past the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Subscriber
    public void onModifyProfileEvent(ModifyProfileEvent event) {

    }

    @Subscriber
    public void onStartInputEvent(StartInputEvent event) {
        hasInput = event.hasInput;
    }

    @Subscriber
    public void onFinishEvent(FinishEvent event) {
        // An animated close goes through the drawer; otherwise the activity finishes, with the
        // transition variant on Lollipop and later.
        if (event.closeAnimated) {
            drawer.animateClose();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: a fragment on the back stack is popped first and announced with
        // BackStackEvent, and only the last screen reaches the give-up check or the drawer close.
        if (fragmentManager.popBackStackImmediate()) {
            EventBus.post(new BackStackEvent());
        } else if (hasInput) {
            showGiveUpDialog();
        } else {
            drawer.animateClose();
            trackLoginClose();
        }
    }

    /**
     * Logs that the dialog was shown and hides the keyboard. "Continue" only dismisses the dialog,
     * while "give up" clears hasInput and closes the drawer. The dialog is kept in a field so
     * onDestroy can dismiss it.
     */
    final void showGiveUpDialog() {
        AppHelpers.onLoginEvent(this, "cancel_register_dialog_show", source);
        AppHelpers.hideSoftKeyboard(this);
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.title = getString(R.string.account_confirm_give_up_register);
        final AccountLoginActivity activity = this;
        builder.setPositiveListener(getString(R.string.account_continue_register), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppHelpers.onLoginEvent(activity, "cancel_register_click_continue", activity.source);
            }
        });
        builder.setNegativeListener(getString(R.string.account_give_up), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelpers.onLoginEvent(activity, "cancel_register_click_confirm", activity.source);
                dialog.dismiss();
                // Cleared before closing, so a later back press or close tap will not ask again.
                activity.hasInput = false;
                activity.drawer.animateClose();
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    final void trackLoginClose() {
        // The close is logged only while the content area holds the phone login fragment; the null
        // check covers calls made before onCreate assigns the manager.
        if (fragmentManager != null && fragmentManager.findFragmentById(R.id.content) instanceof
                MobileLoginFragment) {
            AppHelpers.onLoginEvent(this, "mobile_login_close", source);
        }
    }

}
