/*
 * Captures the code, description and extra value that a callback or response delivers, and lets a
 * test block until it arrives. waitFor polls a condition, idling the paused Robolectric main
 * looper between polls so posted results get delivered, and fails with an AssertionError after
 * about ten seconds.
 */
package com.baidu.game.publish.base;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowLooper;

/**
 * Keeps the result a callback (or a response) got; await() runs the paused main looper until it comes.
 */
public class TestCallback<T> implements Callback<T>, IResponse<T> {
    public int code;
    public String desc;
    public T extra;
    private final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void onResult(int resultCode, String desc, T extra) {
        this.code = resultCode;
        this.desc = desc;
        this.extra = extra;
        // The latch opens on the first result only; any later result still overwrites the fields.
        latch.countDown();
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, T extraData) {
        onResult(resultCode, resultDesc, extraData);
    }

    public TestCallback<T> await() throws Exception {
        waitFor(() -> latch.await(10, MILLISECONDS));
        return this;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
