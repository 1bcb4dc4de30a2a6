/*
 * Queues play-URL fetch threads and starts them one at a time, newest first. push starts a thread
 * only when none is running. runNext, called once a fetch reports back, clears the flag and starts
 * the next one.
 */
package com.ss.android.article.base.feature.video.cache;

import com.ss.android.article.base.feature.video.GetPlayUrlThread;

import java.util.LinkedList;

/**
 * 每次拉取数据时，需要不断地头部添加，移除尾部数据，因此采用双端链表来实现栈。
 */
public class VideoGetUrlManager {

    static class VideoStack {
        private LinkedList<GetPlayUrlThread> listStack = new LinkedList<GetPlayUrlThread>();
        public void push(GetPlayUrlThread t) {
            // When more than five are waiting, the oldest is dropped before adding, so at most six
            // wait: with six queued, a seventh push removes the tail and leaves six.
            if(listStack.size() > MAX_STACK_SIZE) {
                listStack.removeLast();
            }
            listStack.addFirst(t);
        }

        public GetPlayUrlThread pop() {
            return listStack.removeFirst();
        }

        public boolean empty() {
            return listStack.isEmpty();
        }

        public int size() {
            return listStack.size();
        }
    }

    private static final int MAX_STACK_SIZE = 5;
    private VideoStack mStack = new VideoStack();
    private boolean isRunning;

    public void push(GetPlayUrlThread t) {
        mStack.push(t);
        run();
    }

    public void run() {
        // The size check keeps pop from calling removeFirst on an empty list.
        if(!isRunning && mStack.size() > 0) {
            isRunning = true;
            GetPlayUrlThread thread = mStack.pop();
            thread.start();
        }
    }

    public void runNext() {
        isRunning = false;
        run();
    }
}
