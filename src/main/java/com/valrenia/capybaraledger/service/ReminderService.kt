package com.valrenia.capybaraledger.service

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.ReminderDbHelper
import com.valrenia.capybaraledger.data.model.Reminder

import java.util.Calendar

/**
 * Sets and cancels the system alarm of a reminder. The alarm's PendingIntent uses the reminder id
 * as its request code, so scheduling again replaces it and cancelReminder(id) finds it.
 */
class ReminderService(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun scheduleReminder(reminder: Reminder) {
        // 不需要精确闹钟权限
        alarmManager.set(AlarmManager.RTC_WAKEUP, getNextTime(reminder), getPendingIntent(reminder.id))
    }

    fun cancelReminder(id: Long) {
        alarmManager.cancel(getPendingIntent(id))
    }

    private fun getPendingIntent(id: Long): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).putExtra(EXTRA_REMINDER_ID, id)
        return PendingIntent.getBroadcast(
            context, id.toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * 下一次提醒时间：从今天的 hour:minute 起逐日向后，找到第一个晚于现在且符合重复类型的日子。
     * Weekly repeatValue is a 0-based index into week_days (Sunday first); monthly is the day of
     * the month and yearly the day of the year. A day that never comes within four years (e.g. day
     * 0) leaves the alarm four years out.
     */
    private fun getNextTime(reminder: Reminder): Long {
        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, reminder.hour)
            set(Calendar.MINUTE, reminder.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        for (i in 0..366 * 4) {
            val matches = when (reminder.repeatType) {
                Reminder.REPEAT_TYPE_WEEKLY -> calendar.get(Calendar.DAY_OF_WEEK) == reminder.repeatValue + 1
                Reminder.REPEAT_TYPE_MONTHLY -> calendar.get(Calendar.DAY_OF_MONTH) == reminder.repeatValue
                Reminder.REPEAT_TYPE_YEARLY -> calendar.get(Calendar.DAY_OF_YEAR) == reminder.repeatValue
                else -> true
            }
            if (matches && calendar.timeInMillis > now) break
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        return calendar.timeInMillis
    }

    /**
     * 闹钟触发时发出提醒通知；除"一次"外，再设下一次提醒。An alarm reminder rings on its own
     * channel with the alarm sound. "n times" counts down one per firing, and the last firing (or
     * "once") leaves the reminder switched off.
     */
    class AlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(EXTRA_REMINDER_ID, -1L)
            val dbHelper = ReminderDbHelper(context)
            val reminder = dbHelper.getReminder(id)
            val isAlarm = reminder?.notificationType == Reminder.NOTIFICATION_TYPE_ALARM
            val channelId = if (isAlarm) ALARM_CHANNEL_ID else CHANNEL_ID
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    context.getString(if (isAlarm) R.string.reminder_type_alarm else R.string.reminder_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = context.getString(R.string.reminder_channel_description)
                if (isAlarm) {
                    channel.setSound(alarmSound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                }
                notificationManager.createNotificationChannel(channel)
            }

            // 点击通知打开应用
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val contentIntent = launchIntent?.let {
                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_notification_title))
                .setContentText(context.getString(R.string.reminder_notification_text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
            if (isAlarm) {
                builder.setCategory(NotificationCompat.CATEGORY_ALARM).setSound(alarmSound, AudioManager.STREAM_ALARM)
            }
            notificationManager.notify(id.toInt(), builder.build())

            // frequency 1 is "once" or the last of "n times"
            if (reminder != null && reminder.isEnabled) {
                if (reminder.frequency == 1) {
                    dbHelper.updateReminder(reminder.copy(isEnabled = false))
                } else {
                    // Only "n times" changes its row; a forever reminder is left as stored.
                    val next = if (reminder.frequency > 1) reminder.copy(frequency = reminder.frequency - 1).also { dbHelper.updateReminder(it) } else reminder
                    ReminderService(context).scheduleReminder(next)
                }
            }
        }
    }

    companion object {
        private const val CHANNEL_ID = "reminder"
        private const val ALARM_CHANNEL_ID = "reminder_alarm"
        private const val EXTRA_REMINDER_ID = "reminder_id"
    }
}
