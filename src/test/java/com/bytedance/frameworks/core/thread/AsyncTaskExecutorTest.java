package com.bytedance.frameworks.core.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsyncTaskExecutorTest {

    @Test
    public void serialExecutorRunsTasksOneAfterAnotherEvenWhenOneThrows() throws Exception {
        AsyncTask.SerialExecutor executor = new AsyncTask.SerialExecutor((byte) 0);
        final List<Integer> order = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        executor.execute(() -> {
            sleep();
            order.add(1);
            throw new RuntimeException("task failure");
        });
        executor.execute(() -> order.add(2));
        executor.execute(() -> {
            order.add(3);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2, 3), order);
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
    }
}
