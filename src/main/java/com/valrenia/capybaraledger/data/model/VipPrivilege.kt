/*
 * Pairs an icon resource id with a privilege's title and description.
 */
package com.valrenia.capybaraledger.data.model

data class VipPrivilege(
    val iconResId: Int,
    val title: String,
    val description: String
)
