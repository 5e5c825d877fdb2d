/*
 * Shows the profile screen and makes each of its rows a shortcut that opens another activity.
 * onCreateView inflates the layout, and onViewCreated then wires the rows; the fragment keeps no
 * state, and every tap starts a plain intent with no extras.
 */
package com.valrenia.capybaraledger.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.ui.about.AboutActivity
import com.valrenia.capybaraledger.ui.budget.BudgetActivity
import com.valrenia.capybaraledger.ui.category.CategoryManageActivity
import com.valrenia.capybaraledger.ui.feedback.FeedbackActivity
import com.valrenia.capybaraledger.ui.ledger.LedgerManageActivity
import com.valrenia.capybaraledger.ui.reminder.ReminderSettingsActivity
import com.valrenia.capybaraledger.ui.report.ReportTypeActivity
import com.valrenia.capybaraledger.ui.settings.SettingsActivity
import com.valrenia.capybaraledger.ui.theme.ThemeActivity

/**
 * 我的页面Fragment
 */
class ProfileFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The returned view is the one onViewCreated receives, so every row id looked up there has
        // to come from this layout.
        return inflater.inflate(R.layout.fragment_profile, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs each time the view is recreated, so the listeners are attached again to the new row
        // views.
        setupToolItems(view)
    }

    private fun setupToolItems(view: View) {
        // 账本管理
        view.findViewById<View>(R.id.ll_ledger)?.setOnClickListener {
            // The intent is built from the fragment's context and carries no extras, so the target
            // screen opens in its default state.
            startActivity(Intent(context, LedgerManageActivity::class.java))
        }

        // 记账提醒
        view.findViewById<View>(R.id.ll_reminder)?.setOnClickListener {
            startActivity(Intent(context, ReminderSettingsActivity::class.java))
        }

        // 类目管理
        view.findViewById<View>(R.id.ll_category)?.setOnClickListener {
            startActivity(Intent(context, CategoryManageActivity::class.java))
        }

        // 预算
        view.findViewById<View>(R.id.ll_budget)?.setOnClickListener {
            startActivity(Intent(context, BudgetActivity::class.java))
        }

        // 报表
        view.findViewById<View>(R.id.ll_report)?.setOnClickListener {
            startActivity(Intent(context, ReportTypeActivity::class.java))
        }

        // 主题
        view.findViewById<View>(R.id.ll_theme)?.setOnClickListener {
            startActivity(Intent(context, ThemeActivity::class.java))
        }

        // 设置
        view.findViewById<View>(R.id.ll_settings)?.setOnClickListener {
            startActivity(Intent(context, SettingsActivity::class.java))
        }

        // 帮助反馈
        view.findViewById<View>(R.id.ll_feedback)?.setOnClickListener {
            startActivity(Intent(context, FeedbackActivity::class.java))
        }

        // 关于
        view.findViewById<View>(R.id.ll_about)?.setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
