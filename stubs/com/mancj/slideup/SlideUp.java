// Stand-in for SlideUp (com.github.mancj:SlideUp-Android): shows / hides the slider view at once (VISIBLE / GONE) and tells the listeners.
package com.mancj.slideup;

import android.view.View;

import java.util.List;

public class SlideUp {
    public enum State { HIDDEN }

    public interface Listener {
        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }
    }

    private final View sliderView;
    private final List<Listener> listeners;

    SlideUp(SlideUpBuilder builder) {
        sliderView = builder.sliderView;
        listeners = builder.listeners;
        sliderView.setVisibility(builder.startState == State.HIDDEN ? View.GONE : View.VISIBLE);
    }

    public boolean isVisible() {
        return sliderView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        change(View.VISIBLE, 0f);
    }

    public void hide() {
        change(View.GONE, 100f);
    }

    public void hideImmediately() {
        change(View.GONE, 100f);
    }

    // percent: 0 = fully shown, 100 = fully hidden.
    private void change(int visibility, float percent) {
        // Changes at once, with one onSlide of 0 or 100, unlike the library, which animates and
        // reports the percent along the way.
        sliderView.setVisibility(visibility);
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Slide) ((Listener.Slide) listener).onSlide(percent);
            if (listener instanceof Listener.Visibility) ((Listener.Visibility) listener).onVisibilityChanged(visibility);
        }
    }
}
