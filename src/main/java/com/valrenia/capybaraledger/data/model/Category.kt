package com.valrenia.capybaraledger.data.model

/**
 * icon is the glyph text shown in the icon font; type 0 is expense and 1 income.
 */
data class Category(
    val id: Int = 0,
    val name: String,
    val icon: String,
    val type: Int,
    val sort: Int = 0
)
