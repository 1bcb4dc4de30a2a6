package com.ss.android.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.account.model.ActionData;
import com.ss.android.account.task.ActionDataBatch;
import com.ss.android.article.base.feature.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's handler takes the server's answers to item actions: a batch result (1033)
 * carries one ActionData each, and the counts of those the server accepted go into their items.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionControllerTest {
    @Test
    public void aBatchResultUpdatesTheCountsOfEachItem() {
        ActionController controller = new ActionController(RuntimeEnvironment.getApplication());
        Article first = new Article(1002L, 1002L, 0);
        Article second = new Article(1003L, 1003L, 0);
        ActionDataBatch batch = new ActionDataBatch();
        batch.actionDataList.add(accepted(first, 5));
        batch.actionDataList.add(accepted(second, 9));

        controller.handler.sendMessage(controller.handler.obtainMessage(1033, batch));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, first.diggCount);
        assertEquals(9, second.diggCount);
    }

    private static ActionData accepted(Article item, int diggCount) {
        ActionData data = new ActionData("digg", System.currentTimeMillis(), item, null);
        data.mSuccess = true;
        data.mDiggCount = diggCount;
        data.mMsgValue = 1005;
        return data;
    }
}
