package com.valrenia.capybaraledger.data.model

/**
 * startTime and endTime are epoch milliseconds; type is one of the period constants, in the
 * order of ReportTypeActivity.ReportType.
 */
data class Budget(
    val id: Long = 0,
    val userId: Long? = null,
    val type: Int,
    val amount: Double,
    val startTime: Long,
    val endTime: Long,
    val ledgerId: Long? = null
) {
    companion object {
        const val TYPE_WEEKLY = 0
        const val TYPE_MONTHLY = 1
        const val TYPE_QUARTERLY = 2
        const val TYPE_YEARLY = 3
    }
}
