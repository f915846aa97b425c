/*
 * Runs an eight-slide onboarding flow built on AppIntro2, asks for fine location, and records
 * completion both in the "viewedIntro" preference and in Global's introDone flag. Skip is offered
 * only to users who have already finished once.
 */
package com.zenlanor.fuelcy;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ask for permissions
        askForPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);

        // Adding slides! (uses layouts provided in /res/layout)
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro1));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro2));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro3));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro4));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro5));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro6));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro7));
        addSlide(LayoutFragment.newInstance(R.layout.layout_intro8));

        // Hide skip button at the beginning.
        showSkipButton(false);

        setProgressButtonEnabled(true);
        // Block going back
        setGoBackLock(true);

        // Use fade animation between slides
        setFadeAnimation();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Read after the button setup so that returning users, whose preference is true, override
        // the earlier showSkipButton(false).
        boolean dRun = settings.getBoolean("viewedIntro", false);
        if (dRun) {
            showSkipButton(true);
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = settings.edit();
        // Stored persistently so the next launch enables skip; introDone, by contrast, lives only
        // in memory.
        editor.putBoolean("viewedIntro", true);
        editor.apply();
        Global globalVariables = (Global) getApplication();
        globalVariables.setIntroDone(true);

        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        // Skip finishes without writing either flag. It is only shown when viewedIntro is already
        // true, but Global's introDone stays false.
        finish();
    }
}
