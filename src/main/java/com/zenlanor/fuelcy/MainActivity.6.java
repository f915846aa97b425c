package com.zenlanor.fuelcy;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import b1.h_2;

import c1.j_2;
import c1.k_2;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.flexbox.FlexboxLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

import r3.g_2;

public class MainActivity
        extends AppCompatActivity
        implements f2.e_2
{
    private static long	  lastUpdateTime	= 0;
    private String		  fuelType;
    private String		  lastDate;
    ProgressBar			  progressBar;
    private Double		  minPrice;
    private Double		  avgPrice;
    private Double		  maxPrice;
    private AlertDialog	  alertDialog;
    f2.c_2				  map;
    ExpandableRelativeLayout chartsExpandable;
    private FlexboxLayout    chartInfoLayout;
    private g_2		  adView;

    @Override
    public void onBackPressed ()
    {
        // While adView reports true, back only calls its n method and does not count toward
        // exiting.
        if (adView.s ())
            adView.n ();
        else
        {
            // A second back press within two seconds leaves the app
            if (MainActivity.lastUpdateTime + 2000 > System.currentTimeMillis ())
                finishAffinity ();
            else
                t3.e_2.c (getApplicationContext (), getText (R.string.press_exit), Toast.LENGTH_SHORT, true)
                        .show ();
            // The time is recorded on every press that reaches here, so a press after the
            // two-second window arms the next one.
            MainActivity.lastUpdateTime = System.currentTimeMillis ();
        }
    }

    public void updateChart() {
        progressBar.setVisibility(View.VISIBLE);
        String response = getPreference("charts");

        chartInfoLayout.removeAllViews();
        chartsExpandable.removeAllViews();
        try {
            View inflatedLayout= getLayoutInflater().inflate(R.layout.chart_layout, null);
            LineChart lineChart = (LineChart) inflatedLayout.findViewById(R.id.chart);
            lineChart.setNoDataText(getString(R.string.no_chart_data));
            lineChart.setNoDataTextColor(Color.parseColor("#000000"));
            try {
                double min = 0, max = 0;
                JSONObject jsonObject1 = new JSONObject(response);
                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                String addcur = jsonObject1.getString("addcur");
                ArrayList<c1.i_2> entries = new ArrayList<>();
                String oldPrice = "";
                long firstEntry = 0;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            firstEntry = Long.parseLong(jsonObject.getString("d"));
                            min = Double.parseDouble(jsonObject.getString("p"));
                            max = Double.parseDouble(jsonObject.getString("p"));
                        }
                        // Consecutive points with the same price string are merged, so only price
                        // changes become entries; with the stepped mode this still draws each
                        // level until the next change.
                        if (!oldPrice.equals(jsonObject.getString("p"))) {
                            // X is seconds since the first point, not an absolute time, so float
                            // precision holds for long spans; the axis formatter adds firstEntry
                            // back before converting to milliseconds.
                            entries.add(new c1.i_2(jsonObject.getLong("d") - firstEntry, Float.parseFloat(jsonObject.getString("p"))));
                            oldPrice = jsonObject.getString("p");
                        }
                        if (min > Double.parseDouble(jsonObject.getString("p")))
                            min = Double.parseDouble(jsonObject.getString("p"));
                        if (max < Double.parseDouble(jsonObject.getString("p")))
                            max = Double.parseDouble(jsonObject.getString("p"));
                    }

                    // The current price (held in fuelType) is appended as a final point only when
                    // the server asks for it, the history is non-empty and the last stored price
                    // differs from it. Comparison is on the raw strings, so "1.50" and "1.5" count
                    // as different.
                    if (addcur.equals("true") && !oldPrice.equals(fuelType) && !oldPrice.equals("")) {
                        // lastDate must match "yyyy-MM-dd HH:mm:ss"; dividing by 1000 turns it
                        // into seconds to match the "d" values of the data array.
                        long lastDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(this.lastDate).getTime() / 1000);
                        entries.add(new c1.i_2(lastDate - firstEntry, Float.parseFloat(fuelType)));
                        // Both bounds are zero only if every stored price was zero, and then the
                        // current price sets the range alone.
                        if (min == 0 && max == 0) {
                            min = Double.parseDouble(fuelType);
                            max = Double.parseDouble(fuelType);
                        } else {
                            if (min > Double.parseDouble(fuelType))
                                min = Double.parseDouble(fuelType);
                            if (max < Double.parseDouble(fuelType))
                                max = Double.parseDouble(fuelType);
                        }
                    }
                    k_2 dataSet = new k_2(entries, "\u03a4\u03b9\u03bc\u03ae \u03a0\u03c1\u03b1\u03c4\u03b7\u03c1\u03af\u03bf\u03c5");
                    dataSet.n0(Color.parseColor("#03C2FF"));
                    dataSet.o0(Color.parseColor("#000000"));
                    dataSet.p0(10f);
                    dataSet.w0(3f);
                    dataSet.H(new PriceFormatter());
                    dataSet.y0(Color.parseColor("#03C2FF"));

                    b1.f_2 areaLegendMin = new b1.f_2(this.getString(R.string.area_min), b1.e_2.c_2.LINE, 10f, 3f, null, Color.parseColor("#008000"));
                    b1.f_2 areaLegendAvg = new b1.f_2(this.getString(R.string.area_avg), b1.e_2.c_2.LINE, 10f, 3f, null, Color.parseColor("#4242f7"));
                    b1.f_2 areaLegendMax = new b1.f_2(this.getString(R.string.area_max), b1.e_2.c_2.LINE, 10f, 3f, null, Color.parseColor("#e00000"));

                    b1.e_2 l = lineChart.getLegend();
                    l.G(b1.e_2.d_2.CENTER);
                    l.E(new b1.f_2[] { areaLegendMin, areaLegendAvg, areaLegendMax });
                    dataSet.z0(k_2.a_2.STEPPED);

                    final b1.a_2 yAxisLeft = lineChart.getAxisLeft();
                    final b1.a_2 yAxisRight = lineChart.getAxisRight();
                    yAxisLeft.F(true);
                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.FLOOR);
                    DecimalFormat dC = new DecimalFormat("#.##");
                    dC.setRoundingMode(RoundingMode.CEILING);

                    // The axis bottom takes the lower of the chart minimum and the area minimum,
                    // floored to two decimals: a chart minimum of 1.6789 gives 1.67, so the lowest
                    // point is never clipped.
                    if (Double.parseDouble(df.format(min)) < Double.parseDouble(df.format(minPrice)))
                        yAxisLeft.E(Float.parseFloat(df.format(min)));
                    else
                        yAxisLeft.E(Float.parseFloat(df.format(minPrice)));
                    // The top is the higher of chart maximum and area maximum, ceiled to two
                    // decimals: 1.8312 gives 1.84.
                    if (Double.parseDouble(dC.format(max)) > Double.parseDouble(dC.format(maxPrice)))
                        yAxisLeft.D(Float.parseFloat(dC.format(max)));
                    else
                        yAxisLeft.D(Float.parseFloat(dC.format(maxPrice)));

                    // The right axis gets the same bounds as the left, so both scales line up.
                    if (Double.parseDouble(df.format(min)) < Double.parseDouble(df.format(minPrice)))
                        yAxisRight.E(Float.parseFloat(df.format(min)));
                    else
                        yAxisRight.E(Float.parseFloat(df.format(minPrice)));
                    if (Double.parseDouble(dC.format(max)) > Double.parseDouble(dC.format(maxPrice)))
                        yAxisRight.D(Float.parseFloat(dC.format(max)));
                    else
                        yAxisRight.D(Float.parseFloat(dC.format(maxPrice)));

                    // The area max, min and average lines are drawn on the left axis only, in the
                    // same colours as the custom legend entries above.
                    b1.g_2 ll = new b1.g_2(maxPrice.floatValue());
                    ll.q(1f);
                    ll.h(20f, 10f, 0f);
                    ll.p(Color.parseColor("#e00000"));
                    yAxisLeft.h(ll);

                    ll = new b1.g_2(minPrice.floatValue());
                    ll.q(1f);
                    ll.h(20f, 10f, 0f);
                    ll.p(Color.parseColor("#008000"));
                    yAxisLeft.h(ll);

                    ll = new b1.g_2(avgPrice.floatValue());
                    ll.q(1f);
                    ll.h(20f, 10f, 0f);
                    ll.p(Color.parseColor("#4242f7"));
                    yAxisLeft.h(ll);

                    j_2 lineData = new j_2(dataSet);
                    h_2 xAxis = lineChart.getXAxis();
                    xAxis.M(h_2.a_2.BOTTOM);
                    // Copied into a final local so the anonymous formatter can capture it.
                    final long finalFirstEntry = firstEntry;
                    xAxis.I(new d1.e_2() {
                        // Labels use the system locale, not the default locale that
                        // onConfigurationChanged forces to en-US.
                        private final SimpleDateFormat mFormat = new SimpleDateFormat("d MMM", Resources.getSystem().getConfiguration().locale);

                        @Override
                        public String d(float value) {
                            Date date = new Date();
                            // value is seconds from firstEntry; for example firstEntry 1000 and
                            // value 86400 give the date for 87400 seconds, times 1000 for
                            // milliseconds.
                            date.setTime((finalFirstEntry + (long) value) * 1000);
                            return mFormat.format(date);
                        }
                    });

                    lineChart.getDescription().g(false);
                    lineChart.setData(lineData);
                    lineChart.setAutoScaleMinMaxEnabled(true);
                    lineChart.getLegend().H(true);
                    lineChart.setHardwareAccelerationEnabled(true);
                    lineChart.y();
                    lineChart.invalidate();
                }

                // The chart spans the full screen width and 300 dp of height; this runs even when
                // the data array is empty, so the "no data" text is still shown.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = (int) (300 * displayMetrics.density);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lineChart.setLayoutParams(lp);

                chartsExpandable.addView(inflatedLayout);
            } catch (Exception e0) {
                progressBar.setVisibility(View.GONE);
                t3.e_2.e(getApplicationContext(), "Error Number: " + e0.getStackTrace()[0].getLineNumber() + " " + e0.toString(), Toast.LENGTH_LONG, true).show();
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            t3.e_2.e(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber()+e.toString(), Toast.LENGTH_LONG, true).show();
        }
        // The panel is expanded after every rebuild, including after an error, so the chart or its
        // "no data" text becomes visible.
        if (!chartsExpandable.o())
            chartsExpandable.t();
        // The progress bar is hidden on every path, since it was shown at the start.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The default locale is forced back to en-US after each configuration change, before the
        // chart is rebuilt.
        Locale.setDefault(new Locale("en", "US"));
        // The chart is rebuilt only if the panel is currently expanded; its width is taken from
        // the display metrics of the new configuration.
        if (chartsExpandable.o())
            updateChart();
    }
}
