package com.zenlanor.fuelcy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import backend.FuelServer;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric for the start command and the tests: the backend stand-in and
 * the setting that points the app at it, the device state, waits for downloads, and what the
 * screen shows.
 */
final class AppDriver {
    static final String DEVICE = "device-1";
    static FuelServer server;

    private AppDriver() {
    }

    /** Starts the backend stand-in once and points the app's server setting at it. */
    static void startBackend() throws Exception {
        if (server == null) {
            server = FuelServer.start(0, FuelServer.DEFAULT_DATA);
            System.setProperty("fuelcy.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    /** Device id, both location permissions, and a GPS fix at the given point. */
    static Application prepareDevice(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return app;
    }

    /** Runs the main looper until done holds (downloads answer on other threads), at most 10 s. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The marker views the map shows, each tagged with its Marker. */
    static List<View> markerViews(Activity activity) {
        ViewGroup mapView = (ViewGroup) ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getView();
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() instanceof Marker) {
                markers.add(mapView.getChildAt(i));
            }
        }
        return markers;
    }

    /** The marker view whose title is null, that is a station marker, at the given latitude. */
    static View stationMarker(Activity activity, double lat) {
        for (View view : markerViews(activity)) {
            Marker marker = (Marker) view.getTag();
            if (marker.getTitle() == null && Math.abs(marker.getPosition().latitude - lat) < 1e-6) {
                return view;
            }
        }
        return null;
    }

    /** The visible texts and controls under root, one per line. */
    static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? "[button] " : "").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageButton && view.getId() != View.NO_ID) {
            out.append("[image button] ").append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Writes the view as target/screenshots/NAME (meaningful under native graphics). */
    static File save(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
