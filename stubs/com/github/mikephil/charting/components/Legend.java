// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the chart legend (alignment, custom entries, word wrap).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendEntry[] entries = new LegendEntry[0];
    private boolean wordWrapEnabled;

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendEntry[] getEntries() {
        return entries;
    }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }
}
