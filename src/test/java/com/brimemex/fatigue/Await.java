package com.brimemex.fatigue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper while the stand-in server answers on other threads. */
public final class Await {
    private Await() {
    }

    /** Until the condition holds, at most 10 s. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleAndSleep();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A short while, for checking that nothing more comes. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            idleAndSleep();
        }
    }

    private static void idleAndSleep() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
