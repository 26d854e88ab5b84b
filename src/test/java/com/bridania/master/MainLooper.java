/*
 * A polling helper that tests use to wait for results background work posts to the main thread,
 * running queued main-looper tasks between checks.
 */
package com.bridania.master;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The tests' one wait for work that background tasks post to the main looper. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs the main looper until the condition holds; fails after about five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds with 25 ms sleeps; the looper is idled before each check so that work
        // already posted counts.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
