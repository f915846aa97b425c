// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): a labelled list of entries with its line style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    /**
     * Only LINEAR and STEPPED exist here. The library also offers cubic and horizontal bezier
     * modes.
     */
    public enum Mode { LINEAR, STEPPED }

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK, circleColor = Color.rgb(140, 234, 255);
    private float valueTextSize = 17f, lineWidth = 2.5f;
    private ValueFormatter valueFormatter;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> yVals, String label) {
        entries = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
