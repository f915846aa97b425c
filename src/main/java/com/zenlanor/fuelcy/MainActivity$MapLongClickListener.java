/*
 * Answers every long press on the map with an options dialog whose item list depends on the
 * activity's auto-zoom flag; the chosen row and the pressed point go to OptionClickListener.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MainActivity$MapLongClickListener
    implements GoogleMap.OnMapLongClickListener
{

    final MainActivity activity;
    final SharedPreferences preferences;

    MainActivity$MapLongClickListener(MainActivity mainactivity, SharedPreferences sharedpreferences)
    {
        super();
        activity = mainactivity;
        preferences = sharedpreferences;
    }

    @Override
    public void onMapLongClick(LatLng latlng)
    {
        int j;
        // Both arrays are handled by the same index-based listener, so their rows must keep
        // matching positions.
        if (activity.autoZoom.booleanValue())
        {
            j = R.array.optionsLongClickZoomON;
        } else
        {
            j = R.array.optionsLongClickZoomOFF;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.options).setIcon(R.drawable.ic_action_place).setItems(j, new MainActivity$MapLongClickListener$OptionClickListener(this, latlng));
        builder.create().show();
    }
}
