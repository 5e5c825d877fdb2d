/*
 * Binds a list of Reminder objects to item_reminder rows, showing time, repeat rule and
 * notification kind, and passes taps, long presses and switch toggles to the three callbacks given
 * at construction. submitList replaces the whole list and redraws every row. The adapter never
 * changes reminders itself; saving changes is left to whoever handles the callbacks.
 */
package com.valrenia.capybaraledger.ui.reminder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Reminder

class ReminderAdapter(
    private val onReminderClick: (Reminder) -> Unit,
    private val onReminderLongClick: (Reminder) -> Unit,
    private val onReminderStateChange: (Reminder, Boolean) -> Unit
) : RecyclerView.Adapter<ReminderAdapter.ViewHolder>() {

    private var reminders = listOf<Reminder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reminder = reminders[position]
        val context = holder.itemView.context

        // 显示时间
        holder.tvTime.text = String.format("%02d:%02d", reminder.hour, reminder.minute)

        // 显示重复类型
        val repeatText = when (reminder.repeatType) {
            // Monthly and yearly reminders pass repeatValue straight into their format strings,
            // and any repeat type not listed falls back to the daily label.
            Reminder.REPEAT_TYPE_DAILY -> context.getString(R.string.repeat_type_daily)
            Reminder.REPEAT_TYPE_WEEKLY -> {
                val weekDays = context.resources.getStringArray(R.array.week_days)
                // For weekly reminders repeatValue is used as an index into week_days, so it has
                // to lie within that array's bounds.
                context.getString(R.string.repeat_type_weekly_value, weekDays[reminder.repeatValue])
            }
            Reminder.REPEAT_TYPE_MONTHLY -> context.getString(R.string.repeat_type_monthly_value, reminder.repeatValue)
            Reminder.REPEAT_TYPE_YEARLY -> context.getString(R.string.repeat_type_yearly_value, reminder.repeatValue)
            else -> context.getString(R.string.repeat_type_daily)
        }
        holder.tvRepeat.text = repeatText

        // 显示提醒类型
        holder.tvType.text = if (reminder.notificationType == Reminder.NOTIFICATION_TYPE_NOTIFICATION) 
            context.getString(R.string.reminder_type_notification)
        else 
            context.getString(R.string.reminder_type_alarm)

        // 设置开关状态（先移除复用视图上的旧监听，避免误触发）
        holder.switchEnabled.setOnCheckedChangeListener(null)
        // If isChecked were set while a listener was still attached, onReminderStateChange would
        // fire for the reminder this recycled row showed before, reporting a change the user never
        // made.
        holder.switchEnabled.isChecked = reminder.isEnabled
        // The lambda keeps the reminder as it was bound; its isEnabled is not updated on toggle,
        // so the new state is passed to the callback separately.
        holder.switchEnabled.setOnCheckedChangeListener { _, isChecked ->
            onReminderStateChange(reminder, isChecked)
        }

        // 点击事件
        holder.itemView.setOnClickListener {
            onReminderClick(reminder)
        }

        // 长按事件
        holder.itemView.setOnLongClickListener {
            onReminderLongClick(reminder)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }
    }

    override fun getItemCount(): Int = reminders.size

    fun submitList(newReminders: List<Reminder>) {
        reminders = newReminders
        // There is no diffing, so every visible row is bound again.
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val tvRepeat: TextView = view.findViewById(R.id.tv_repeat)
        val tvType: TextView = view.findViewById(R.id.tv_type)
        val switchEnabled: Switch = view.findViewById(R.id.switch_enabled)
    }
}
