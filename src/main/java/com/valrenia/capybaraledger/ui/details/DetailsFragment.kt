/*
 * Shows one current ledger across a two-page ViewPager2, where page 0 counts as list mode and page
 * 1 as calendar mode, with two toggle buttons kept in step with the visible page. The current
 * ledger comes from a stored preference id, else the first ledger flagged default, else the first
 * ledger, and users can switch or create ledgers through dialogs. Each switch updates the title
 * and is pushed to whichever list and calendar child fragments are attached in
 * childFragmentManager. The views and database helper must be set up in onViewCreated before any
 * ledger is loaded, since updateCurrentLedger writes to tvLedgerName.
 */
package com.valrenia.capybaraledger.ui.details

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.ledger.LedgerAdapter
import kotlin.math.abs

class DetailsFragment : Fragment() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tvLedgerName: TextView
    private lateinit var btnListMode: TextView
    private lateinit var btnCalendarMode: TextView
    private lateinit var ledgerDbHelper: LedgerDbHelper
    private var currentLedger: Ledger? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化账本操作类
        ledgerDbHelper = LedgerDbHelper(requireContext())

        // 初始化视图
        viewPager = view.findViewById(R.id.view_pager)
        tvLedgerName = view.findViewById(R.id.tv_ledger_name)
        btnListMode = view.findViewById(R.id.btn_list_mode)
        btnCalendarMode = view.findViewById(R.id.btn_calendar_mode)

        // 初始化默认账本
        loadDefaultLedger()

        // 设置Fragment适配器
        val pagerAdapter = DetailsPagerAdapter(this)
        viewPager.adapter = pagerAdapter

        // 设置页面切换动画
        viewPager.setPageTransformer { page, position ->
            page.alpha = 1 - abs(position)
        }

        // 更新按钮状态
        updateModeSelection(true)

        // 账本选择按钮点击事件
        view.findViewById<View>(R.id.layout_ledger).setOnClickListener {
            showLedgerSelectDialog()
        }

        // 列表模式按钮点击事件
        btnListMode.setOnClickListener {
            viewPager.setCurrentItem(0, true)
            updateModeSelection(true)
        }

        // 日历模式按钮点击事件
        btnCalendarMode.setOnClickListener {
            viewPager.setCurrentItem(1, true)
            updateModeSelection(false)
        }

        // 监听页面变化
        viewPager.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateModeSelection(position == 0)
            }
        })
    }

    private fun loadDefaultLedger() {
        val ledgers = ledgerDbHelper.getLedgers()
        if (ledgers.isNotEmpty()) {
            // 从SharedPreferences获取默认账本ID
            val defaultLedgerId = getDefaultLedgerId()
            // When a stored id matches no ledger, find returns null and the current ledger is left
            // unchanged.
            val defaultLedger = if (defaultLedgerId != null) {
                ledgers.find { it.id == defaultLedgerId }
            } else {
                // 未设置默认账本ID时，使用第一个标记为默认的账本，否则使用第一个账本
                ledgers.find { it.isDefault } ?: ledgers[0]
            }
            defaultLedger?.let { updateCurrentLedger(it) }
        }
    }

    private fun getDefaultLedgerId(): Long? {
        val sharedPreferences = requireContext().getSharedPreferences("settings", android.content.Context.MODE_PRIVATE)
        // -1 marks "no default saved" and becomes null.
        val defaultLedgerId = sharedPreferences.getLong("default_ledger_id", -1L)
        return if (defaultLedgerId != -1L) defaultLedgerId else null
    }

    private fun showLedgerSelectDialog() {
        // 创建自定义布局的对话框
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_select, null)
        // The dialog is built before the adapter so the selection callback can dismiss it.
        val dialog = android.app.AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_ledgers)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // The list is read fresh on each opening, so newly created ledgers appear.
        val ledgers = ledgerDbHelper.getLedgers()
        val ledgerAdapter = LedgerAdapter(
            ledgers,
            onLedgerSelected = { ledger ->
                updateCurrentLedger(ledger)
                dialog.dismiss()
            }
        )
        recyclerView.adapter = ledgerAdapter

        // Opens the create dialog and closes this selection dialog.
        dialogView.findViewById<android.view.View>(R.id.btn_add_ledger).setOnClickListener {
            showCreateLedgerDialog()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showCreateLedgerDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_create, null)
        val etName = dialogView.findViewById<EditText>(R.id.et_name)

        android.app.AlertDialog.Builder(requireContext())
            .setTitle(R.string.ledger_create_title)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_confirm) { dialog, _ ->
                val name = etName.text.toString().trim()
                // A blank or all-space name closes the dialog without creating anything.
                if (name.isNotEmpty()) {
                    val newLedger = Ledger(name = name, isDefault = false)
                    val newLedgerId = ledgerDbHelper.createLedger(newLedger)
                    // On -1 the current ledger stays as it was, but the dialog still closes.
                    if (newLedgerId != -1L) { // 检查是否创建成功
                        val createdLedger = newLedger.copy(id = newLedgerId) //创建完整包含ID的账本对象
                        updateCurrentLedger(createdLedger)
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun updateCurrentLedger(ledger: Ledger) {
        currentLedger = ledger
        tvLedgerName.text = ledger.name

        // 查找并通知列表Fragment更新数据
        val listFragment = childFragmentManager.fragments.find { it is DetailsListFragment } as? DetailsListFragment
        listFragment?.updateLedger(ledger)

        // 查找并通知日历Fragment更新数据
        val calendarFragment = childFragmentManager.fragments.find { it is DetailsCalendarFragment } as? DetailsCalendarFragment
        calendarFragment?.updateLedger(ledger)
    }

    /**
     * The selected button gets white text and alpha 1, the other gets text_primary and alpha 0.8,
     * with alpha animated over 200 ms.
     */
    private fun updateModeSelection(isListMode: Boolean) {
        // 更新列表模式按钮状态
        btnListMode.isSelected = isListMode
        btnListMode.setTextColor(btnListMode.context.getColor(if (isListMode) R.color.white else R.color.text_primary))
        btnListMode.animate().alpha(if (isListMode) 1f else 0.8f).setDuration(200)

        // 更新日历模式按钮状态
        btnCalendarMode.isSelected = !isListMode
        btnCalendarMode.setTextColor(btnCalendarMode.context.getColor(if (!isListMode) R.color.white else R.color.text_primary))
        btnCalendarMode.animate().alpha(if (isListMode) 0.8f else 1f).setDuration(200)
    }

    /**
     * Null until a ledger has been resolved, and stays null when the database holds no ledgers.
     */
    fun getCurrentLedger(): Ledger? {
        return currentLedger
    }

    /**
     * Goes through loadDefaultLedger, so the default is re-resolved from the database and
     * preferences, and then each attached child page reloads its own data.
     */
    fun refreshData() {
        // 重新加载默认账本
        loadDefaultLedger()
        
        // 查找并通知列表Fragment刷新数据
        val listFragment = childFragmentManager.fragments.find { it is DetailsListFragment } as? DetailsListFragment
        listFragment?.refreshData()

        // 查找并通知日历Fragment刷新数据
        val calendarFragment = childFragmentManager.fragments.find { it is DetailsCalendarFragment } as? DetailsCalendarFragment
        calendarFragment?.refreshData()
    }

    /**
     * Runs after onViewCreated, so the views and ledgerDbHelper used by refreshData are already
     * set.
     */
    override fun onResume() {
        super.onResume()
        // 每次Fragment恢复时刷新数据
        refreshData()
    }

    // 公开方法，用于外部刷新数据
    fun notifyDataChanged() {
        // Same effect as refreshData, exposed for callers outside this fragment.
        refreshData()
    }
}
