/*
 * Holds one reminder's time of day, repeat rule, count and delivery kind as plain integer codes,
 * with the allowed codes named in the companion object.
 */
package com.valrenia.capybaraledger.data.model

/**
 * id defaults to -1 and userId to null when not given; isEnabled starts true.
 */
data class Reminder(
    val id: Long = -1L,
    val hour: Int,
    val minute: Int,
    val frequency: Int,
    val repeatType: Int,
    val repeatValue: Int,
    val notificationType: Int,
    val isEnabled: Boolean = true,
    val userId: Long? = null
) {
    /**
     * Codes are bare Ints, so nothing stops a field holding other values.
     */
    companion object {
        const val REPEAT_TYPE_DAILY = 0
        const val REPEAT_TYPE_WEEKLY = 1
        const val REPEAT_TYPE_MONTHLY = 2
        const val REPEAT_TYPE_YEARLY = 3
        const val NOTIFICATION_TYPE_NOTIFICATION = 0
        const val NOTIFICATION_TYPE_ALARM = 1
        const val FREQUENCY_FOREVER = -1
    }
}
