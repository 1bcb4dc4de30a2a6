package com.ss.android.article.base.feature.detail2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ss.android.article.base.feature.detail2.article.NewArticleDetailFragment;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.detail.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The article's detail screen opened on its intent (a single article by its ids): the page asks the
 * article's detail of the server on 127.0.0.1 and shows the content it answers in the page's web
 * view.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDetailActivityTest {
    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        UrlUtils.setApiHost("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent articleIntent(long groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class);
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("item_id", groupId);
        return intent;
    }

    @Test
    public void anArticleOpensAndShowsTheContentTheServerGives() throws Exception {
        answer = "{\"message\":\"success\",\"data\":{\"group_id\":1001,\"item_id\":1001,"
                + "\"title\":\"Rain in spring\",\"article_url\":\"http://127.0.0.1/a/1001\","
                + "\"content\":\"<p>It rained all day.</p>\"}}";
        ActivityController<NewDetailActivity> controller =
                Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1001L)).setup();
        NewDetailActivity activity = controller.get();
        NewArticleDetailFragment page = (NewArticleDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertNotNull(page);
        WebView webView = (WebView) page.getView().findViewById(R.id.detail_web_view);
        await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        assertEquals("/article/full/lite/14/1/1001/1001/0/0/", paths.get(0));
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("<p>It rained all day.</p>", shown.data);
        assertEquals("http://127.0.0.1/a/1001", shown.baseUrl);
        assertEquals("Rain in spring", activity.getArticleItem().title);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.toolBar.getVisibility());
        assertTrue(activity.getErrorView().getVisibility() != View.VISIBLE);
    }
}
