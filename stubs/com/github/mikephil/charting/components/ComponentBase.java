// Stand-in for the MPAndroidChart chart library, which no registry here serves: keeps what the code sets, draws nothing.
package com.github.mikephil.charting.components;

/** Settings shared by the description, the legend and the axes. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float xOffset = 5f;
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
