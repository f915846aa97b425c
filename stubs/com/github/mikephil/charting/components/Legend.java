// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the chart legend (alignment, custom entries, word wrap).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER }

    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendEntry[] entries = new LegendEntry[0];
    private boolean wordWrapEnabled;

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    /**
     * The entries are only kept. The chart never draws a legend here, so custom entries and
     * alignment have no visible effect, unlike the library.
     */
    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }
}
