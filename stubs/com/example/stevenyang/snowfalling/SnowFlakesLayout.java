// Stand-in for SnowFalling (com.example.stevenyang.snowfalling): keeps the settings; startSnowing scatters a few still flake images.
package com.example.stevenyang.snowfalling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class SnowFlakesLayout extends FrameLayout {
    private long wholeAnimateTiming, animateDuration, generateSnowTiming;
    private int imageResourceId, maxSize = 40, minSize = 10;
    private boolean randomCurving, alphaFade;

    public SnowFlakesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        removeAllViews();
    }

    public void setWholeAnimateTiming(long timing) {
        wholeAnimateTiming = timing;
    }

    public void setAnimateDuration(long duration) {
        animateDuration = duration;
    }

    public void setGenerateSnowTiming(long timing) {
        generateSnowTiming = timing;
    }

    public void setImageResourceID(int resourceId) {
        imageResourceId = resourceId;
    }

    public void setRandomSnowSizeRange(int max, int min) {
        maxSize = Math.max(max, min);
        minSize = Math.min(max, min);
    }

    public void setEnableRandomCurving(boolean enable) {
        randomCurving = enable;
    }

    public void setEnableAlphaFade(boolean enable) {
        alphaFade = enable;
    }

    /**
     * Places eight flakes once after layout, each sized from minSize to maxSize inclusive. The
     * timing, duration and curving settings are never read, so unlike the library nothing falls,
     * moves or repeats.
     */
    public void startSnowing() {
        post(new Runnable() {
            @Override
            public void run() {
                if (imageResourceId == 0) return;
                Random random = new Random();
                for (int i = 0; i < 8; i++) {
                    ImageView flake = new ImageView(getContext());
                    flake.setImageResource(imageResourceId);
                    int size = minSize + random.nextInt(maxSize - minSize + 1);
                    addView(flake, new LayoutParams(size, size));
                    flake.setX(random.nextInt(Math.max(1, getWidth())));
                    flake.setY(random.nextInt(Math.max(1, getHeight())));
                    if (alphaFade) flake.setAlpha(0.4f + random.nextFloat() * 0.6f);
                }
            }
        });
    }
}
