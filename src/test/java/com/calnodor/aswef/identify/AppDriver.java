/*
 * Test helpers that step Robolectric's paused main looper in small slices, so work that background
 * threads post back to the main thread gets delivered. They also pick up the activities the app
 * asked to start and read the visible text of a view tree. idleUntil is the shared wait loop:
 * follow polls through it and removes the started intent only once that intent names the wanted
 * class. texts walks a view tree depth-first, so tests can compare what a screen shows.
 */
package com.calnodor.aswef.identify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way Android would under Robolectric: runs the main looper while background
 * work (the replacement server, the recorders) lands, and starts the activities the app asks for.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper, 50 ms of app time a step, until the condition holds or 60 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, so a condition that never holds fails
        // after about 60 s of real time however much app time has been idled.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advancing 50 ms of looper time also runs delayed posts, not just ready ones. The 10
            // ms real sleep gives background threads time to progress before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of quietly ending the wait.
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** The next activity the app started, or null. */
    public static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Waits until the app starts an activity of the class, then creates and shows it. */
    public static <T extends Activity> T follow(Class<T> type) {
        // peekStarted is checked for null before getComponent is called. Peeking never removes an
        // intent, so an activity of another class at the head of the queue keeps the wait going
        // until it times out.
        if (!idleUntil(() -> peekStarted() != null && peekStarted().getComponent().getClassName().equals(type.getName()))) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", next is " + peekStarted());
        }
        // The intent is removed only now, so the queue advances by exactly the one activity being
        // followed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, and text views with empty text are
        // skipped. For example, a GONE layout holding two labels yields an empty list.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
