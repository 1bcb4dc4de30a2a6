/*
 * Groups several unrelated callbacks in one deprecated class: Facebook login permission setup, a
 * WeakHandler callback that folds dig results into a FeedItem's counters, two rx operator hooks,
 * and a replay buffer bounded by count and by age. The replay buffer is a singly linked list of
 * timestamped nodes whose head is a sentinel, so head's own value is never replayed. a(T) appends
 * at tail and moves head forward to evict, while a(Throwable) and c() trim expired nodes and then
 * mark the buffer done through the volatile flag on. a(ReplayProducer) drains from each
 * subscriber's saved node up to its requested amount. The read and publish permission setters
 * exclude each other: once one has run, the other throws.
 */
package com.bytedance.article.common.action;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.b.h;
import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.LoginAuthorizationType;
import com.facebook.internal.t;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.share.a;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.batch.BatchActionResult;
import com.ss.android.account.model.ActionData;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.action.ActionManager;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.model.FeedItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Completable;
import rx.Subscriber;
import rx.internal.operators.CompletableOnSubscribeConcatArray$ConcatInnerSubscriber;
import rx.internal.operators.n;
import rx.internal.operators.n$1;
import rx.subjects.ReplaySubject;
import rx.subjects.ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode;

@Deprecated
public final class CellPagerAdapter<T> implements h, WeakHandler.MessageCallback, GraphRequest.b, ReplaySubject.a<T> {
    public AccessToken accessToken;
    public String appId;
    public String authType;
    /**
     * Null until one of the setters picks READ or PUBLISH.
     */
    public LoginAuthorizationType authorizationType;
    public com.facebook.f<a> callback;
    public String caption;
    public String contentUrl;
    public DefaultAudience defaultAudience;
    public String description;
    /**
     * Written by a(Throwable) just before on is set, so a drain that sees on as true reads it;
     * null at that point means normal completion.
     */
    private Throwable error;
    public Bundle extras;
    public Fragment fragment;
    /**
     * Sentinel whose successor holds the oldest replayable value; volatile because drains read it
     * while a(T) and trimHead move it.
     */
    private volatile ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<T> head;
    public int height;
    public String imageUrl;
    public boolean isRetry;
    public LoginBehavior loginBehavior;
    /** Values older than this are dropped; a subscriber that joins later is replayed the newer ones. */
    public long maxAgeMillis = Long.MAX_VALUE;
    /** At most this many values are kept for replay. */
    public int limit = Integer.MAX_VALUE;
    /**
     * Done flag, written after the last node and the error, so a reader that sees it true also
     * sees both.
     */
    private volatile boolean on;
    public List<String> permissions;
    public int requestCode;
    /**
     * Number of value nodes after head, checked against limit by a(T) to decide whether the oldest
     * one must go.
     */
    private int size;
    public int style;
    public String tag;
    /**
     * Last node of the list; a(T) links new nodes onto it.
     */
    private ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<T> tail;
    public Class<?> targetClass;
    public String title;
    public int width;

    /**
     * Starts with one sentinel node (null value, timestamp 0) as both head and tail, so a(T)
     * always has a node to link onto and drains always have a node to start from.
     */
    public CellPagerAdapter() {
        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<T> n = new ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<>(null, 0L);
        this.tail = n;
        this.head = n;
    }

    /**
     * Throws only if publish permissions were chosen; a second call simply replaces the list, and
     * no empty check is made here.
     */
    public final void setReadPermissions(List<String> permissions) {
        if (LoginAuthorizationType.PUBLISH.equals(authorizationType)) {
            throw new UnsupportedOperationException("Cannot call setReadPermissions after setPublishPermissions" + " has been called.");
        }
        this.permissions = permissions;
        authorizationType = LoginAuthorizationType.READ;
    }

