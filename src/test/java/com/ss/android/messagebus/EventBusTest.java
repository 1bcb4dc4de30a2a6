/*
 * Registers one Receiver with the static EventBus and checks three rules of dispatch: parameter
 * type, tag and thread mode. It also checks that unregister stops delivery. The try/finally
 * unregisters even when an assertion fails, so the receiver does not stay on the static bus for
 * later tests.
 */
package com.ss.android.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * received records deliveries in arrival order: CharSequence on the posting thread, int in the
     * default mode, String only under the tag other.
     */
    public static class Receiver {
        final List<Object> received = new ArrayList<>();

        @Subscriber(mode = ThreadMode.CURRENT)
        public void onText(CharSequence text) {
            received.add(text);
        }

        @Subscriber
        public void onNumber(int number) {
            received.add(number);
        }

        @Subscriber(tag = "other", mode = ThreadMode.CURRENT)
        public void onTagged(String text) {
            received.add("tagged:" + text);
        }
    }

    @Test
    public void postReachesSubscribersByTypeAndThreadUntilUnregistered() {
        Receiver receiver = new Receiver();
        EventBus.register(receiver);
        try {
            // delivered through the String's interface, on the posting thread; the tagged one is not reached
            EventBus.post("hello");
            assertEquals(1, receiver.received.size());
            assertEquals("hello", receiver.received.get(0));

            // an int parameter receives a boxed post, on the main looper
            EventBus.post(5);
            // Still one entry: the default mode delivers on the main looper, so the 5 arrives only
            // once idleMainLooper runs it, as index 1.
            assertEquals(1, receiver.received.size());
            ShadowLooper.idleMainLooper();
            assertEquals(5, receiver.received.get(1));
        } finally {
            EventBus.unregister(receiver);
        }
        // The main looper is idled after the post so that a delivery in either mode would have
        // happened before the check.
        EventBus.post("again");
        ShadowLooper.idleMainLooper();
        assertTrue(!receiver.received.contains("again"));
    }
}
