/*
 * Builds the app's launcher activity in a Robolectric sandbox and follows any chain of screens
 * that start another and finish. It then prints the final screen's view tree. The system property
 * launch.screenshot names a PNG file to draw the screen into, and launch.keepRunningSeconds keeps
 * the main looper turning for that long afterwards. Layout, dump and screenshot all use a fixed
 * 480 by 800 pixel frame.
 */
package com.dalbero.brush.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Not a test (surefire's default includes don't match it): the body that LaunchMain runs in the sandbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * The class's native graphics mode is what makes draw() put real pixels into the bitmap.
     */
    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent targets the activity the manifest declares as this package's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Draining the main looper lets the activity post its hand-over before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // a screen that hands over to another and finishes (MainActivity -> intro or home): follow it
        Intent next;
        // getNextStartedActivity consumes the intent, so each hop reads only what the current
        // activity started. The loop ends at the first screen that stays open or starts nothing.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY forces the window to 480 by 800; an unmeasured tree would lay out
        // and draw at size zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        dump(root, "");

        String png = System.getProperty("launch.screenshot");
        if (png != null) {
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
        // Defaults to 0, so without the property the method returns right after the dump; a value
        // of 3 gives 30 rounds of 100 ms.
        long seconds = Long.getLong("launch.keepRunningSeconds", 0L);
        for (long i = 0; i < seconds * 10; i++) {   // keep the main looper turning, like a running app
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void dump(View view, String indent) {
        // Only TextViews and their subclasses, such as Button and EditText, get their text printed
        // in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level down adds two spaces of indent, so the printout mirrors the view
                // hierarchy.
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
