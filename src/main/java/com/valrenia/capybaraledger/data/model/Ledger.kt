/*
 * One ledger: name, optional description, icon and color values, default flag, sort position.
 */
package com.valrenia.capybaraledger.data.model

data class Ledger(
    val id: Long = 0,
    val name: String,
    val description: String? = null,
    val icon: Int = 0,
    val color: Int = 0,
    val isDefault: Boolean = false,
    val sortOrder: Int = 0
)
