// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the chart description (only its enabled flag).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
