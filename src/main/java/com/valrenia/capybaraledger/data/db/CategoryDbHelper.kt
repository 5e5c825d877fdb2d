/*
 * Reads and writes the categories table that DatabaseHelper creates and seeds in
 * capybara_ledger.db, through its own DatabaseHelper instance. Categories are split by the type
 * column. getCategories lists one kind in sort order, and getNextSort gives the sort value that
 * places a new entry of that kind last; insertCategory stores whatever sort the Category carries.
 * Update and delete address a row by id and return how many rows changed.
 */
package com.valrenia.capybaraledger.data.db

import android.content.ContentValues
import android.content.Context

import com.valrenia.capybaraledger.data.model.Category

class CategoryDbHelper(context: Context) {
    private val dbHelper = DatabaseHelper(context)

    fun getCategories(isIncome: Boolean): List<Category> {
        val db = dbHelper.readableDatabase
        // Income maps to type 1 and everything else to 0; getNextSort uses the same mapping.
        val type = if (isIncome) 1 else 0
        
        val cursor = db.query(
            "categories",
            null,
            "type = ?",
            arrayOf(type.toString()),
            null,
            null,
            "sort ASC"
        )

        val categories = mutableListOf<Category>()
        // use closes the cursor even if reading a column throws, for example when
        // getColumnIndexOrThrow finds no such column.
        cursor.use {
            while (it.moveToNext()) {
                val id = it.getInt(it.getColumnIndexOrThrow("id"))
                val name = it.getString(it.getColumnIndexOrThrow("name"))
                val icon = it.getString(it.getColumnIndexOrThrow("icon"))
                val type = it.getInt(it.getColumnIndexOrThrow("type"))
                val sort = it.getInt(it.getColumnIndexOrThrow("sort"))
                categories.add(Category(id, name, icon, type, sort))
            }
        }
        return categories
    }

    fun insertCategory(category: Category): Long {
        val db = dbHelper.writableDatabase
        val values = ContentValues().apply {
            put("name", category.name)
            put("icon", category.icon)
            put("type", category.type)
            put("sort", category.sort)
        }
        // Returns the new row id, or -1 if the insert fails. The id column is left to
        // AUTOINCREMENT, so category.id is ignored here.
        return db.insert("categories", null, values)
    }

    fun updateCategory(category: Category): Int {
        val db = dbHelper.writableDatabase
        val values = ContentValues().apply {
            put("name", category.name)
            put("icon", category.icon)
            put("type", category.type)
            put("sort", category.sort)
        }
        // Returns the number of rows matched. Because id is the primary key this is 0 for an
        // unknown id and 1 otherwise.
        return db.update("categories", values, "id = ?", arrayOf(category.id.toString()))
    }

    fun deleteCategory(id: Int): Int {
        val db = dbHelper.writableDatabase
        return db.delete("categories", "id = ?", arrayOf(id.toString()))
    }

    fun getNextSort(isIncome: Boolean): Int {
        val db = dbHelper.readableDatabase
        val type = if (isIncome) 1 else 0
        val cursor = db.query(
            "categories",
            arrayOf("MAX(sort) as max_sort"),
            "type = ?",
            arrayOf(type.toString()),
            null,
            null,
            null
        )
        cursor.use {
            // An aggregate without GROUP BY always yields one row, even when no category of this
            // type exists, so the first branch is the one that runs. A stored maximum of 7 gives
            // 8.
            return if (it.moveToFirst()) {
                it.getInt(0) + 1
            } else {
                0
            }
        }
    }
}
