/*
 * Wraps the MPAndroidChart line chart with fixed styling: no description or grid background,
 * legend shown, no x-axis grid lines, and the left axis only.
 */
package com.valrenia.capybaraledger.util

import android.content.Context
import android.util.AttributeSet

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.github.mikephil.charting.charts.LineChart(context, attrs, defStyleAttr) {

    init {
        description.isEnabled = false
        setDrawGridBackground(false)
        legend.isEnabled = true
        xAxis.setDrawGridLines(false)
        axisRight.isEnabled = false
    }
}
