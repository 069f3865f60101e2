/*
 * Runs as a program that launches StartActivity from its launcher intent and prints every visible
 * text of the front screen. main configures Robolectric before handing the start method to JUnit,
 * so the backend from BackendTestBase is running when the screen is built. On native graphics the
 * same view is laid out at a fixed size and drawn into a PNG file.
 */
package se.selvabex.ia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (not a test; README: start command). Starts the backend stand-in, points the app
 * at it through its backend setting, launches StartActivity from its launcher intent and prints the
 * texts on screen; on x86_64 (native graphics) it also saves target/start-screen.png.
 */
public class StartExample extends BackendTestBase {

    /**
     * Java reports x86_64 as amd64 on common JVMs, so both names are matched.
     */
    static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").matches("amd64|x86_64");

    public static void main(String[] args) {
        // Both properties must be set before runClasses, since Robolectric reads them when it
        // starts the test.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(StartExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only if every test passed; any failure traces are printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + backend.getBaseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Idling the main looper lets a dialog posted during setup become visible before the
        // screen is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog's window is printed in place of the activity's, because it is what
        // covers the screen.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        System.out.println("Screen: " + (dialog != null ? "login dialog over " : "") + activity.getClass().getSimpleName());
        printTexts(screen);
        if (NATIVE_GRAPHICS) {
            // The decor view is never attached to a real display, so it is measured and laid out
            // at an exact 1080 by 1920 before drawing.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // Quality 100 is passed, although PNG compression is lossless and does not use it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start-screen.png");
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint. Other TextViews print their own text, and empty
            // text is then dropped by the length check.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
