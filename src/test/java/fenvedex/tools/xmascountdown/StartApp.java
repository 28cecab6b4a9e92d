/*
 * Starts the app as a launcher would, inside Robolectric, and prints the text on its first screen.
 * start looks up the package's launcher activity and brings it up. print then walks that window's
 * view tree depth-first, printing each shown TextView that has text.
 */
package fenvedex.tools.xmascountdown;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on these machines (see README): launches the manifest's launcher activity under
 * Robolectric and prints the text its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // If the package declares no launcher activity this gives null and the next step throws,
        // failing the run.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() carries the activity through create, start and resume and makes it visible, so
        // isShown below can be true.
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        System.out.println("== " + start.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so being clickable is what marks one; views with empty text
        // print nothing.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String kind = view.isClickable() ? "[button] " : "";
            System.out.println(kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