    /**
     * Checks the read-permission lock first, then rejects a list that t.a flags; a rejected call
     * leaves permissions and authorizationType unchanged.
     */
    public final void setPublishPermissions(List<String> permissions) {
        if (LoginAuthorizationType.READ.equals(authorizationType)) {
            throw new UnsupportedOperationException("Cannot call setPublishPermissions after setReadPermissions" + " has been called.");
        } else if (t.a(permissions)) {
            throw new IllegalArgumentException("Permissions for publish actions cannot be null or empty.");
        } else {
            this.permissions = permissions;
            authorizationType = LoginAuthorizationType.PUBLISH;
        }
    }

    /**
     * Always returns null.
     */
    public static synchronized CellPagerAdapter getInstance() {
        return null;
    }

    /**
     * 0L > 0L is false, so this always returns false and the && short-circuits before any
     * ErrorCodeResolver or AppHelpers call.
     */
    public static boolean isAvailable() {
        return 0L > 0L && ErrorCodeResolver.isValid((String) null) && ErrorCodeResolver.isValid((String) null)
                && !AppHelpers.isEmpty((String) null);
    }

    @Override
    public final void a(GraphResponse response) {
    }

    /**
     * 1005 and 1006 carry one ActionData and 1033 a BatchActionResult; any other what value, or a
     * payload of another type, is ignored.
     */
    @Override
    public final void handleMsg(Message msg) {
        switch (msg.what) {
            case 1005:
                if (msg.obj instanceof ActionData) {
                    processAction(true, (ActionData) msg.obj);
                    return;
                }
                return;
            case 1006:
                if (msg.obj instanceof ActionData) {
                    processAction(false, (ActionData) msg.obj);
                    return;
                }
                return;
            case 1033:
                if (msg.obj instanceof BatchActionResult) {
                    List<ActionData> actionDataList = ((BatchActionResult) msg.obj).actionDataList;
                    // Each item of the batch is handled as its own 1005 or 1006 message would be,
                    // by its mMsgValue.
                    int N = actionDataList.size();
                    for (int i = 0; i < N; i++) {
                        ActionData actionData = (ActionData) actionDataList.get(i);
                        processAction(actionData.mMsgValue == 1005, actionData);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns at once unless isDig is true and both data and its item exist, so only 1005-type
     * results get further. Only a platform index above 0 goes on: the share toast and logout check
     * run when platforms were given, and the counters are then recorded through
     * ActionManager.recordCounts.
     */
    private static void processAction(boolean isDig, ActionData data) {
        boolean needNotify = true;
        if (data == null || data.mItem == null || !isDig) {
            return;
        }
        int index = AccountManager2.getPlatformIndex(data.mAction);
        if (index > 0) {
            FeedItem item = data.mItem;
            if (data.mPlats != null && !data.mPlats.isEmpty()) {
                boolean needLogout;
                if (data.mRepostSuccess) {
                    Set<String> errorPlatSet = new HashSet<>();
                    // mExpiredPlatform is a comma-separated list of platform names. Any entry
                    // forces a user info refresh and leaves those platforms out of the toast; for
                    // example, "a,b" with platforms a, b and c toasts only c's name.
                    if (!AppHelpers.isEmpty(data.mExpiredPlatform)) {
                        needLogout = true;
                        try {
                            // The -1 limit keeps trailing empty entries instead of dropping them.
                            String[] items = data.mExpiredPlatform.split(",", -1);
                            if (items != null) {
                                errorPlatSet.addAll(Arrays.asList(items));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        needLogout = false;
                    }
                    // Joins the verbose names of the platforms not in errorPlatSet, with the
                    // delimiter string between names and none before the first, then fills the
                    // joined text into the success pattern for the toast.
                    StringBuffer sb = new StringBuffer();
                    boolean isFirst = true;
                    for (PlatformItem platform : data.mPlats) {
                        if (!errorPlatSet.contains(platform.mName)) {
                            if (!isFirst) {
                                sb.append(BaseApplication.getAppContext().getString(com.ss.android.feed.R.string.ss_send_success_delimiter));
                            }
                            isFirst = false;
                            sb.append(BaseApplication.getAppContext().getString(platform.mVerbose));
                        }
                    }
                    DimensUtils.showToast(BaseApplication.getAppContext(), com.ss.android.feed.R.drawable.close_popup_textpage,
                            String.format(BaseApplication.getAppContext().getString(com.ss.android.feed.R.string.ss_send_success_pattern), new Object[]{sb}));
                } else {
                    // On a failed repost, only post errors 105 and 108 trigger the refresh.
                    needLogout = data.mPostError == 105 || data.mPostError == 108;
                }
                if (needLogout) {
                    AccountManager2.getInstance().refreshUserInfo(BaseApplication.getAppContext());
                }
            }
            // A negative count means that field is absent. Digg, bury and like counts only grow,
            // since the larger of the stored and reported values wins, while repin is overwritten.
            // Each present counter sets changed even when the stored value is kept: a stored
            // diggCount of 7 with 5 reported stays 7, but changed becomes true.
            if (data.mSuccess) {
                boolean changed = false;
                if (data.mDiggCount >= 0) {
                    if (item.diggCount < data.mDiggCount) {
                        item.diggCount = data.mDiggCount;
                    }
                    changed = true;
                }
                if (data.mBuryCount >= 0) {
                    if (item.buryCount < data.mBuryCount) {
                        item.buryCount = data.mBuryCount;
                    }
                    changed = true;
                }
                if (data.mLikeCount >= 0) {
                    if (item.likeCount < data.mLikeCount) {
                        item.likeCount = data.mLikeCount;
                    }
                    changed = true;
                }
                if (data.mRepinCount >= 0) {
                    item.repinCount = data.mRepinCount;
                    // A repinned item never shows fewer than 1 repin, even when the reported count
                    // is 0.
                    if (item.userRepin && item.repinCount <= 0) {
                        item.repinCount = 1;
                    }
                    changed = true;
                }
                // A present comment count keeps notification on; otherwise notification depends on
                // whether any of the four counters above was present.
                if (data.mCommentCount >= 0) {
                    item.commentCount = data.mCommentCount;
                } else {
                    needNotify = changed;
                }
                ActionManager.getInstance();
                ActionManager.recordCounts(index, data.mTimeMillis, item, needNotify);
                return;
            }
            // A failed action still records the unchanged item, with notification off.
            ActionManager.getInstance();
            ActionManager.recordCounts(index, data.mTimeMillis, item, false);
        }
    }

    @Override
    public final void call_2(Object x0) {
        Completable.CompletableSubscriber subscriber = (Completable.CompletableSubscriber) x0;
        // parent.sd goes to onSubscribe before next() starts, so the subscriber holds its
        // subscription before any work begins.
        CompletableOnSubscribeConcatArray$ConcatInnerSubscriber parent = new CompletableOnSubscribeConcatArray$ConcatInnerSubscriber(subscriber, null);
        subscriber.onSubscribe(parent.sd);
        parent.next();
    }

    @Override
    public final Object call(Object x0) {
        Subscriber child = (Subscriber) x0;
        n p = new n<>(child);
        child.a(p);
        child.a(new n$1(p));
        return p;
    }

    /**
     * Appends the value stamped with rx.e.b(), then moves head forward: by one node when size is
     * at limit, and past every following node stamped at or before now minus maxAgeMillis,
     * lowering size for each. Example: with limit 2 and S->A->B, adding C makes A the sentinel, so
     * B and C stay replayable and size stays 2.
     */
    @Override
    public final void a(T t) {
        long now = rx.e.b();
        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<T> n = new ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<>(t, now);
        // The node is linked before tail moves, so a drain walking from head can reach it as soon
        // as it is set.
        this.tail.set(n);
        this.tail = n;
        // From here now holds the cutoff: nodes stamped at or before it have expired.
        now -= maxAgeMillis;
        int e = this.size;
        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode<T> timedNode = this.head;
        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode olde;
        if (e == limit) {
            // With the buffer full the walk starts one node past head, so the count is not
            // decremented for the head itself.
            olde = timedNode.get();
        } else {
            // Not full: the walk starts at head itself, and size grows by one for the new node.
            olde = timedNode;
            e++;
        }
        // skip nodes that are older than the max age
        while (true) {
            ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode timedNode2 = (ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode) olde.get();
            if (timedNode2 == null) {
                break;
            } else if (timedNode2.timestamp > now) {
                break;
            } else {
                e--;
                olde = timedNode2;
            }
        }
        this.size = e;
        if (olde != timedNode) {
            this.head = olde;
        }
    }

    /**
     * Trims first, then stores error before the volatile on, so a drain that reads on as true also
     * sees the error.
     */
    @Override
    public final void a(Throwable e) {
        trimHead();
        this.error = e;
        this.on = true;
    }

    /**
     * Completion trims the same way and sets on with error left null, which drains report as
     * onCompleted.
     */
    @Override
    public final void c() {
        trimHead();
        this.on = true;
    }

    /**
     * Moves head past every node stamped at or before now minus maxAgeMillis, stopping at the
     * first newer node or at the tail; limit is not checked here.
     */
    private void trimHead() {
        long now = rx.e.b() - maxAgeMillis;
        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode prev = this.head;
        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode curr = prev;
        while (true) {
            ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode next = (ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode) curr.get();
            if (next == null) {
                break;
            } else if (next.timestamp > now) {
                break;
            } else {
                curr = next;
            }
        }
        if (prev != curr) {
            this.head = curr;
        }
    }

    /**
     * The producer's counter serializes drains. Only the call that lifts it from 0 runs the loop;
     * calls made meanwhile bump it, and addAndGet(-missed) ends the loop only when none arrived.
     * Each pass emits up to the requested number of values from the saved node, stops at the end
     * of the list, and sends the terminal event once the buffer is done and fully read.
     */
    @Override
    public final void a(ReplaySubject.ReplayProducer<T> replayProducer) {
        if (replayProducer.getAndIncrement() == 0) {
            Subscriber<? super T> child = replayProducer.actual;
            int missed = 1;
            while (true) {
                long r = replayProducer.requested.get();
                long e = 0;
                ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode idx = (ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode) replayProducer.node;
                // A new subscriber starts at the last node older than the max age, skipping expired
                // values.
                if (idx == null) {
                    long now = rx.e.b() - maxAgeMillis;
                    idx = this.head;
                    while (true) {
                        ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode next = (ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode) idx.get();
                        if (next == null) {
                            break;
                        } else if (next.timestamp > now) {
                            break;
                        } else {
                            idx = next;
                        }
                    }
                }
                while (e != r) {
                    if (child.isUnsubscribed()) {
                        // Clearing node on unsubscribe or termination drops this subscriber's
                        // reference into the list.
                        replayProducer.node = null;
                        return;
                    }
                    // on is read before the next node, so a true flag with no next node means
                    // every value was appended earlier and has already gone out.
                    boolean d = this.on;
                    ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode next = (ReplaySubject$ReplaySizeAndTimeBoundBuffer$TimedNode) idx.get();
                    boolean empty = next == null;
                    if (d && empty) {
                        replayProducer.node = null;
                        Throwable ex = this.error;
                        if (ex != null) {
                            child.onError(ex);
                            return;
                        }
                        child.onCompleted();
                        return;
                    } else if (empty) {
                        break;
                    } else {
                        child.onNext((T) next.value);
                        e++;
                        idx = next;
                    }
                }
                // With demand used up, the end of the list is still checked, so a finished buffer
                // terminates without waiting for another request.
                if (e == r) {
                    if (child.isUnsubscribed()) {
                        replayProducer.node = null;
                        return;
                    } else if (this.on && idx.get() == null) {
                        replayProducer.node = null;
                        Throwable ex = this.error;
                        if (ex != null) {
                            child.onError(ex);
                            return;
                        }
                        child.onCompleted();
                        return;
                    }
                }
                // Nothing is charged against requested when no value went out or demand is
                // unbounded (Long.MAX_VALUE); otherwise the emitted count e goes to AppHelpers.b
                // together with the counter.
                if (!(e == 0 || r == Long.MAX_VALUE)) {
                    AppHelpers.b(replayProducer.requested, e);
                }
                // Saves the position so the next drain resumes right after the last value sent.
                replayProducer.node = idx;
                missed = replayProducer.addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
            }
        }
    }
}
