/*
 * Shows the home screen: today's date, a random quote, the current ledger's name, and today's
 * bills with their income-minus-expense balance. onViewCreated builds the two database helpers and
 * the list adapter, then resolves the current ledger before loading bills, because the bill query
 * filters by that ledger's id. The currentLedger field is shared state: the ledger dialog, the
 * add-bill button and each reload read or replace it. Bills are reloaded on resume, after the edit
 * screen returns RESULT_OK, and whenever another ledger is chosen; refreshData also re-reads the
 * default ledger.
 */
package com.valrenia.capybaraledger.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Categories
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

class HomeFragment : Fragment() {
    private lateinit var billAdapter: HomeBillListAdapter
    private lateinit var ledgerDbHelper: LedgerDbHelper
    private lateinit var billDbHelper: BillDbHelper
    /**
     * Null until loadDefaultLedger runs, and it stays null if no default is stored and creating
     * one fails; bill queries then pass a null ledger id.
     */
    private var currentLedger: Ledger? = null

    companion object {
        private const val REQUEST_ADD_BILL = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("HomeFragment", "onViewCreated")

        // The helpers are built here because requireContext needs an attached fragment, and
        // onResume's reload relies on them already being set.
        ledgerDbHelper = LedgerDbHelper(requireContext())
        billDbHelper = BillDbHelper(requireContext())

        // 设置日期和金句
        val dateFormat = SimpleDateFormat("MM月dd日 E", Locale.CHINESE)
        view.findViewById<TextView>(R.id.tv_date).text = dateFormat.format(Date())
        
        // 获取金句
        val quotes = resources.getStringArray(R.array.daily_quotes)
        // nextInt(size) yields an index from 0 to size minus 1, so any quote in the array can be
        // picked.
        val quote = quotes[Random().nextInt(quotes.size)]
        view.findViewById<TextView>(R.id.tv_quote).text = quote

        // 设置账单列表
        val rvBills = view.findViewById<RecyclerView>(R.id.rv_bills)
        // Row clicks are only logged here.
        billAdapter = HomeBillListAdapter { bill ->
            Log.d("HomeFragment", "Bill clicked: ${bill.category}")
        }
        rvBills.adapter = billAdapter
        rvBills.layoutManager = LinearLayoutManager(rvBills.context)

        // 加载默认账本和账单
        loadDefaultLedger()
        // This must follow loadDefaultLedger so that the query uses the resolved ledger's id.
        loadTodayBills()

        // 设置账本切换点击事件
        view.findViewById<View>(R.id.layout_ledger).setOnClickListener {
            showLedgerSelectDialog()
        }

        // 设置添加账单按钮点击事件
        val addBillLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK return triggers a reload, so a cancelled edit leaves the list
                // as it is.
                loadTodayBills()
            }
        }

        // The button belongs to the host activity's layout, so it is looked up through activity,
        // and the listener is skipped when there is no activity.
        activity?.findViewById<View>(R.id.fab_add)?.setOnClickListener {
            val intent = Intent(requireContext(), BillEditActivity::class.java).apply {
                // With no current ledger the extra is left out, and BillEditActivity receives no
                // ledger_id.
                currentLedger?.let {
                    putExtra("ledger_id", it.id)
                }
            }
            addBillLauncher.launch(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // This reloads each time the screen comes back to the foreground, so bills changed on
        // other screens show up.
        loadTodayBills()
    }

    private fun loadDefaultLedger() {
        // When no default is stored, a new default ledger is created. A -1L result from
        // createLedger marks failure and leaves currentLedger null; otherwise the returned row id
        // is copied into the new ledger.
        currentLedger = ledgerDbHelper.getDefaultLedger() ?: run {
            val newLedger = Ledger(
                name = getString(R.string.ledger_default),
                isDefault = true
            )
            val id = ledgerDbHelper.createLedger(newLedger)
            if (id != -1L) newLedger.copy(id = id) else null
        }
        currentLedger?.let {
            // view can be null outside the view lifecycle, and then only the field is updated.
            view?.findViewById<TextView>(R.id.tv_ledger_name)?.text = it.name
        }
    }

    private fun loadTodayBills() {
        // Bills are looked up by the date as a yyyy-MM-dd string, so the key is today's date in
        // that form.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        Log.d("HomeFragment", "Loading bills for date: $today, ledgerId: ${currentLedger?.id}")
        
        val bills = billDbHelper.getBillsByDate(today, currentLedger?.id)
        Log.d("HomeFragment", "Loaded ${bills.size} bills")
        
        // 打印每个账单的详细信息
        bills.forEach { bill ->
            Log.d("HomeFragment", "Bill: category=${bill.category}, amount=${bill.amount}, type=${bill.type}")
            
            // 检查类别是否存在于预定义列表中
            val foundCategory = Categories.allCategories.find { it.name == bill.category }
            // The category lookup is only logged and does not change what is shown.
            Log.d("HomeFragment", "Category found: ${foundCategory != null}, icon: ${foundCategory?.icon}")
        }
        
        updateUI(bills)
    }

    private fun updateUI(bills: List<Bill>) {
        Log.d("HomeFragment", "Updating UI with ${bills.size} bills")
        // An empty list hides the list and the balance and shows the empty message. submitList is
        // not called, so the adapter keeps its previous items.
        if (bills.isEmpty()) {
            view?.findViewById<TextView>(R.id.tv_empty)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.rv_bills)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_balance)?.visibility = View.GONE
            Log.d("HomeFragment", "Showing empty state")
        } else {
            view?.findViewById<TextView>(R.id.tv_empty)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.rv_bills)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_balance)?.visibility = View.VISIBLE

            // 计算收支差额
            val balance = bills.sumOf { if (it.type == 1) it.amount else -it.amount }
            view?.findViewById<TextView>(R.id.tv_balance)?.text = 
                getString(R.string.home_balance, balance)

            Log.d("HomeFragment", "Submitting bills to adapter")
            billAdapter.submitList(bills)
        }
    }

    private fun showLedgerSelectDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_select, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)

        val rvLedgers = dialogView.findViewById<RecyclerView>(R.id.rv_ledgers)
        val btnAddLedger = dialogView.findViewById<Button>(R.id.btn_add_ledger)

        val ledgers = ledgerDbHelper.getLedgers()
        Log.d("HomeFragment", "Found ${ledgers.size} ledgers")
        ledgers.forEach { ledger ->
            Log.d("HomeFragment", "Ledger: id=${ledger.id}, name=${ledger.name}, isDefault=${ledger.isDefault}")
        }

        // Choosing a ledger replaces currentLedger, updates the header name, reloads today's bills
        // for that ledger and closes the dialog.
        val adapter = LedgerAdapter { ledger ->
            currentLedger = ledger
            requireView().findViewById<TextView>(R.id.tv_ledger_name)?.text = ledger.name
            loadTodayBills()
            dialog.dismiss()
        }

        rvLedgers.adapter = adapter
        rvLedgers.layoutManager = LinearLayoutManager(requireContext())
        // -1L is passed when there is no current ledger, so no row is marked as selected.
        adapter.submitList(ledgers, currentLedger?.id ?: -1L)

        btnAddLedger.setOnClickListener {
            // The select dialog closes while the create dialog opens; a successful create reopens
            // it with a freshly read ledger list.
            showCreateLedgerDialog()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showCreateLedgerDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_create, null)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ledger_create_title)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                val name = dialogView.findViewById<EditText>(R.id.et_name).text.toString()
                val description = dialogView.findViewById<EditText>(R.id.et_description).text.toString()
                // An empty name skips creation. The dialog still closes, because AlertDialog
                // buttons dismiss it by default.
                if (name.isNotEmpty()) {
                    // An empty description is stored as null.
                    val newLedger = Ledger(
                        name = name,
                        description = description.ifEmpty { null }
                    )
                    val id = ledgerDbHelper.createLedger(newLedger)
                    // The select dialog is reopened only after a successful insert, so the new
                    // ledger appears in the list.
                    if (id != -1L) {
                        dialog.dismiss()
                        showLedgerSelectDialog()
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * This re-reads the default ledger, which replaces any ledger chosen in the dialog, and then
     * reloads the bills.
     */
    fun refreshData() {
        loadDefaultLedger()
        loadTodayBills()
    }

    /**
     * This puts a random entry from date_quotes into the same quote view that onViewCreated fills.
     */
    private fun updateDateQuote() {
        val quotes = resources.getStringArray(R.array.date_quotes)
        val quote = quotes.random()
        val tvDateQuote = requireView().findViewById<TextView>(R.id.tv_quote)
        tvDateQuote.text = quote
    }
}
