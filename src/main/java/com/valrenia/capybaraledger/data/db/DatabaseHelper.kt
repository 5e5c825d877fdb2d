/*
 * Owns capybara_ledger.db, which holds the ledgers, bills and categories tables. CategoryDbHelper
 * and LedgerDbHelper's merge reach it through this helper. onCreate builds all three tables
 * through createTables and seeds categories from Categories.allCategories. onUpgrade either
 * rebuilds everything or adds only the categories table, and onDowngrade sends every downgrade
 * through onUpgrade.
 */
package com.valrenia.capybaraledger.data.db

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.valrenia.capybaraledger.data.model.Categories

class DatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    companion object {
        private const val TAG = "DatabaseHelper"
        const val DATABASE_NAME = "capybara_ledger.db"
        /**
         * Opening a file below version 4 runs onUpgrade, which drops and recreates the tables and
         * so discards their rows. A version 4 file keeps its rows and gains the categories table.
         */
        const val DATABASE_VERSION = 5
    }

    override fun onCreate(db: SQLiteDatabase) {
        try {
            createTables(db)
            Log.d(TAG, "Database tables created successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error creating database tables", e)
            // Rethrowing lets SQLiteOpenHelper fail the open rather than record version 5 for a
            // file whose tables are incomplete.
            throw e
        }
    }

    /**
     * Called only from onCreate, which covers both a fresh file and the rebuild in onUpgrade. The
     * ledgers table has the same columns as the one LedgerDbHelper creates in its own file.
     */
    private fun createTables(db: SQLiteDatabase) {
        // 创建账本表
        db.execSQL(
            """
            CREATE TABLE ledgers (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                description TEXT,
                icon INTEGER DEFAULT 0,
                color INTEGER DEFAULT 0,
                is_default INTEGER DEFAULT 0,
                sort_order INTEGER DEFAULT 0
            )
            """.trimIndent()
        )

        // 创建账单表
        db.execSQL(
            """
            CREATE TABLE bills (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                ledger_id INTEGER NOT NULL,
                category TEXT NOT NULL,
                amount REAL NOT NULL,
                type INTEGER NOT NULL,
                date TEXT NOT NULL,
                time TEXT NOT NULL,
                note TEXT,
                payee TEXT,
                FOREIGN KEY(ledger_id) REFERENCES ledgers(id) ON DELETE CASCADE
            )
            """.trimIndent()
        )

        createCategoriesTable(db)
    }

    // 创建分类表，并写入固定分类（CategoryDbHelper 读写此表）
    private fun createCategoriesTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, icon TEXT NOT NULL, type INTEGER NOT NULL, sort INTEGER DEFAULT 0)")
        // Each category is inserted with its own id, so the ids in Categories.allCategories must
        // be unique; otherwise the primary key rejects an insert and the exception ends the create
        // or upgrade. Values are bound as arguments, so names containing quotes need no escaping.
        Categories.allCategories.forEach {
            db.execSQL("INSERT INTO categories (id, name, icon, type, sort) VALUES (?, ?, ?, ?, ?)", arrayOf(it.id, it.name, it.icon, it.type, it.sort))
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 4) {
            // 删除所有表并重新创建
            db.execSQL("DROP TABLE IF EXISTS users")
            db.execSQL("DROP TABLE IF EXISTS ledgers")
            db.execSQL("DROP TABLE IF EXISTS bills")
            onCreate(db)
        } else if (oldVersion < 5 && DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", arrayOf("categories")) == 0L) {
            createCategoriesTable(db)
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Replaces the default downgrade exception. Since oldVersion is then above 5, both
        // upgrade branches are skipped and the schema is left as it is.
        onUpgrade(db, oldVersion, newVersion)
    }
}
