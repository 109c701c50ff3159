/*
 * Runs the app's launcher activity under Robolectric and prints its application class, launcher
 * class, action-bar title and footer tabs, marking the selected tab.
 */
package com.veldavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -B -q test -Dtest=AppStart`. Robolectric is the host: it creates the manifest's
 * application (MyApplication); this starts the launcher activity the package manager names for
 * MAIN/LAUNCHER and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name comes from the intent component, so the test names no activity
        // class itself.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling the main looper runs queued messages, such as those for the ActionBarView
        // handler, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + launcher.getName());
        System.out.println("Action bar title: "
                + ((TextView) activity.findViewById(R.id.actionbar_title)).getText());
        // Each footer child is cast to TextView, matching the item views FooterBarView builds; the
        // printed tab numbers start from 1.
        ViewGroup footer = activity.findViewById(R.id.footer);
        for (int i = 0; i < footer.getChildCount(); i++) {
            TextView tab = (TextView) footer.getChildAt(i);
            System.out.println("Footer tab " + (i + 1) + ": " + tab.getText()
                    + (tab.isSelected() ? " (selected)" : ""));
        }
    }
}
