/*
 * Settings screen: hosts SettingsFragment as the whole content.
 */
package com.zenlanor.fuelcy;

import android.app.Activity;
import android.os.Bundle;

import app.settings.SettingsFragment;

public class SetPreferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, recreation included, so any restored fragment is replaced by a
        // new one; commit applies it later, not immediately.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
