package com.pridara.productions.tubego;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiStubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the stand-in API server and runs the main looper until the app's
 * requests have answered.
 */
public final class TestSupport {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private TestSupport() {
    }

    public static void startServer() {
        ApiStubServer.start();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time (20000 ms, i.e. 20 s), because the server answers on
        // other threads in real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs the queued main-looper tasks, delivering answers posted back from
            // background threads. The condition is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // A short sleep between passes gives the server's threads time instead of
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, so that answers on their way arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is only the clock, so the looper keeps running for the whole span, plus up
        // to one more pass.
        waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the body with a setting of the stand-in server: "totalsAbove", the rows more than they
     * serve that its paged lists report, as the real API's estimated totals do, or "delayMillis",
     * how late it answers.
     */
    public static void withServerSetting(String setting, int value, Runnable body) {
        // For example, ("delayMillis", 500) sets apistub.delayMillis=500. It is cleared in
        // finally, so later tests see no setting even if the body fails.
        System.setProperty("apistub." + setting, String.valueOf(value));
        try {
            body.run();
        } finally {
            System.clearProperty("apistub." + setting);
        }
    }

    /** Texts of the views with the given id in the list's laid-out rows, top to bottom. */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Rows with no TextView of that id are skipped, so the result can be shorter than the
            // child count.
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    public static int itemCount(RecyclerView list) {
        // Returns 0 until an adapter is set, so waits can poll before the list is wired.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
