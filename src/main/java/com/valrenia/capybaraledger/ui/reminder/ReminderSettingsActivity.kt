/*
 * Edits one reminder's time, repeat rule, occurrence count and notification style, then stores and
 * schedules it. onCreate loads an existing row named by the "reminderId" extra, or takes the time
 * from the clock, fills the labels and connects each label to a picker dialog. Each dialog writes
 * into the activity's fields and refreshes its label through the matching update method.
 * saveReminder reads those fields, except the notification type, which it takes from the radio
 * buttons. It needs notification permission on Android 13 and later, inserts or updates through
 * ReminderDbHelper, then passes the saved reminder and its row id to ReminderService.
 */
package com.valrenia.capybaraledger.ui.reminder

import android.Manifest
import android.app.TimePickerDialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.UserManager
import com.valrenia.capybaraledger.data.db.ReminderDbHelper
import com.valrenia.capybaraledger.data.model.Reminder
import com.valrenia.capybaraledger.service.ReminderService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReminderSettingsActivity : AppCompatActivity() {
    private lateinit var reminderDbHelper: ReminderDbHelper
    /**
     * -1 means a new reminder. After a successful insert it holds the new row id, so the reminder
     * passed to the scheduler carries that id.
     */
    private var reminderId: Long = -1
    private var currentHour = 0
    private var currentMinute = 0
    /**
     * The repeat dialog compares its item index directly with the Reminder.REPEAT_TYPE_* constants
     * and uses this value as its checked item. So those constants must follow the item order
     * daily, weekly, monthly, yearly.
     */
    private var repeatType = 0
    /**
     * What this means depends on repeatType. Daily uses 0, weekly uses a 0-based week_days index,
     * and monthly or yearly use a 1-based day number.
     */
    private var repeatValue = 0
    /**
     * Holds 1 for once, Reminder.FREQUENCY_FOREVER for no limit, or a count from 2 to 30 picked in
     * the frequency dialog.
     */
    private var frequency = 1
    private var notificationType = 0
    private var isEnabled = true

    /**
     * onRequestPermissionsResult matches on this code, so both must use the same value.
     */
    private val PERMISSION_REQUEST_CODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder_settings)

        reminderDbHelper = ReminderDbHelper(this)

        // 获取提醒ID
        reminderId = intent.getLongExtra("reminderId", -1)

        // 如果是编辑现有提醒
        if (reminderId != -1L) {
            // When no row is found for the id, the fields keep their defaults and the labels keep
            // their layout text. The id stays set, so saving goes down the update path.
            val reminder = reminderDbHelper.getReminder(reminderId)
            reminder?.let {
                currentHour = it.hour
                currentMinute = it.minute
                repeatType = it.repeatType
                repeatValue = it.repeatValue
                frequency = it.frequency
                notificationType = it.notificationType
                isEnabled = it.isEnabled

                updateTimeText()
                updateRepeatTypeText()
                updateFrequencyText()

                // Restores the saved notification style. saveReminder reads it back from these
                // radio buttons, not from the field.
                findViewById<RadioButton>(
                    if (it.notificationType == Reminder.NOTIFICATION_TYPE_NOTIFICATION) R.id.rb_notification else R.id.rb_alarm
                ).isChecked = true
            }
        } else {
            // 新建提醒，使用当前时间
            val calendar = Calendar.getInstance()
            // A new reminder starts at the current hour and minute. repeatType 0 and frequency 1
            // are the field defaults.
            currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            currentMinute = calendar.get(Calendar.MINUTE)
            updateTimeText()
            updateRepeatTypeText()
            updateFrequencyText()
        }

        // 设置点击事件
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_save).setOnClickListener { saveReminder() }
        findViewById<TextView>(R.id.tv_time).setOnClickListener { showTimePickerDialog() }
        findViewById<TextView>(R.id.tv_repeat_type).setOnClickListener { showRepeatTypeDialog() }
        findViewById<TextView>(R.id.tv_frequency).setOnClickListener { showFrequencyDialog() }

        // 检查通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks for permission as soon as the screen opens, so the user is less likely to hit
            // the refusal in saveReminder later.
            if (!hasNotificationPermission()) {
                requestNotificationPermission()
            }
        }
    }

    private fun showTimePickerDialog() {
        // Opens with the current fields preselected. The final true shows a 24-hour picker, which
        // matches the HH:mm label.
        TimePickerDialog(
            this,
            { _, hourOfDay, minute ->
                currentHour = hourOfDay
                currentMinute = minute
                updateTimeText()
            },
            currentHour,
            currentMinute,
            true
        ).show()
    }

    private fun showRepeatTypeDialog() {
        val types = arrayOf(
            getString(R.string.repeat_type_daily),
            getString(R.string.repeat_type_weekly),
            getString(R.string.repeat_type_monthly),
            getString(R.string.repeat_type_yearly)
        )

        AlertDialog.Builder(this)
            .setTitle(R.string.repeat_type)
            .setSingleChoiceItems(types, repeatType) { dialog, which ->
                // repeatType changes only together with a picked day, so backing out of the
                // follow-up dialog keeps the previous pair. Weekly stores a 0-based index into
                // week_days, while monthly and yearly store a 1-based day.
                when (which) {
                    // Weekly and the day-based types open a second dialog. The fields change only
                    // when a value is picked there.
                    Reminder.REPEAT_TYPE_WEEKLY -> showWeekDayDialog() // 每周
                    Reminder.REPEAT_TYPE_MONTHLY, Reminder.REPEAT_TYPE_YEARLY -> showDayDialog(which) // 每月、每年
                    else -> {
                        // Daily needs no day, so repeatValue is reset to 0 to keep the pair
                        // consistent.
                        repeatType = which
                        repeatValue = 0
                        updateRepeatTypeText()
                    }
                }
                // Closes only this list. A follow-up dialog opened just before is a separate
                // dialog and stays on screen.
                dialog.dismiss()
            }
            .show()
    }

    private fun showWeekDayDialog() {
        val weekDays = resources.getStringArray(R.array.week_days)
        AlertDialog.Builder(this)
            .setTitle(R.string.select_week_day)
            .setSingleChoiceItems(weekDays, repeatValue) { dialog, which ->
                repeatType = Reminder.REPEAT_TYPE_WEEKLY
                repeatValue = which
                updateRepeatTypeText()
                dialog.dismiss()
            }
            .show()
    }

    private fun showDayDialog(type: Int) {
        // The list offered depends on type. Monthly offers days 1 to 31, and yearly offers days 1
        // to 366.
        val days = if (type == Reminder.REPEAT_TYPE_MONTHLY) {
            // 每月：1-31天
            (1..31).toList()
        } else {
            // 每年：1-366天
            (1..366).toList()
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.select_day)
            .setSingleChoiceItems(days.map { it.toString() }.toTypedArray(), repeatValue - 1) { dialog, which ->
                repeatType = type
                // Converts back to a 1-based day. Picking list index 14 stores day 15.
                repeatValue = which + 1
                updateRepeatTypeText()
                dialog.dismiss()
            }
            .show()
    }

    private fun showFrequencyDialog() {
        // Builds 31 items: "once", "forever", then counts 2 to 30. Each count n therefore sits at
        // index n.
        val frequencies = arrayOf(
            getString(R.string.frequency_once),
            getString(R.string.frequency_forever)
        ) + (2..30).map { getString(R.string.frequency_times, it) }

        // 选项顺序：0=一次，1=永久，n(>=2)=n次
        val checkedItem = when (frequency) {
            // Maps the stored frequency to a list index. Forever maps to 1, once maps to 0, and a
            // count such as 5 maps to index 5.
            Reminder.FREQUENCY_FOREVER -> 1
            1 -> 0
            else -> frequency
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.frequency)
            .setSingleChoiceItems(frequencies, checkedItem) { dialog, which ->
                frequency = when (which) {
                    // The reverse mapping. Index 0 gives 1 and index 1 gives FREQUENCY_FOREVER.
                    // Any other index is the count itself, so index 7 gives 7.
                    0 -> 1
                    1 -> Reminder.FREQUENCY_FOREVER
                    else -> which
                }
                updateFrequencyText()
                dialog.dismiss()
            }
            .show()
    }

    private fun updateTimeText() {
        // The Calendar serves only to format the hour and minute. Hour 7 and minute 5 give
        // "07:05".
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, currentHour)
            set(Calendar.MINUTE, currentMinute)
        }
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        findViewById<TextView>(R.id.tv_time).text =
            getString(R.string.reminder_time, timeFormat.format(calendar.time))
    }

    private fun updateRepeatTypeText() {
        val repeatTypeText = when (repeatType) {
            Reminder.REPEAT_TYPE_DAILY -> getString(R.string.repeat_type_daily)
            Reminder.REPEAT_TYPE_WEEKLY -> {
                val weekDays = resources.getStringArray(R.array.week_days)
                // Indexes week_days with repeatValue, which the weekday dialog set as a 0-based
                // index.
                getString(R.string.repeat_type_weekly_value, weekDays[repeatValue])
            }
            Reminder.REPEAT_TYPE_MONTHLY -> getString(R.string.repeat_type_monthly_value, repeatValue)
            Reminder.REPEAT_TYPE_YEARLY -> getString(R.string.repeat_type_yearly_value, repeatValue)
            else -> getString(R.string.repeat_type_daily)
        }
        findViewById<TextView>(R.id.tv_repeat_type).text =
            getString(R.string.repeat_type_format, repeatTypeText)
    }

    private fun updateFrequencyText() {
        val frequencyText = when (frequency) {
            Reminder.FREQUENCY_FOREVER -> getString(R.string.frequency_forever)
            1 -> getString(R.string.frequency_once)
            else -> getString(R.string.frequency_times, frequency)
        }
        findViewById<TextView>(R.id.tv_frequency).text =
            getString(R.string.frequency_format, frequencyText)
    }

    private fun hasNotificationPermission(): Boolean {
        // Below API 33 notifications need no runtime permission, so this returns true there.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 低于Android 13的版本不需要请求权限
            true
        } else {
            // Android 13+需要检查权限
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The version check repeats here so the method stays guarded on its own, whoever calls
            // it.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // Only the first result is checked, because just POST_NOTIFICATIONS is requested.
                // An empty result array shows nothing.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 权限被拒绝，显示提示
                    Toast.makeText(
                        this,
                        R.string.reminder_permission_required,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun saveReminder() {
        // 检查权限
        if (!hasNotificationPermission()) {
            Toast.makeText(
                this,
                R.string.reminder_permission_required,
                Toast.LENGTH_LONG
            ).show()
            // Returns before any database write, so nothing is stored without permission.
            return
        }

        // Reads the radio button at save time, so whatever the user last checked is what gets
        // saved.
        val notificationType = if (findViewById<RadioButton>(R.id.rb_notification).isChecked) Reminder.NOTIFICATION_TYPE_NOTIFICATION else Reminder.NOTIFICATION_TYPE_ALARM

        // userId is null when UserManager has no current user.
        val reminder = Reminder(
            id = reminderId,
            hour = currentHour,
            minute = currentMinute,
            frequency = frequency,
            repeatType = repeatType,
            repeatValue = repeatValue,
            notificationType = notificationType,
            isEnabled = isEnabled,
            userId = UserManager.getCurrentUser()?.id
        )

        // -1 marks a new reminder. createReminder signals failure with -1, and updateReminder
        // returns a Boolean. The new row's id is kept so the alarm is set under it.
        val success = if (reminderId == -1L) {
            reminderDbHelper.createReminder(reminder).also { reminderId = it } != -1L
        } else {
            reminderDbHelper.updateReminder(reminder)
        }

        // The reminder is scheduled only after the database write succeeds, and only while it is
        // switched on; the screen stays open on failure so the user can retry.
        if (success) {
            // 设置提醒
            val reminderService = ReminderService(this)
            // For a new reminder the object was built before the insert and still carries id -1.
            // The copy swaps in the new row id.
            if (isEnabled) reminderService.scheduleReminder(reminder.copy(id = reminderId))
            Toast.makeText(this, R.string.reminder_save_success, Toast.LENGTH_SHORT).show()
            // Closes the screen only after a successful save. On failure the user's entries stay
            // in place.
            finish()
        } else {
            Toast.makeText(this, R.string.reminder_save_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
