// Stand-in for the MPAndroidChart chart library, which no registry here serves: keeps what the code sets, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;

/**
 * Stores label, centre-text, rotation and offset settings without drawing anything, unlike the
 * library's PieChart.
 */
public class PieChart extends Chart<PieData> {
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private float minOffset;
    private float extraLeftOffset;
    private float extraTopOffset;
    private float extraRightOffset;
    private float extraBottomOffset;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public float getCenterTextSize() {
        return centerTextSize;
    }

    /**
     * The library takes this size in dp and converts it to pixels for its centre-text paint.
     */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public float getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(float offset) {
        minOffset = offset;
    }

    /**
     * Keeps the four values as passed, where the library converts each from dp to pixels.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeftOffset = left;
        extraTopOffset = top;
        extraRightOffset = right;
        extraBottomOffset = bottom;
    }

    public float getExtraLeftOffset() {
        return extraLeftOffset;
    }

    public float getExtraTopOffset() {
        return extraTopOffset;
    }

    public float getExtraRightOffset() {
        return extraRightOffset;
    }

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }
}
