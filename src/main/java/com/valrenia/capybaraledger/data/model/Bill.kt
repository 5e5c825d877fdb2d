package com.valrenia.capybaraledger.data.model

/**
 * type 0 is an expense and 1 an income; date is "yyyy-MM-dd" and time "HH:mm".
 */
data class Bill(
    val id: Long = 0,
    val ledgerId: Long,
    val category: String,
    val amount: Double,
    val type: Int,
    val date: String,
    val time: String,
    val note: String? = null,
    val payee: String? = null
)
