/*
 * Shows four report cards; tapping one opens ReportActivity with that period's enum name as the
 * "report_type" extra, and the back button closes this screen.
 */
package com.valrenia.capybaraledger.ui.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valrenia.capybaraledger.R

class ReportTypeActivity : AppCompatActivity() {

    // 报表类型枚举
    enum class ReportType {
        WEEKLY { override fun toString() = "本周" },
        MONTHLY { override fun toString() = "本月" },
        QUARTERLY { override fun toString() = "本季度" },
        YEARLY { override fun toString() = "本年度" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_type)

        // 返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // 周报表
        findViewById<View>(R.id.card_weekly).setOnClickListener {
            startReport(ReportType.WEEKLY)
        }

        // 月报表
        findViewById<View>(R.id.card_monthly).setOnClickListener {
            startReport(ReportType.MONTHLY)
        }

        // 季度报表
        findViewById<View>(R.id.card_quarterly).setOnClickListener {
            startReport(ReportType.QUARTERLY)
        }

        // 年度报表
        findViewById<View>(R.id.card_yearly).setOnClickListener {
            startReport(ReportType.YEARLY)
        }
    }

    private fun startReport(type: ReportType) {
        // Every tap starts a new ReportActivity, leaving this screen beneath it on the back stack.
        val intent = Intent(this, ReportActivity::class.java)
        intent.putExtra("report_type", type.name)
        startActivity(intent)
    }
}
