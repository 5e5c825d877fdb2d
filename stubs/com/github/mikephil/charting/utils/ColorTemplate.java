// Stand-in for the MPAndroidChart chart library, which no registry here serves: keeps what the code sets, draws nothing.
package com.github.mikephil.charting.utils;

/** Colour lists for data sets (ARGB ints of the stand-in's own choosing). */
public final class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {
        0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFF44336
    };

    public static final int[] PASTEL_COLORS = {
        0xFFAEC6CF, 0xFFB5EAD7, 0xFFFFDAC1, 0xFFE2B6CF, 0xFFC7CEEA
    };

    private ColorTemplate() {
    }
}
