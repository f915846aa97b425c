// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): a View that keeps the chart data and components and draws plain lines (or the no-data text).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean autoScaleMinMaxEnabled;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Only redraws. The library's version also recalculates the data's minimum and maximum; this
     * stub recomputes them on every draw instead.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // The range comes straight from the data, or from the left axis minimum and maximum.
        // Unlike the library, no extra top or bottom space is added, the right axis is not used,
        // and the autoscale flag is ignored.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = axisLeft.getAxisMinimum(), maxY = axisLeft.getAxisMaximum();
        boolean autoMin = Float.isNaN(minY), autoMax = Float.isNaN(maxY);
        if (autoMin) minY = Float.MAX_VALUE;
        if (autoMax) maxY = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                if (autoMin) minY = Math.min(minY, e.getY());
                if (autoMax) maxY = Math.max(maxY, e.getY());
            }
        }
        float spanX = Math.max(maxX - minX, 1e-6f), spanY = Math.max(maxY - minY, 1e-6f);
        paint.setStyle(Paint.Style.STROKE);
        // Only the lines are drawn. There are no axes, grid, labels, limit lines, legend,
        // description, circles or value texts, all of which the library draws when they are
        // enabled.
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            Path path = new Path();
            float lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = (e.getX() - minX) / spanX * getWidth(), y = getHeight() - (e.getY() - minY) / spanY * getHeight();
                if (i == 0) path.moveTo(x, y);
                else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, lastY);
                    path.lineTo(x, y);
                } else path.lineTo(x, y);
                lastY = y;
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
