/*
 * Shows one month of bills for the selected ledger, with expense and income totals and buttons to
 * step to the previous or next month. All reloads go through loadMonthBills, which reads
 * currentLedger and currentMonth, queries billDbHelper and passes the result to updateBillList for
 * the totals and the adapter. The month buttons change currentMonth, and updateLedger changes
 * currentLedger; each then reloads. Loading needs billDbHelper from onCreate and billListAdapter
 * from onViewCreated, so loads only work after the view exists.
 */
package com.valrenia.capybaraledger.ui.details

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 明细-列表模块Fragment
 * 包含月份切换器和账单列表
 */
class DetailsListFragment : Fragment() {

    /**
     * Stays null until updateLedger runs; while null, every load shows an empty list with zero
     * totals.
     */
    private var currentLedger: Ledger? = null
    /**
     * Mutable and shared by the buttons, the month label and the query; add() rolls the year over,
     * so January minus one month becomes December of the previous year.
     */
    private var currentMonth: Calendar = Calendar.getInstance()
    /**
     * Assigned in onViewCreated, so updateLedger or refreshData called before then would reach it
     * uninitialized.
     */
    private lateinit var billListAdapter: BillListAdapter
    private lateinit var billDbHelper: BillDbHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before any view callback, so every later load can use it.
        billDbHelper = BillDbHelper(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_details_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化账单列表RecyclerView
        val rvBills: RecyclerView = view.findViewById(R.id.rv_bills)
        // A tap opens the editor with the bill id as an extra, and a long press asks before
        // deleting.
        billListAdapter = BillListAdapter(
            onItemClick = { bill ->
                // 点击列表项 → 跳转到编辑界面
                val intent = Intent(requireContext(), BillEditActivity::class.java).apply {
                    putExtra("bill_id", bill.id)
                }
                startActivity(intent)
            },
            onItemLongClick = { bill ->
                // 长按列表项 → 删除确认对话框
                showDeleteDialog(bill)
                true
            }
        )
        // A vertical LinearLayoutManager shows the bills as a single scrolling column.
        rvBills.apply {
            adapter = billListAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // 设置月份切换按钮
        val btnPrevMonth: ImageButton = view.findViewById(R.id.btn_prev_month)
        btnPrevMonth.setOnClickListener {
            // Both buttons change currentMonth first, so the label and the query that follow use
            // the new month.
            currentMonth.add(Calendar.MONTH, -1)
            updateMonthText()
            loadMonthBills()
        }

        val btnNextMonth: ImageButton = view.findViewById(R.id.btn_next_month)
        btnNextMonth.setOnClickListener {
            currentMonth.add(Calendar.MONTH, 1)
            updateMonthText()
            loadMonthBills()
        }

        // 初始化月份显示和数据
        updateMonthText()
        // The first load usually runs with no ledger and shows an empty month; the parent's
        // ledger, if it has one, triggers a second load just after.
        loadMonthBills()

        // 如果父Fragment已设置了账本，初始化
        (parentFragment as? DetailsFragment)?.getCurrentLedger()?.let { updateLedger(it) }
    }

    /**
     * 更新月份文本显示
     */
    private fun updateMonthText() {
        // The pattern gives the year and then a two-digit month, so month 3 shows as 03.
        val sdf = SimpleDateFormat("yyyy年MM月", Locale.CHINESE)
        // The safe call skips the label when the view is gone, such as after onDestroyView.
        view?.findViewById<TextView>(R.id.tv_month)?.text =
            sdf.format(currentMonth.time)
    }

    /**
     * 加载并显示当月账单数据
     */
    private fun loadMonthBills() {
        // The ledger is read at call time, so a later updateLedger makes later loads use the new
        // ledger.
        val ledgerId = currentLedger?.id
        val bills = if (ledgerId != null) {
            billDbHelper.getBillsByMonth(currentMonth, ledgerId)
        } else {
            emptyList()
        }
        updateBillList(bills)
    }

    /**
     * 更新账单列表和统计信息
     * @param bills 账单数据列表
     */
    private fun updateBillList(bills: List<Bill>) {
        // 计算当月支出和收入总额（类型0为支出）
        var totalExpense = 0.0
        var totalIncome = 0.0
        for (bill in bills) {
            // Type 0 counts as expense and any other type counts as income. For example, 30.0 type
            // 0, 12.5 type 0 and 100.0 type 1 give an expense of 42.5 and an income of 100.0.
            if (bill.type == 0) {
                totalExpense += bill.amount
            } else {
                totalIncome += bill.amount
            }
        }

        // 更新统计显示
        view?.findViewById<TextView>(R.id.tv_expense)?.text =
            getString(R.string.details_total_expense, totalExpense)
        // The totals fill format placeholders in the string resources; an empty list shows 0.0 for
        // both.
        view?.findViewById<TextView>(R.id.tv_income)?.text =
            getString(R.string.details_total_income, totalIncome)

        // 提交数据到适配器
        billListAdapter.submitList(bills)
    }

    /**
     * 显示删除确认对话框
     * @param bill 要删除的账单对象
     */
    private fun showDeleteDialog(bill: Bill) {
        // Cancel does nothing, so the bill and the list stay as they were.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.bill_delete)
            .setMessage(R.string.bill_delete_confirm)
            .setPositiveButton(R.string.confirm) { _, _ ->
                if (billDbHelper.deleteBill(bill.id)) {
                    // 删除成功后刷新当前月份数据
                    Toast.makeText(requireContext(), R.string.bill_delete_success, Toast.LENGTH_SHORT).show()
                    // Reloading from the database keeps the totals and the list matching what is
                    // left.
                    loadMonthBills()
                } else {
                    // After a failed delete the list is not reloaded.
                    Toast.makeText(requireContext(), R.string.bill_delete_failed, Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 更新Fragment关联的账本信息，并刷新当月数据
     * @param ledger 当前选择的账本
     */
    fun updateLedger(ledger: Ledger) {
        // The ledger is stored before loading, because loadMonthBills reads the field rather than
        // taking a parameter.
        currentLedger = ledger
        loadMonthBills()
    }

    /**
     * 刷新当前月份的账单数据
     */
    fun refreshData() {
        // Reloads using the current ledger and month without changing either.
        loadMonthBills()
    }
}
