/*
 * Tests reminder editing, listing, scheduling and firing against the real reminder store and
 * Robolectric's alarm and notification shadows. Reminders are saved either through the settings
 * screen or directly, and scheduleReminder then sets one alarm per reminder. Tests read the
 * alarm's trigger time as a Calendar to check its day and time. Firing takes the single due alarm
 * and hands its intent to the app's receiver. The receiver posts the notification and, depending
 * on the remaining count and the enabled flag, schedules the next alarm. Several checks need
 * exactly one alarm at a time, so tests cancel what they set.
 */
package com.valrenia.capybaraledger

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioAttributes
import android.view.View
import android.widget.RadioButton
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.data.db.ReminderDbHelper
import com.valrenia.capybaraledger.data.model.Reminder
import com.valrenia.capybaraledger.service.ReminderService
import com.valrenia.capybaraledger.ui.reminder.ReminderListActivity
import com.valrenia.capybaraledger.ui.reminder.ReminderSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    private val reminders get() = ReminderDbHelper(appContext())
    private val alarms get() = shadowOf(appContext().getSystemService(AlarmManager::class.java))

    /**
     * Notifications need POST_NOTIFICATIONS to be granted. Without it, saving is refused, as a
     * test below checks.
     */
    private fun grantNotifications() =
        shadowOf(appContext() as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun settings(intent: Intent = Intent()): ReminderSettingsActivity {
        // The caller's intent keeps its extras, such as reminderId, and only gets the settings
        // screen set as its target.
        intent.setClass(appContext(), ReminderSettingsActivity::class.java)
        return Robolectric.buildActivity(ReminderSettingsActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume it to reload
     * the list.
     */
    private fun list() = Robolectric.buildActivity(ReminderListActivity::class.java).setup().also { idle() }

    private fun ReminderSettingsActivity.text(id: Int) = window.decorView.text(id)

    /** Picks item [which] of the list dialog shown last. */
    private fun choose(which: Int) {
        (latestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
        idle()
    }

    private fun ReminderSettingsActivity.save() {
        findViewById<View>(R.id.btn_save).performClick()
        idle()
    }

    private fun at(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }

    /**
     * A reminder at 21:00 with repeat type 0 and value 0. Frequency -1 keeps it repeating with no
     * limit, while a positive frequency counts the firings left.
     */
    private fun daily(hour: Int = 21, frequency: Int = -1) =
        Reminder(hour = hour, minute = 0, frequency = frequency, repeatType = 0, repeatValue = 0, notificationType = 0)

    /**
     * The id comes from the store, so the copy carrying it is what gets scheduled. The alarm can
     * then be found and cancelled by that id.
     */
    private fun schedule(reminder: Reminder): Long =
        reminders.createReminder(reminder).also { ReminderService(appContext()).scheduleReminder(reminder.copy(id = it)) }

    /**
     * Fires the one due alarm: Robolectric drops it and sends its broadcast, but does not deliver
     * it to manifest receivers, so the declared receiver gets the intent here as the system would.
     */
    private fun fireAlarm() {
        // single() fails unless exactly one alarm is set, so callers must clear earlier alarms
        // first.
        val alarm = alarms.scheduledAlarms.single()
        alarms.fireAlarm(alarm)
        val intent = shadowOf(alarm.operation).savedIntent
        // getReceiverInfo throws when no receiver with that component is declared, so the test
        // fails if the alarm targets anything other than a declared receiver.
        appContext().packageManager.getReceiverInfo(intent.component!!, 0)
        ReminderService.AlarmReceiver().onReceive(appContext(), intent)
        idle()
    }

    @Test
    fun savesReminderSetThroughItsDialogsAndSchedulesIt() {
        grantNotifications()
        val activity = settings()
        activity.findViewById<View>(R.id.tv_time).performClick()
        (latestDialog() as TimePickerDialog).apply {
            updateTime(7, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        activity.findViewById<View>(R.id.tv_repeat_type).performClick()
        // The repeat dialog chains two lists: item 1 picks weekly, then item 3 picks the day,
        // which is stored as repeatValue 3.
        choose(1)
        choose(3)
        activity.findViewById<View>(R.id.tv_frequency).performClick()
        // Frequency item 1 is the unlimited choice, stored as -1.
        choose(1)
        activity.findViewById<RadioButton>(R.id.rb_alarm).isChecked = true
        assertEquals("提醒时间：07:05", activity.text(R.id.tv_time))
        assertEquals("重复：每周周三", activity.text(R.id.tv_repeat_type))
        assertEquals("次数：永久", activity.text(R.id.tv_frequency))
        activity.save()

        assertEquals("提醒已保存", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        val saved = reminders.getReminders(null).single()
        // Worked values: 07:05, repeatType 1, repeatValue 3, frequency -1, and notificationType 1
        // from the alarm radio button.
        assertEquals(listOf(7, 5, 1, 3, -1, 1), saved.run { listOf(hour, minute, repeatType, repeatValue, frequency, notificationType) })
        val alarm = at(alarms.scheduledAlarms.single().triggerAtTime)
        // repeatValue 3 plus one is Calendar.WEDNESDAY, which is 4, so the alarm falls on a
        // Wednesday at 07:05.
        assertEquals(listOf(Calendar.WEDNESDAY, 7, 5), listOf(alarm[Calendar.DAY_OF_WEEK], alarm[Calendar.HOUR_OF_DAY], alarm[Calendar.MINUTE]))
        ReminderService(appContext()).cancelReminder(saved.id)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun reminderIdEditsThatReminder() {
        grantNotifications()
        val id = reminders.createReminder(Reminder(hour = 8, minute = 30, frequency = 1, repeatType = 2, repeatValue = 15, notificationType = 1))
        // The reminderId extra makes the screen load that row into its fields: monthly on day 15,
        // frequency 1 shown as "一次", and the alarm style.
        val activity = settings(Intent().putExtra("reminderId", id))
        assertEquals("提醒时间：08:30", activity.text(R.id.tv_time))
        assertEquals("重复：每月15日", activity.text(R.id.tv_repeat_type))
        assertEquals("次数：一次", activity.text(R.id.tv_frequency))
        assertTrue(activity.findViewById<RadioButton>(R.id.rb_alarm).isChecked)

        activity.findViewById<View>(R.id.tv_repeat_type).performClick()
        choose(1)
        // Cancelling the day list after choosing weekly leaves the repeat unchanged; the type only
        // changes once a day is picked.
        latestDialog().cancel()
        idle()
        assertEquals("重复：每月15日", activity.text(R.id.tv_repeat_type))
        activity.findViewById<View>(R.id.tv_frequency).performClick()
        choose(3)
        activity.save()
        val edited = reminders.getReminders(null).single()
        // Int and Long values are compared as Longs. Getting the same id back shows the row was
        // updated rather than copied.
        assertEquals(listOf(id, 8L, 30L, 2L, 15L, 3L), edited.run { listOf(this.id, hour, minute, repeatType, repeatValue, frequency).map { it.toLong() } })
        val alarm = at(alarms.scheduledAlarms.single().triggerAtTime)
        assertEquals(listOf(15, 8, 30), listOf(alarm[Calendar.DAY_OF_MONTH], alarm[Calendar.HOUR_OF_DAY], alarm[Calendar.MINUTE]))

        // A reminder switched off in the list stays off, with no alarm, when its edit is saved.
        ReminderService(appContext()).cancelReminder(id)
        reminders.updateReminder(edited.copy(isEnabled = false))
        settings(Intent().putExtra("reminderId", id)).save()
        assertFalse(reminders.getReminder(id)!!.isEnabled)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun savingWithoutNotificationPermissionIsRefused() {
        val activity = settings()
        activity.save()
        // Without the permission, nothing is stored or scheduled, and the screen stays open.
        assertEquals("需要通知权限才能提醒", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(reminders.getReminders(null).isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun listShowsRemindersAndOpensTheEditor() {
        val controller = list()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_empty).visibility)
        activity.findViewById<View>(R.id.btn_add).performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(ReminderSettingsActivity::class.java.name, add.component?.className)
        // The add button opens the editor without an id, so the editor creates a new reminder.
        assertFalse(add.hasExtra("reminderId"))

        val id = reminders.createReminder(Reminder(hour = 7, minute = 5, frequency = -1, repeatType = 1, repeatValue = 3, notificationType = 0))
        // The list reloads when resumed, so a row added to the store shows up after pause and
        // resume.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_empty).visibility)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_reminders)
        val row = rv.row(0)
        // Type 0 is shown as "通知", and weekly value 3 as "每周周三", matching the editor's wording.
        assertEquals(listOf("07:05", "每周周三", "通知"), listOf(row.text(R.id.tv_time), row.text(R.id.tv_repeat), row.text(R.id.tv_type)))
        assertTrue(row.findViewById<Switch>(R.id.switch_enabled).isChecked)

        rv.clickRow(0)
        // A row click and item 0 of the long-press menu both open the editor on that reminder's
        // id.
        assertEquals(id, shadowOf(activity).nextStartedActivity.getLongExtra("reminderId", -1))
        row.performLongClick()
        choose(0)
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(ReminderSettingsActivity::class.java.name, edit.component?.className)
        assertEquals(id, edit.getLongExtra("reminderId", -1))
    }

    @Test
    fun switchAndDeleteCancelTheAlarm() {
        val id = schedule(daily())
        val activity = list().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_reminders)
        val switch = rv.row(0).findViewById<Switch>(R.id.switch_enabled)

        // Switching off disables the row in the store and cancels its alarm. Switching on again
        // re-enables it and sets one alarm.
        switch.performClick()
        assertFalse(reminders.getReminder(id)!!.isEnabled)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        switch.performClick()
        assertTrue(reminders.getReminder(id)!!.isEnabled)
        assertEquals(1, alarms.scheduledAlarms.size)

        rv.row(0).performLongClick()
        // Long-press item 1 asks for confirmation; only the positive button deletes the row and
        // its alarm.
        choose(1)
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(reminders.getReminder(id))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals("提醒已删除", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_empty).visibility)
    }

    @Test
    fun firedAlarmPostsTheReminderNotification() {
        val manager = appContext().getSystemService(NotificationManager::class.java)
        fun fire(reminder: Reminder): Notification {
            val id = schedule(reminder)
            fireAlarm()
            // The notification id is the reminder id cut to an Int, so each reminder has its own
            // entry.
            return shadowOf(manager).getNotification(id.toInt())
        }
        fun usage(posted: Notification) = manager.getNotificationChannel(posted.channelId).audioAttributes.usage
        // Each reminder here fires only once, so it leaves no alarm that would make the next
        // fire() call's single() fail.
        val posted = fire(daily(frequency = 1))
        assertEquals("记账提醒", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("该记账啦，记下今天的每一笔吧", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Type 0 posts on a channel whose audio usage is not alarm. NOTIFICATION_TYPE_ALARM posts
        // with the alarm category on a channel with alarm usage.
        assertNotEquals(AudioAttributes.USAGE_ALARM, usage(posted))

        val ringing = fire(daily(frequency = 1).copy(notificationType = Reminder.NOTIFICATION_TYPE_ALARM))
        assertEquals(Notification.CATEGORY_ALARM, ringing.category)
        assertEquals(AudioAttributes.USAGE_ALARM, usage(ringing))
    }

    @Test
    fun firingSetsTheNextAlarmUnlessOnceOrDisabled() {
        fun fireLeavesAlarm(reminder: Reminder): Boolean {
            val id = schedule(reminder)
            fireAlarm()
            val left = alarms.scheduledAlarms.isNotEmpty()
            // Cancelled after each case so the next schedule leaves exactly one alarm for
            // fireAlarm.
            ReminderService(appContext()).cancelReminder(id)
            return left
        }
        assertTrue(fireLeavesAlarm(daily(frequency = -1)))
        assertFalse(fireLeavesAlarm(daily(frequency = 1)))
        // The disabled reminder still gets its first alarm here, but firing it sets no next one.
        assertFalse(fireLeavesAlarm(daily().copy(isEnabled = false)))

        val thrice = schedule(daily(frequency = 3))
        repeat(2) { fireAlarm(); assertEquals(1, alarms.scheduledAlarms.size) }
        // Worked count: two firings take frequency 3 down to 1, with a new alarm each time. The
        // third firing uses the last one, leaves no alarm and disables the reminder.
        assertTrue(reminders.getReminder(thrice)!!.run { isEnabled && frequency == 1 })
        fireAlarm()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(reminders.getReminder(thrice)!!.isEnabled)
    }

    @Test
    fun nextTimeFollowsTheRepeatType() {
        val service = ReminderService(appContext())
        // One hour in milliseconds is 60 × 60 × 1000, and a day is 24 of them.
        val hour = 3_600_000L
        val day = 24 * hour
        fun next(type: Int, value: Int, within: Long): Calendar {
            val now = System.currentTimeMillis()
            // Every call reuses id 1 while the check reads the earliest alarm, so it relies on
            // each schedule replacing the alarm already set for that id.
            service.scheduleReminder(Reminder(id = 1, hour = 6, minute = 45, frequency = -1, repeatType = type, repeatValue = value, notificationType = 0))
            val trigger = alarms.nextScheduledAlarm!!.triggerAtTime
            // The trigger must be in the future and no more than one period plus an hour ahead.
            assertTrue(trigger > now && trigger - now <= within + hour)
            return at(trigger).also {
                assertEquals(listOf(6, 45, 0), listOf(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE], it[Calendar.SECOND]))
            }
        }
        next(Reminder.REPEAT_TYPE_DAILY, 0, day)
        // Weekly value 0 lands on Sunday and value 5 on Friday, so the stored day plus one is the
        // Calendar day constant.
        assertEquals(Calendar.SUNDAY, next(Reminder.REPEAT_TYPE_WEEKLY, 0, 7 * day)[Calendar.DAY_OF_WEEK])
        assertEquals(Calendar.FRIDAY, next(Reminder.REPEAT_TYPE_WEEKLY, 5, 7 * day)[Calendar.DAY_OF_WEEK])
        // Monthly value 1 gives the first of a month within 31 days. Yearly value 60 gives day 60
        // of a year within 366 days.
        assertEquals(1, next(Reminder.REPEAT_TYPE_MONTHLY, 1, 31 * day)[Calendar.DAY_OF_MONTH])
        assertEquals(60, next(Reminder.REPEAT_TYPE_YEARLY, 60, 366 * day)[Calendar.DAY_OF_YEAR])
    }
}
