/*
 * Runs a statistics screen where a ViewPager2 switches between a trend page and a rank page, under
 * a ledger picker and month arrows. The fragment keeps the selected ledger and one mutable
 * Calendar for the month. Every ledger or month change, and each onResume, calls refreshData,
 * which hands both values to whichever trend or rank fragments are currently in
 * childFragmentManager. Ledgers are listed and created through LedgerDbHelper in two dialogs.
 * onViewCreated must bind the views before loading the default ledger, because that step writes
 * the ledger name view.
 */
package com.valrenia.capybaraledger.ui.statistics

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.ledger.LedgerAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Suppress("DEPRECATION")
class StatisticsFragment : Fragment() {
    private lateinit var ledgerDbHelper: LedgerDbHelper
    private var currentLedger: Ledger? = null
    /**
     * A single Calendar starting at now, changed in place by the month arrows; children and
     * getCurrentMonth receive this same instance.
     */
    private val currentMonth = Calendar.getInstance()

    private lateinit var tvLedgerName: TextView
    private lateinit var btnTrendMode: TextView
    private lateinit var btnRankMode: TextView
    private lateinit var viewPager: ViewPager2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ledgerDbHelper = LedgerDbHelper(requireContext())

        // initViews has to come first, since loadDefaultLedger reaches tvLedgerName through
        // updateCurrentLedger and a lateinit read before assignment throws.
        initViews(view)
        setupListeners(view)
        // The refresh triggered here only reaches child fragments already attached; onResume
        // refreshes again once the screen is shown.
        loadDefaultLedger()
        setupViewPager()
        updateMonthText()
    }

    private fun initViews(view: View) {
        tvLedgerName = view.findViewById(R.id.tv_ledger_name)
        btnTrendMode = view.findViewById(R.id.btn_trend_mode)
        btnRankMode = view.findViewById(R.id.btn_rank_mode)
        viewPager = view.findViewById(R.id.view_pager)
    }

    private fun setupViewPager() {
        val adapter = StatisticsPagerAdapter(this)
        viewPager.adapter = adapter

        // 默认显示趋势分析
        updateModeSelection(true)
    }

    private fun setupListeners(view: View) {
        // 账本选择
        view.findViewById<View>(R.id.layout_ledger).setOnClickListener {
            showLedgerSelectDialog()
        }

        // 模式切换
        btnTrendMode.setOnClickListener {
            viewPager.currentItem = 0
            updateModeSelection(true)
        }

        btnRankMode.setOnClickListener {
            viewPager.currentItem = 1
            updateModeSelection(false)
        }

        // 月份导航
        view.findViewById<ImageButton>(R.id.btn_prev_month).setOnClickListener {
            // Calendar.add carries across years, so going back from January lands on December of
            // the previous year.
            currentMonth.add(Calendar.MONTH, -1)
            updateMonthText()
            notifyDataChanged()
        }

        view.findViewById<ImageButton>(R.id.btn_next_month).setOnClickListener {
            currentMonth.add(Calendar.MONTH, 1)
            updateMonthText()
            notifyDataChanged()
        }
    }

    private fun loadDefaultLedger() {
        val ledgers = ledgerDbHelper.getLedgers()
        if (ledgers.isNotEmpty()) {
            // Falls back to the first ledger when none is flagged default; an empty list leaves
            // currentLedger null and the name text unchanged.
            val defaultLedger = ledgers.find { it.isDefault } ?: ledgers[0]
            updateCurrentLedger(defaultLedger)
        }
    }

    private fun showLedgerSelectDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_select, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)

        val rvLedgers = dialogView.findViewById<RecyclerView>(R.id.rv_ledgers)
        rvLedgers.layoutManager = LinearLayoutManager(context)

        val ledgers = ledgerDbHelper.getLedgers()
        val adapter = LedgerAdapter(ledgers) { ledger ->
            updateCurrentLedger(ledger)
            dialog.dismiss()
        }
        rvLedgers.adapter = adapter

        dialogView.findViewById<View>(R.id.btn_add_ledger).setOnClickListener {
            // The create dialog opens on its own, and the picker is not shown again after a ledger
            // is created.
            showCreateLedgerDialog()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showCreateLedgerDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_create, null)
        val etName = dialogView.findViewById<EditText>(R.id.et_name)

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ledger_create_title)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_confirm) { dialog, _ ->
                val name = etName.text.toString().trim()
                // A blank or whitespace-only name creates nothing, but the dialog still closes.
                if (name.isNotEmpty()) {
                    val ledger = Ledger(name = name, isDefault = false)
                    val newId = ledgerDbHelper.createLedger(ledger)
                    // A return of -1 is treated as a failed insert, so the current ledger stays as
                    // it was.
                    if (newId != -1L) {
                        // The local Ledger has no database id yet, so the returned row id is
                        // copied in before it becomes current.
                        updateCurrentLedger(ledger.copy(id = newId))
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun updateMonthText() {
        // Formats as a four-digit year followed by a zero-padded two-digit month, each with its
        // Chinese unit character.
        val dateFormat = SimpleDateFormat("yyyy年MM月", Locale.CHINESE)
        // The safe call skips the update when the fragment has no view.
        view?.findViewById<TextView>(R.id.tv_month)?.text = 
            dateFormat.format(currentMonth.time)
    }

    private fun updateCurrentLedger(ledger: Ledger) {
        currentLedger = ledger
        tvLedgerName.text = ledger.name
        // 通知子Fragment刷新数据
        refreshData()
    }
    
    /**
     * Public entry point that behaves exactly like refreshData.
     */
    fun notifyDataChanged() {
        refreshData()
    }

    /**
     * Passes currentLedger even when it is null, so children must cope with having no ledger.
     * Fragments of any other type are skipped.
     */
    fun refreshData() {
        (childFragmentManager.fragments).forEach { fragment ->
            when (fragment) {
                is StatisticsRankFragment -> {
                    fragment.updateData(currentLedger, currentMonth)
                }
                is StatisticsTrendFragment -> {
                    fragment.updateData(currentLedger, currentMonth)
                }
            }
        }
    }

    private fun updateModeSelection(isTrendMode: Boolean) {
        // 更新按钮选中状态
        btnTrendMode.isSelected = isTrendMode
        btnTrendMode.setTextColor(btnTrendMode.context.getColor(
            if (isTrendMode) R.color.white else R.color.text_primary
        ))
        btnTrendMode.animate().alpha(if (isTrendMode) 1f else 0.8f).setDuration(200)

        btnRankMode.isSelected = !isTrendMode
        btnRankMode.setTextColor(btnRankMode.context.getColor(
            if (!isTrendMode) R.color.white else R.color.text_primary
        ))
        btnRankMode.animate().alpha(if (isTrendMode) 0.8f else 1f).setDuration(200)
    }

    // 获取当前账本
    fun getCurrentLedger(): Ledger? = currentLedger
    
    // 获取当前月份
    fun getCurrentMonth(): Calendar = currentMonth

    override fun onResume() {
        super.onResume()
        // Reloads the children whenever the screen returns to the foreground, so ledger data
        // changed while away is shown.
        refreshData()
    }
}
