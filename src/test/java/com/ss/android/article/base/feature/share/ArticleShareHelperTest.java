/*
 * Checks ArticleShareHelper's share dialog. share() opens the dialog for an article and returns
 * the latest dialog, or null; offered() lists the shown texts in the dialog's view tree; item()
 * finds the clickable parent of a label. The system share item's click is followed to the chooser
 * intent, whose wrapped ACTION_SEND intent carries the subject and the text.
 */
package com.ss.android.article.base.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The article's share dialog: it offers the share targets of its mode and a tap on one shares the
 * article (the system share sheet gets the title and the article's share address); an article
 * that is no web page has no text share; a pinned article opens no dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleShareHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A new activity for each test, so intents one test started are not read by the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The share text is built from the title and shareUrl set here, as the system share assertions
     * show.
     */
    private static Article article() {
        Article article = new Article(11L, 12L, 0);
        article.title = "Rain tomorrow";
        article.shareUrl = "http://news.example/a/11/";
        return article;
    }

    private Dialog share(Article article) {
        // Idles so the dialog is shown before getLatestDialog reads it; the result is null when no
        // dialog was shown, as for a pinned article.
        new ArticleShareHelper(activity, null, null, 200).share(article, 11L, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects every TextView in the tree, depth-first in child order; only ViewGroups are
     * descended.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Only shown views count, so an entry the dialog hides (such as the text share of a non-page
     * article) is left out.
     */
    private static List<String> offered(Dialog dialog) {
        List<TextView> views = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), views);
        List<String> out = new ArrayList<>();
        for (TextView view : views) {
            if (view.isShown()) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    /**
     * Returns the parent of the first TextView with this exact text, since the parent is the item
     * that takes the click. It throws if no label matches, so the test fails with the missing
     * label's name.
     */
    private static View item(Dialog dialog, String text) {
        List<TextView> views = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (text.contentEquals(view.getText())) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError("not offered: " + text);
    }

    @Test
    public void theDialogOffersTheTargetsAndTheSystemShareSharesTheArticle() {
        // The list check below skips the first shown text and compares the next three with the
        // system share, the text share and cancel.
        Dialog dialog = share(article());
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // the lite app's dialog leaves out WeChat and QQ: the system share sheet and the text share
        assertEquals(List.of(activity.getString(R.string.action_system_share),
                activity.getString(R.string.action_text_share), activity.getString(android.R.string.cancel)),
                offered(dialog).subList(1, 4));

        item(dialog, activity.getString(R.string.action_system_share)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser may be started from the application or from the activity, so both are
        // checked.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (chooser == null) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Shared: Rain tomorrow", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the title, a space, and the share URL with tt_from=android_share appended;
        // startsWith allows more after that.
        assertTrue(text, text.startsWith("Rain tomorrow http://news.example/a/11/?tt_from=android_share"));
        // A tap on a target also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anArticleThatIsNoPageHasNoTextShareAndAPinnedOneNoDialog() {
        Article video = article();
        // articleType 1 counts as no web page here: the system share stays and the text share
        // goes.
        video.articleType = 1;
        List<String> offered = offered(share(video));
        assertTrue(offered.contains(activity.getString(R.string.action_system_share)));
        assertFalse(offered.contains(activity.getString(R.string.action_text_share)));
        // Resets the recorded dialogs; without it the pinned case's getLatestDialog would return
        // this video's dialog instead of null.
        ShadowDialog.reset();

        Article pinned = article();
        pinned.pinned = true;
        assertNull(share(pinned));
    }
}
