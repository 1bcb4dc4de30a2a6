package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.ss.android.account.AccountManager2;
import com.ss.android.eyeu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadTest {

    private HttpServer server;
    private final BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(4);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            requests.add(new String[]{exchange.getRequestURI().getPath(), body.toString("ISO-8859-1")});
            byte[] out = "{\"message\":\"success\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        AccountManager2.setHosts(null, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        AccountManager2.setHosts(null, null);
    }

    @Test
    public void submittingFeedbackUploadsEachAttachedPicture() throws Exception {
        SettingHelpActivity activity = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View attached = new View(activity);
        attached.setTag(picture.getAbsolutePath());
        activity.addGroupView.addView(attached);
        activity.feedBackEdt.setText("the flash does not work");
        assertTrue(activity.submitView.isEnabled());

        activity.findViewById(R.id.setting_help_submit).performClick();

        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("/2/user/upload_image/", request[0]);
        assertTrue(request[1].contains("name=\"file\"; filename=\"shot.png\""));
    }
}
