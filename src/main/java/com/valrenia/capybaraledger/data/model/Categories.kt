/*
 * Defines the fixed category set: expenses with ids 1 to 7 and type 0, and incomes with ids 8 to
 * 11 and type 1. Each list is sorted from 1.
 */
package com.valrenia.capybaraledger.data.model

/**
 * The fixed categories; their icons are glyphs of the icon font.
 */
object Categories {
    val EXPENSE_CATEGORIES = listOf(
        Category(1, "餐饮", "\ue8a4", 0, 1),
        Category(2, "购物", "\ue63f", 0, 2),
        Category(3, "交通", "\ue63d", 0, 3),
        Category(4, "娱乐", "\ue6b3", 0, 4),
        Category(5, "医疗", "\ue656", 0, 5),
        Category(6, "教育", "\ue661", 0, 6),
        Category(7, "其他", "\ue692", 0, 7)
    )

    val INCOME_CATEGORIES = listOf(
        Category(8, "工资", "\ue620", 1, 1),
        Category(9, "奖金", "\ue784", 1, 2),
        Category(10, "投资", "\ue6a0", 1, 3),
        Category(11, "其他", "\ue692", 1, 4)
    )

    val allCategories = EXPENSE_CATEGORIES + INCOME_CATEGORIES

    /**
     * Any type other than 1, not only 0, gets the expense list.
     */
    fun getCategoriesByType(type: Int): List<Category> =
        if (type == 1) INCOME_CATEGORIES else EXPENSE_CATEGORIES
}
