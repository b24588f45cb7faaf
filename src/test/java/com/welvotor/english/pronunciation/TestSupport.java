package com.welvotor.english.pronunciation;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class TestSupport {

    /** Runs the main looper, where Ion and the ad stand-in answer, until the condition holds (15 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only between polls. A condition already true returns without
        // running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background work time to post its answer before the next idle.
            Thread.sleep(20);
        }
    }
}
