/*
 * Acts on the row picked in the long-press options dialog. The row index k selects the action:
 * move to the pressed point; move to a saved default, latest or previous location; save the camera
 * centre as the new default; fit the map to allowedBounds; or toggle auto-zoom. Saved coordinates
 * are stored as strings in SharedPreferences and parsed back with Double.parseDouble before
 * updateLocation is called.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

class MainActivity$MapLongClickListener$OptionClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final MainActivity$MapLongClickListener this$1;
    /**
     * Point of the long press; only row 0 uses it.
     */
    final LatLng latLng;

    MainActivity$MapLongClickListener$OptionClickListener(MainActivity$MapLongClickListener m1, LatLng latlng)
    {
        super();
        this$1 = m1;
        latLng = latlng;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int k)
    {
        MainActivity activity = this$1.activity;
        SharedPreferences preferences = this$1.preferences;
        // Rows are matched by position, so the order of items in both option arrays chosen by the
        // outer listener must stay aligned with these branches.
        if (k == 0)
        {
            activity.updateLocation(latLng.latitude, latLng.longitude);
        } else
        if (k == 1)
        {
            if (!preferences.getString("defaultLat", "").equals("") || !preferences.getString("defaultLon", "").equals(""))
            {
                // The stored strings come from row 2, which writes them with String.valueOf, so
                // they parse back to the same doubles.
                activity.updateLocation(Double.parseDouble(preferences.getString("defaultLat", "")), Double.parseDouble(preferences.getString("defaultLon", "")));
            } else
            {
                Toasty.warning(activity.getApplicationContext(), activity.getText(R.string.default_location_unknown), Toast.LENGTH_LONG, true).show();
            }
        } else
        if (k == 2)
        {
            try
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // The saved default is the current camera centre, not the long-pressed point.
                editor.putString("defaultLat", String.valueOf(activity.map.getCameraPosition().target.latitude));
                editor.putString("defaultLon", String.valueOf(activity.map.getCameraPosition().target.longitude));
                editor.apply();
                Toasty.success(activity.getApplicationContext(), activity.getText(R.string.default_location_saved), Toast.LENGTH_LONG, true).show();
                activity.currentLocation = null;
                // Reload the stations with auto-zoom switched off for this one load
                boolean flag = activity.autoZoom.booleanValue();
                activity.autoZoom = Boolean.valueOf(false);
                activity.loadStations();
                activity.autoZoom = Boolean.valueOf(flag);
            }
            catch (Exception exception)
            {
                // The warning shows the line number from the top stack frame, followed by the
                // exception's text.
                Toasty.warning(activity.getApplicationContext(), "Error Number: " + exception.getStackTrace()[0].getLineNumber() + exception.toString(), Toast.LENGTH_LONG, true).show();
            }
        } else
        if (k == 3)
        {
            // The second argument is the padding, in pixels, kept between the bounds and the map
            // edges.
            activity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(activity.allowedBounds, 110));
        } else
        if (k == 4)
        {
            SharedPreferences.Editor editor;
            // The new value goes both to the in-memory flag, which picks the menu on the next long
            // press, and to the "autozoom" preference so it persists.
            if (activity.autoZoom.booleanValue())
            {
                activity.autoZoom = Boolean.valueOf(false);
                editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("autozoom", false);
            } else
            {
                activity.autoZoom = Boolean.valueOf(true);
                editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("autozoom", true);
            }
            editor.apply();
        } else
        if (k == 5)
        {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Row 5 reads the latest location from the default preferences and needs both
            // coordinates non-empty before parsing.
            if (sharedpreferences.getString("latestLat", "").equals("") || sharedpreferences.getString("latestLon", "").equals(""))
            {
                Toasty.warning(activity.getApplicationContext(), activity.getText(R.string.previous_error), Toast.LENGTH_LONG, true).show();
            } else
            {
                activity.updateLocation(Double.parseDouble(sharedpreferences.getString("latestLat", "")), Double.parseDouble(sharedpreferences.getString("latestLon", "")));
            }
        } else
        {
            // Any index not handled above lands here and uses the previous location, which needs
            // both coordinates non-empty.
            if (preferences.getString("previousLat", "").equals("") || preferences.getString("previousLon", "").equals(""))
            {
                Toasty.warning(activity.getApplicationContext(), activity.getText(R.string.previous_error), Toast.LENGTH_LONG, true).show();
            } else
            {
                activity.updateLocation(Double.parseDouble(preferences.getString("previousLat", "")), Double.parseDouble(preferences.getString("previousLon", "")));
            }
        }
    }
}
