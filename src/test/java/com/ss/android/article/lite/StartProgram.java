/*
 * Runs the app under Robolectric with a local server and prints where it ends up. The custom
 * runner's constructor runs before Robolectric builds the Application, so the rewritten host
 * settings are system properties before the app starts. start() builds the first intent and
 * launches each activity. It lets the main looper and real time run together, then follows the
 * next start that the shadow application recorded. texts() and draw() then walk the last screen's
 * view tree, or the showing dialog's, depth first.
 */
package com.ss.android.article.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The start command (README, "Starting the program"): the stand-in for the app's servers (stubs/server,
 * its store -Dserver.store) on a free port of 127.0.0.1, the build's host settings pointed at it; the
 * Application from the manifest, then the launcher activity or the one named by -Dstart.activity,
 * following the activities it starts; prints the texts on the last screen (and of a dialog it shows)
 * and writes a PNG of it (-Dstart.png, default target/screen.png).
 * Not a test of the normal run (its name matches none of surefire's patterns).
 */
@RunWith(StartProgram.WithServer.class)
@Config(application = ArticleApplication.class)
public class StartProgram {

    /** Starts the server before Robolectric makes the Application, and points the hosts at it. */
    public static final class WithServer extends RobolectricTestRunner {
        public WithServer(Class<?> testClass) throws Exception {
            super(testClass);
            // Port 0 asks for a free port, which server.port() then reports; without
            // -Dserver.store the server uses StubServer.DEFAULT_STORE.
            StubServer server = StubServer.start(0, System.getProperty("server.store", StubServer.DEFAULT_STORE));
            // the build's settings that name the server's own port name this run's instead
            Properties settings = new Properties();
            // The path is relative to the working directory, so the run must start in the module's
            // folder; a missing file throws here and the test never runs.
            try (InputStream in = new FileInputStream("src/main/assets/ss.properties")) {
                settings.load(in);
            }
            String own = "127.0.0.1:" + StubServer.DEFAULT_PORT;
            for (String key : settings.stringPropertyNames()) {
                if (settings.getProperty(key).contains(own)) {
                    System.setProperty(key, settings.getProperty(key).replace(own, "127.0.0.1:" + server.port()));
                }
            }
            System.out.println("Server: " + server.address() + " (store " + System.getProperty("server.store",
                    StubServer.DEFAULT_STORE) + ")");
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        String name = System.getProperty("start.activity", "");
        // No name gives the launcher intent, which may be null; a name with "://" becomes an
        // ACTION_VIEW intent on that URI, resolved below; anything else is a class name in the
        // app's package.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : name.contains("://") ? new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(name))
                : new Intent().setClassName(app, name);
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity; name one with -Dstart.activity");
        }
        // the user grants what the app asks for at its start (the splash's permission dialog)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // the phone's storage is mounted (the splash ads' pictures are kept there)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Seconds to run each screen, 3 by default; a non-numeric value throws
        // NumberFormatException before anything is launched.
        long wait = Long.parseLong(System.getProperty("start.wait", "3"));
        Activity activity = null;
        // At most five screens are followed, so an app that keeps starting activities stops after
        // the fifth; the loop ends sooner when a screen starts nothing.
        for (int i = 0; i < 5 && intent != null; i++) {
            if (intent.getComponent() == null) {
                // an implicit intent (a scheme, an action): the activity the manifest gives it
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("No activity for " + intent);
                    break;
                }
                // Made explicit in place, because launch() reads the component's class name.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            activity = launch(intent);
            // the looper's clock keeps pace with the background threads' answers, as on a phone
            for (long ms = 0; ms < wait * 1000; ms += 100) {
                // With the default 3 seconds this makes 30 steps; each advances the looper's clock
                // 100 ms and sleeps 100 ms of real time, so answers posted by background threads
                // arrive near the simulated time they are due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Takes the oldest start not yet read from the shadow application; null ends the loop
            // and leaves the current activity as the last screen.
            intent = shadowOf(app).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(root, new ArrayList<>())) {
            System.out.println("  " + text);
        }
        // When a dialog is still showing, root switches to its decor view, so the PNG below shows
        // the dialog rather than the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            for (String text : texts(root, new ArrayList<>())) {
                System.out.println("  " + text);
            }
        }
        // ImageIO does not create missing directories, so the PNG's folder must already exist.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        ImageIO.write(draw(root), "png", png);
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Collects texts depth first, each parent before its children; a view that is not VISIBLE
     * hides its whole subtree, empty texts are skipped, and buttons count because they extend
     * TextView.
     */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Draws the laid-out views: plain colour backgrounds, outlines of images and other backgrounds,
     * and the texts in their colours.
     */
    static BufferedImage draw(View root) {
        // BufferedImage rejects a zero width or height, so a root that was never laid out still
        // gives a 1x1 white image.
        BufferedImage image = new BufferedImage(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setStroke(new BasicStroke(1));
        drawView(g, root, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        g.dispose();
        return image;
    }

    /**
     * Draws the view within the visible part of its parent (clip), and its children within its own
     * visible part: what a view lays out beyond its parent (a list's pull header above the list's top)
     * is not painted over its neighbours.
     */
    private static void drawView(Graphics2D g, View view, Rectangle clip) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a list at y 100 to 500 and a header laid out at y 40 to 100, the intersection is
        // empty, so the header and its children are skipped; a partial overlap keeps only the
        // overlap.
        Rectangle visible = clip.intersection(new Rectangle(at[0], at[1], view.getWidth(), view.getHeight()));
        if (visible.isEmpty()) {
            return;
        }
        // The clip is reset for every view, because drawing a sibling's children narrowed it.
        g.setClip(clip);
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            // The alpha is kept, so a translucent background blends over what is already drawn.
            g.setColor(new Color(((ColorDrawable) background).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        } else if (background != null || view instanceof ImageView) {
            g.setColor(Color.LIGHT_GRAY);
            // drawRect covers width plus one pixels, hence the minus one to stay inside the view.
            g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            // getTextSize is in pixels; sizes under 8 are raised to 8.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, (int) text.getTextSize())));
            // One line at the top left inside the padding, its baseline one ascent below; gravity,
            // wrapping and spans are not drawn.
            g.drawString(text.getText().toString(), at[0] + text.getPaddingLeft(),
                    at[1] + text.getPaddingTop() + g.getFontMetrics().getAscent());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawView(g, group.getChildAt(i), visible);
            }
        }
    }
}
