/*
 * Drives the app once through its opening screens under Robolectric, printing the base URL
 * returned by ReplacementServer.start and the visible texts of each screen it reaches. The launch
 * intent opens StartActivity, the privacy dialog is accepted if one shows, then AppDriver.follow
 * picks up LauncherActivity and after it MainActivity, in the order those screens open.
 */
package com.calnodor.aswef.identify;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.calnodor.aswef.identify.activity.LauncherActivity;
import com.calnodor.aswef.identify.activity.MainActivity;
import com.calnodor.aswef.identify.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/**
 * The start command of the README (mvn test -Dtest=StartApp): starts the replacement server,
 * launches the app from its launcher intent, agrees to the privacy dialog as a user would, and
 * prints the texts of each screen up to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("identify.baseUrl = " + ReplacementServer.start());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // getLatestDialog gives null when no dialog has been shown, so the branch below is skipped
        // and the run goes straight to following the launcher.
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (privacy != null) {
            System.out.println("== " + start.getClass().getSimpleName() + ": " + shadowOf(privacy).getTitle());
            System.out.println(AppDriver.texts(privacy.getWindow().getDecorView()));
            // Accepting finishes StartActivity and starts LauncherActivity, which the next line
            // picks up.
            privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        LauncherActivity launcher = AppDriver.follow(LauncherActivity.class);
        System.out.println("== LauncherActivity: " + AppDriver.texts(launcher.getWindow().getDecorView()));
        MainActivity main = AppDriver.follow(MainActivity.class);
        System.out.println("== MainActivity: " + AppDriver.texts(main.getWindow().getDecorView()));
    }
}
