/*
 * Checks the privacy gate of StartActivity. The first launch shows a dialog and starts nothing.
 * Agreeing finishes the start screen, opens LauncherActivity and is remembered, so a later launch
 * shows no dialog. Declining finishes the screen and opens nothing, and it is not remembered, so
 * the next launch asks again. answerPrivacy must follow a launch that showed the dialog, since it
 * reads Robolectric's latest-dialog record.
 */
package com.calnodor.aswef.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calnodor.aswef.identify.activity.LauncherActivity;
import com.calnodor.aswef.identify.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private StartActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    private AlertDialog answerPrivacy(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // peek leaves the started-activity queue untouched, so this checks that nothing started
        // while the dialog waits without using up what the tests assert later.
        assertNull(shadowOf(app).peekNextStartedActivity());
        dialog.getButton(button).performClick();
        // Runs work the click posted to the main looper before the caller checks finishing and
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void agreeingOpensLauncherAndIsRemembered() {
        StartActivity first = launch();
        AlertDialog dialog = answerPrivacy(AlertDialog.BUTTON_POSITIVE);
        assertTrue(first.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        StartActivity later = launch();
        // The latest dialog is still the one answered earlier, which shows that the second launch
        // opened no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        assertTrue(later.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningClosesAndOpensNothing() {
        StartActivity first = launch();
        answerPrivacy(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        launch();
        // A dialog is showing again, so the decline was not stored.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
