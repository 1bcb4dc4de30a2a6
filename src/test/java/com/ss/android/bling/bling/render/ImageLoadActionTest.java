package com.ss.android.bling.bling.render;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ss.android.article.base.feature.FeedTestServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import lorriren.model.api.response.NPipeLine;
import lorriren.model.data.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadActionTest {

    /** A cover whose transformation can't be built (its pipeline list holds an empty entry) ends the load with that error. */
    @Test
    public void aCoverThatCannotBeBuiltEndsTheLoadWithItsError() throws Exception {
        Card.CoverSpec spec = new Card.CoverSpec();
        spec.pipelines = new ArrayList<>();
        spec.pipelines.add(null);
        AtomicReference<Throwable> error = new AtomicReference<>();
        Observable.create(new ImageLoadAction(RuntimeEnvironment.getApplication(), Uri.parse("file:///none.jpg"), 40, 30, spec))
                .subscribe(pair -> { }, error::set);
        assertTrue(FeedTestServer.await(() -> error.get() instanceof NullPointerException));
    }
}
