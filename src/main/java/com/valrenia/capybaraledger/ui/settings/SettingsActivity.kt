/*
 * Lets the user choose a default ledger and open the reminder list. The chosen ledger id lives as
 * "default_ledger_id" in the "settings" preferences; the label and the dialog both read it through
 * getDefaultLedgerId, and the label is refreshed right after a pick so it shows the value just
 * stored.
 */
package com.valrenia.capybaraledger.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.ui.reminder.ReminderListActivity

/**
 * 设置页面：默认账本（明细页面读取 "settings" 中的 "default_ledger_id"）和记账提醒列表。
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var ledgerDbHelper: LedgerDbHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        ledgerDbHelper = LedgerDbHelper(this)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.layout_ledger).setOnClickListener { showDefaultLedgerDialog() }
        findViewById<View>(R.id.ll_reminder).setOnClickListener {
            startActivity(Intent(this, ReminderListActivity::class.java))
        }

        updateDefaultLedgerText()
    }

    /**
     * When nothing is stored the result is -1L, and with no ledger carrying that id the label
     * shows not_set.
     */
    private fun getDefaultLedgerId(): Long =
        getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("default_ledger_id", -1L)

    private fun updateDefaultLedgerText() {
        // Matches on id over the full ledger list, so a stored id whose ledger no longer exists
        // also shows not_set.
        val ledger = ledgerDbHelper.getLedgers().find { it.id == getDefaultLedgerId() }
        findViewById<TextView>(R.id.tv_ledger_name).text = ledger?.name ?: getString(R.string.not_set)
    }

    private fun showDefaultLedgerDialog() {
        val ledgers = ledgerDbHelper.getLedgers()
        val defaultLedgerId = getDefaultLedgerId()
        // The checked index is the stored ledger's position, or -1 when none matches, which leaves
        // no item checked; which indexes the ledgers list read when the dialog opened.
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_default_ledger)
            .setSingleChoiceItems(
                ledgers.map { it.name }.toTypedArray(),
                ledgers.indexOfFirst { it.id == defaultLedgerId }
            ) { dialog, which ->
                getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putLong("default_ledger_id", ledgers[which].id)
                    .apply()
                // apply writes to disk later but updates the in-memory preferences at once, so
                // this refresh already sees the new id.
                updateDefaultLedgerText()
                dialog.dismiss()
            }
            .show()
    }
}
