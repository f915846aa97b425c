// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the enabled flag shared by chart components.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
