// Stand-in for AppIntro (com.github.paolorotolo:appintro): pages through the added slide fragments with SKIP / NEXT / DONE buttons and asks for permissions when a slide is left.
package com.github.paolorotolo.appintro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppIntro2 extends AppCompatActivity {
    // Stable across activity re-creation in one process, so restored fragments find their container.
    private static final int CONTAINER_ID = View.generateViewId();
    private static final String CURRENT_SLIDE = "appintro_current_slide";

    private final List<Fragment> slides = new ArrayList<>();
    private final Map<Integer, String[]> permissions = new HashMap<>();
    private Button skipButton, nextButton, doneButton;
    private int current = -1;
    private boolean skipShown = true, progressButtonEnabled = true, goBackLock, fade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        skipButton = button(bar, "SKIP");
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        nextButton = button(bar, "NEXT");
        doneButton = button(bar, "DONE");
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] asked = permissions.remove(current + 1);
                if (asked != null && !granted(asked)) ActivityCompat.requestPermissions(AppIntro2.this, asked, 1);
                showSlide(current + 1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        });
    }

    private Button button(LinearLayout bar, String text) {
        Button button = new Button(this);
        button.setText(text);
        bar.addView(button);
        return button;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(savedInstanceState == null ? 0 : savedInstanceState.getInt(CURRENT_SLIDE));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_SLIDE, current);
    }

    private void showSlide(int index) {
        if (index < 0 || index >= slides.size()) return;
        current = index;
        // Slides swap by replacing one fragment in a single container, so they cannot be swiped
        // and no page indicator is shown. The library pages the slides in a ViewPager.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fade) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(CONTAINER_ID, slides.get(index)).commit();
        updateButtons();
    }

    private void updateButtons() {
        if (skipButton == null) return;
        boolean last = current == slides.size() - 1;
        skipButton.setVisibility(skipShown ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    private boolean granted(String[] asked) {
        for (String permission : asked)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    private Fragment currentSlide() {
        return current >= 0 && current < slides.size() ? slides.get(current) : null;
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        updateButtons();
    }

    // slidesNumber is 1-based: the permissions are asked when NEXT leaves that slide.
    public void askForPermissions(String[] permissions, int slidesNumber) {
        if (slidesNumber <= 0) throw new RuntimeException("Invalid Slide Number");
        this.permissions.put(slidesNumber, permissions);
    }

    public void showSkipButton(boolean showButton) {
        skipShown = showButton;
        updateButtons();
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateButtons();
    }

    public void setGoBackLock(boolean lockEnable) {
        goBackLock = lockEnable;
    }

    public void setFadeAnimation() {
        fade = true;
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    // With the go-back lock, back does nothing; otherwise it shows the previous slide or leaves from the first.
    @Override
    public void onBackPressed() {
        if (goBackLock) return;
        if (current > 0) showSlide(current - 1);
        else super.onBackPressed();
    }
}
