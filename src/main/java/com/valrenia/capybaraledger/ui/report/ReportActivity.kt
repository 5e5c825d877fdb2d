/*
 * Shows a report screen for the period named by the "report_type" extra: the enum name is parsed
 * once, used for the title and handed to ReportPagerAdapter for the pages. A missing extra fails
 * at !! and an unknown name makes valueOf throw, both while onCreate runs.
 */
package com.valrenia.capybaraledger.ui.report

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.valrenia.capybaraledger.R

/**
 * 报表页：概览、趋势、分类、总结四页，周期由 "report_type" 决定
 */
class ReportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        // ReportTypeActivity puts the enum name under "report_type"
        val reportType = ReportTypeActivity.ReportType.valueOf(intent.getStringExtra("report_type")!!)

        // 返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // 标题，例如“本月报表”
        findViewById<TextView>(R.id.tv_title).text = "${reportType}${getString(R.string.report_title)}"

        // Every page gets the same parsed enum, so all of them cover one period; the title above
        // is the enum's string form followed by the report_title string.
        findViewById<ViewPager2>(R.id.view_pager).adapter = ReportPagerAdapter(this, reportType)
    }
}
