/*
 * Lists the current user's reminders and lets the user add, edit, toggle or delete them. Adding
 * and editing open ReminderSettingsActivity, and onResume reloads the list so changes made there
 * show on return. Toggling and deleting write to ReminderDbHelper first and touch the system
 * reminder through ReminderService only after the write succeeds. onCreate has to set up
 * reminderDbHelper and adapter before loadReminders runs.
 */
package com.valrenia.capybaraledger.ui.reminder

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.UserManager
import com.valrenia.capybaraledger.data.db.ReminderDbHelper
import com.valrenia.capybaraledger.data.model.Reminder
import com.valrenia.capybaraledger.service.ReminderService

class ReminderListActivity : AppCompatActivity() {

    private lateinit var reminderDbHelper: ReminderDbHelper
    private lateinit var adapter: ReminderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder_list)

        reminderDbHelper = ReminderDbHelper(this)

        // 设置标题栏
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.btn_add).setOnClickListener {
            // Opened with no reminderId extra, unlike the edit paths below, which pass one.
            startActivity(Intent(this, ReminderSettingsActivity::class.java))
        }

        // 设置RecyclerView
        val rvReminders = findViewById<RecyclerView>(R.id.rv_reminders)
        adapter = ReminderAdapter(
            onReminderClick = { reminder ->
                // 跳转到设置页面编辑提醒
                val intent = Intent(this, ReminderSettingsActivity::class.java)
                intent.putExtra("reminderId", reminder.id)
                startActivity(intent)
            },
            onReminderLongClick = { reminder ->
                // 长按显示选项
                showReminderOptionsDialog(reminder)
            },
            onReminderStateChange = { reminder, isEnabled ->
                // 更新提醒状态
                val updatedReminder = reminder.copy(isEnabled = isEnabled)
                val success = reminderDbHelper.updateReminder(updatedReminder)
                if (success) {
                    // A new ReminderService is built for each toggle; if updateReminder reports
                    // failure, nothing is scheduled or cancelled.
                    val reminderService = ReminderService(this)
                    if (isEnabled) {
                        reminderService.scheduleReminder(updatedReminder)
                    } else {
                        reminderService.cancelReminder(updatedReminder.id)
                    }
                }
            }
        )
        rvReminders.layoutManager = LinearLayoutManager(this)
        rvReminders.adapter = adapter

        // 加载提醒数据
        loadReminders()
    }

    override fun onResume() {
        super.onResume()
        // Reloads after returning from ReminderSettingsActivity; on first launch this runs right
        // after the load in onCreate, so the list is read twice.
        loadReminders()
    }

    private fun loadReminders() {
        // With no current user, userId is null and is passed to getReminders unchanged.
        val userId = UserManager.getCurrentUser()?.id
        val reminders = reminderDbHelper.getReminders(userId)
        
        // 显示空状态
        findViewById<View>(R.id.tv_empty).visibility = if (reminders.isEmpty()) View.VISIBLE else View.GONE
        // The empty message and the list swap visibility, so only one of them is shown; an empty
        // result shows only tv_empty.
        findViewById<RecyclerView>(R.id.rv_reminders).visibility = if (reminders.isEmpty()) View.GONE else View.VISIBLE
        
        adapter.submitList(reminders)
    }

    private fun showReminderOptionsDialog(reminder: Reminder) {
        val items = arrayOf(
            getString(R.string.reminder_edit),
            getString(R.string.reminder_delete)
        )
        
        AlertDialog.Builder(this)
            .setItems(items) { dialog, which ->
                when (which) {
                    // The indices follow the order of items above, with 0 for edit and 1 for
                    // delete, so reordering that array means changing these branches.
                    0 -> {
                        // 编辑提醒
                        val intent = Intent(this, ReminderSettingsActivity::class.java)
                        intent.putExtra("reminderId", reminder.id)
                        startActivity(intent)
                    }
                    1 -> {
                        // 删除提醒
                        showDeleteConfirmDialog(reminder)
                    }
                }
                // The options dialog closes after either choice, and delete confirmation then
                // opens as a separate dialog.
                dialog.dismiss()
            }
            .show()
    }

    private fun showDeleteConfirmDialog(reminder: Reminder) {
        // The message uses the same zero-padded time format as the adapter, so it names the
        // reminder the way its row does.
        AlertDialog.Builder(this)
            .setTitle(R.string.reminder_delete_title)
            .setMessage(getString(R.string.reminder_delete_message, String.format("%02d:%02d", reminder.hour, reminder.minute)))
            .setPositiveButton(R.string.dialog_confirm) { dialog, which ->
                deleteReminder(reminder)
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun deleteReminder(reminder: Reminder) {
        val success = reminderDbHelper.deleteReminder(reminder.id)
        if (success) {
            // 取消系统闹钟
            val reminderService = ReminderService(this)
            // The alarm is cancelled only once the row is gone from the database; on failure both
            // are left as they were and the list is not reloaded.
            reminderService.cancelReminder(reminder.id)
            
            Toast.makeText(this, R.string.reminder_delete_success, Toast.LENGTH_SHORT).show()
            loadReminders()
        } else {
            Toast.makeText(this, R.string.reminder_delete_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
