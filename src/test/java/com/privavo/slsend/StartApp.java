package com.privavo.slsend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;

/**
 * The start command (see README): runs the app from its launcher activity against the backend
 * stand-in, as a device would, and prints the screen it reaches with its visible texts.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        grantLocation();
        giveFix(34.34, 108.94);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher activity is read from the package manager, so the run starts where a device
        // would.
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        long quietSince = System.currentTimeMillis();
        // Each started screen is followed until no new one starts for 3000 ms. A new screen
        // restarts that count.
        while (System.currentTimeMillis() - quietSince < 3000) {
            idleFor(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                quietSince = System.currentTimeMillis();
            }
            // The real sleep lets background work, such as network answers, advance between idle
            // rounds.
            Thread.sleep(20);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + visibleTexts(screen.getWindow().getDecorView()));
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
        }
    }
}
