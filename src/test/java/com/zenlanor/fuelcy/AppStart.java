package com.zenlanor.fuelcy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): starts the backend stand-in and the app under Robolectric as a user
 * would on a first start (the intro, then the map at a GPS fix in Nicosia), prints what each screen
 * shows and writes screenshots to target/screenshots. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class AppStart {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        boolean x86 = arch.equals("amd64") || arch.equals("x86_64");
        // Robolectric's native graphics runs on x86 only; elsewhere the legacy graphics draw nothing.
        System.setProperty("robolectric.graphicsMode", x86 ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!x86) {
            System.out.println("(" + arch + ": legacy graphics, the screenshots are blank)");
        }
        // Robolectric's looper threads are not daemons: end the JVM here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppDriver.startBackend();
        Application app = AppDriver.prepareDevice(35.1632, 33.3589);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent introIntent = shadowOf(app).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        show("intro", intro.getWindow().getDecorView());
        while (!intro.isFinishing()) {
            Button next = findButton(intro.getWindow().getDecorView(), "NEXT");
            (next != null ? next : findButton(intro.getWindow().getDecorView(), "DONE")).performClick();
            AppDriver.idleUntil(() -> true);
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.pause().resume();
        MainActivity activity = main.get();
        // The resume after the intro downloads at the fix; its answer redraws the map and shows the server's message.
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        show("message", message.getWindow().getDecorView());
        message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        show("main", activity.getWindow().getDecorView());
        System.out.println("markers on the map: " + AppDriver.markerViews(activity).size());
        AppDriver.stationMarker(activity, 35.1632).performClick();
        AppDriver.idleUntil(() -> true);
        show("station", activity.getWindow().getDecorView());
        AppDriver.server.stop();
    }

    private static void show(String name, View root) throws Exception {
        AppDriver.idleUntil(() -> true);
        System.out.println("== screen: " + name + " ==");
        System.out.print(AppDriver.screenText(root));
        System.out.println("screenshot: " + AppDriver.save(root, name + ".png"));
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
