/*
 * Lets the user create, edit, delete, merge and reorder ledgers, with every change going through
 * LedgerDbHelper. Row callbacks from LedgerManageAdapter only open dialogs. Nothing is written
 * until a dialog is confirmed, and then loadLedgers reads the whole list again and submits it, so
 * the screen is redrawn from stored data rather than patched in place. onCreate has to assign both
 * lateinit fields before loadLedgers first runs. The sort dialog works on a copy of the list and
 * saves each ledger's new index on confirm.
 */
package com.valrenia.capybaraledger.ui.ledger

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Ledger

class LedgerManageActivity : AppCompatActivity() {

    /**
     * Created in onCreate. Every read and write on this screen goes through it.
     */
    private lateinit var ledgerDbHelper: LedgerDbHelper
    private lateinit var ledgerAdapter: LedgerManageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ledger_manage)

        ledgerDbHelper = LedgerDbHelper(this)

        // 设置工具栏
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // 初始化RecyclerView
        val rvLedgers = findViewById<RecyclerView>(R.id.rv_ledgers)
        // Each callback gets the Ledger of the tapped row and only opens a dialog.
        ledgerAdapter = LedgerManageAdapter(
            onEdit = { showEditDialog(it) },
            onDelete = { showDeleteDialog(it) },
            onMerge = { showMergeDialog(it) }
        )
        rvLedgers.adapter = ledgerAdapter
        rvLedgers.layoutManager = LinearLayoutManager(this)

        // 设置添加账本按钮
        findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            showCreateDialog()
        }

        // 设置返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // 设置排序按钮
        findViewById<View>(R.id.btn_sort).setOnClickListener {
            showSortDialog()
        }

        // This first fill runs after the adapter is attached, so the rows appear at once.
        loadLedgers()
    }

    private fun loadLedgers() {
        val ledgers = ledgerDbHelper.getLedgers()
        ledgerAdapter.submitList(ledgers)
    }

    private fun showCreateDialog() {
        // The root is null because AlertDialog gives the view its parent when it is shown.
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_edit, null)
        AlertDialog.Builder(this)
            .setTitle(R.string.ledger_create)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = dialogView.findViewById<EditText>(R.id.et_name).text.toString()
                val description = dialogView.findViewById<EditText>(R.id.et_description).text.toString()
                // An empty name makes confirm do nothing, though the dialog still closes.
                if (name.isNotEmpty()) {
                    val newLedger = Ledger(
                        name = name,
                        description = description.ifEmpty { null }
                    )
                    ledgerDbHelper.createLedger(newLedger)
                    loadLedgers()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showEditDialog(ledger: Ledger) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_edit, null)
        dialogView.findViewById<EditText>(R.id.et_name).setText(ledger.name)
        dialogView.findViewById<EditText>(R.id.et_description).setText(ledger.description ?: "")

        AlertDialog.Builder(this)
            .setTitle(R.string.ledger_edit)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = dialogView.findViewById<EditText>(R.id.et_name).text.toString()
                val description = dialogView.findViewById<EditText>(R.id.et_description).text.toString()
                if (name.isNotEmpty()) {
                    // copy keeps the id and every other field of the original and changes only the
                    // name and description.
                    val updatedLedger = ledger.copy(
                        name = name,
                        description = description.ifEmpty { null }
                    )
                    ledgerDbHelper.updateLedger(updatedLedger)
                    loadLedgers()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showDeleteDialog(ledger: Ledger) {
        AlertDialog.Builder(this)
            .setTitle(R.string.ledger_delete)
            .setMessage(getString(R.string.ledger_delete_confirm, ledger.name))
            .setPositiveButton(R.string.confirm) { _, _ ->
                ledgerDbHelper.deleteLedger(ledger.id)
                loadLedgers()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showMergeDialog(sourceLedger: Ledger) {
        // The list is read fresh and the source is left out, so a ledger cannot be picked as its
        // own target.
        val targetLedgers = ledgerDbHelper.getLedgers()
            .filter { it.id != sourceLedger.id }

        val ledgerNames = targetLedgers.map { it.name }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.ledger_merge)
            .setItems(ledgerNames) { _, which ->
                val targetLedger = targetLedgers[which]
                ledgerDbHelper.mergeLedgers(sourceLedger.id, targetLedger.id)
                loadLedgers()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showSortDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_sort, null)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_ledgers)
        
        // 创建带有拖动功能的对话框
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.ledger_sort_title)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { _, _ ->
                // 保存排序结果
                val adapter = recyclerView.adapter as? LedgerSortAdapter
                // Each ledger's position in the dragged list becomes its stored order. Dragging
                // the third of three to the top writes 0 for it, then 1 and 2 for the other two.
                // Every ledger is written, not only the moved one. If the cast fails, nothing is
                // saved.
                adapter?.getSortedLedgers()?.forEachIndexed { index, ledger ->
                    ledgerDbHelper.updateLedgerOrder(ledger.id, index)
                }
                loadLedgers()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        
        // 设置适配器和拖动功能
        val adapter = LedgerSortAdapter(ledgerAdapter.currentList.toMutableList())
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        
        // 添加拖动功能
        val callback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // ItemTouchHelper calls onMove each time the dragged row passes another, so a long
                // drag arrives as several single-step moves.
                adapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
                // Returning true tells ItemTouchHelper the move was applied, so it keeps dragging
                // from the new position.
                return true
            }
            
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // 不处理滑动事件
            }
        }
        
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
        
        // The confirm listener reads recyclerView.adapter only when clicked, so it finds the
        // adapter set up after create().
        dialog.show()
    }
}
