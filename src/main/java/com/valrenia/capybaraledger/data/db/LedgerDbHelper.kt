/*
 * Keeps ledgers in their own file, LedgerDatabase.db, maps rows to Ledger, and holds a
 * DatabaseHelper to reach the bills stored in capybara_ledger.db. getLedgers lists every ledger by
 * sort_order, and both user-based lookups delegate to it. getDefaultLedger returns the first row
 * flagged default, and getLedgerById returns one fully filled row. The writes are create, a field
 * update, a sort-only update, delete, and mergeLedgers, which repoints bills in the other file and
 * then deletes the source ledger. Which Ledger fields get filled differs by method.
 */
package com.valrenia.capybaraledger.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.valrenia.capybaraledger.data.model.Ledger

class LedgerDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /** Bills live in DatabaseHelper's file, so merging moves them there. */
    private val databaseHelper = DatabaseHelper(context)
    
    companion object {
        private const val DATABASE_NAME = "LedgerDatabase.db"
        // Version 2 added sort_order. A version 1 file gets the column through onUpgrade's ALTER
        // TABLE, and a new file gets it from createLedgersTable.
        private const val DATABASE_VERSION = 2
        
        // 账本表
        const val TABLE_LEDGER = "ledgers"
        
        private const val COLUMN_ID = "id"
        private const val COLUMN_NAME = "name"
        private const val COLUMN_DESCRIPTION = "description"
        private const val COLUMN_ICON = "icon"
        private const val COLUMN_COLOR = "color"
        private const val COLUMN_IS_DEFAULT = "is_default"
        private const val COLUMN_SORT_ORDER = "sort_order"
    }
    
    /**
     * Runs only for a new file, whose table already has sort_order, so onUpgrade's ALTER TABLE
     * never runs for it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // 创建账本表
        createLedgersTable(db)
    }
    
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 在此添加版本升级逻辑
        if (oldVersion < 2) {
            // 添加 sort_order 列到现有表
            db.execSQL("ALTER TABLE $TABLE_LEDGER ADD COLUMN $COLUMN_SORT_ORDER INTEGER DEFAULT 0")
        }
    }
    
    private fun createLedgersTable(db: SQLiteDatabase) {
        val createTable = """
            CREATE TABLE $TABLE_LEDGER (
                $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_NAME TEXT NOT NULL,
                $COLUMN_DESCRIPTION TEXT,
                $COLUMN_ICON INTEGER DEFAULT 0,
                $COLUMN_COLOR INTEGER DEFAULT 0,
                $COLUMN_IS_DEFAULT INTEGER DEFAULT 0,
                $COLUMN_SORT_ORDER INTEGER DEFAULT 0
            )
        """.trimIndent()
        
        db.execSQL(createTable)
    }
    
    // 创建账本
    fun createLedger(ledger: Ledger): Long {
        // Only name, description and is_default are written. icon, color and sort_order take the
        // column default 0, so a new ledger shares position 0 with any others still at 0. The
        // result is the row id, or -1 on failure.
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_NAME, ledger.name)
            put(COLUMN_DESCRIPTION, ledger.description)
            put(COLUMN_IS_DEFAULT, if (ledger.isDefault) 1 else 0)
        }
        return db.insert(TABLE_LEDGER, null, values)
    }
    
    // 获取所有账本
    fun getLedgers(): List<Ledger> {
        // Rows come back by sort_order ascending, and rows sharing a value have no fixed order.
        // Only id, name, description, isDefault and sortOrder are filled; the rest are left to
        // Ledger's defaults.
        val ledgers = mutableListOf<Ledger>()
        val db = readableDatabase
        val cursor: Cursor = db.query(
            TABLE_LEDGER,
            null,
            null,
            null,
            null,
            null,
            "$COLUMN_SORT_ORDER ASC"
        )
        
        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID))
            val name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME))
            val description = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DESCRIPTION))
            // Any stored value other than 1 reads as false.
            val isDefault = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_DEFAULT)) == 1
            val sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SORT_ORDER))
            
            ledgers.add(Ledger(
                id = id,
                name = name,
                description = description,
                isDefault = isDefault,
                sortOrder = sortOrder
            ))
        }
        cursor.close()
        return ledgers
    }
    
    // 获取默认账本
    fun getDefaultLedger(): Ledger? {
        val db = readableDatabase
        val selection = "$COLUMN_IS_DEFAULT = ?"
        val selectionArgs = arrayOf("1")
        // Nothing here clears is_default on other rows. With no orderBy, if several rows are
        // flagged, which one comes first is not fixed.
        val cursor: Cursor = db.query(
            TABLE_LEDGER,
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        
        return cursor.use {
            if (it.moveToFirst()) {
                val id = it.getLong(it.getColumnIndexOrThrow(COLUMN_ID))
                val name = it.getString(it.getColumnIndexOrThrow(COLUMN_NAME))
                val description = it.getString(it.getColumnIndexOrThrow(COLUMN_DESCRIPTION))
                // isDefault is set to true because the query matched on it. icon, color and
                // sortOrder are left to Ledger's defaults, not read from the row.
                Ledger(
                    id = id,
                    name = name,
                    description = description,
                    isDefault = true
                )
            } else {
                null
            }
        }
    }
    
    // 根据ID获取账本
    fun getLedgerById(id: Long): Ledger? {
        val db = readableDatabase
        val selection = "$COLUMN_ID = ?"
        val selectionArgs = arrayOf(id.toString())
        val cursor: Cursor = db.query(
            TABLE_LEDGER,
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        
        var ledger: Ledger? = null
        // The only lookup that fills icon and color from the row.
        if (cursor.moveToFirst()) {
            val ledgerId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID))
            val name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME))
            val description = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DESCRIPTION))
            val icon = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ICON))
            val color = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COLOR))
            val isDefault = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_DEFAULT)) == 1
            val sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SORT_ORDER))
            
            ledger = Ledger(
                id = ledgerId,
                name = name,
                description = description,
                icon = icon,
                color = color,
                isDefault = isDefault,
                sortOrder = sortOrder
            )
        }
        cursor.close()
        return ledger
    }
    
    // 根据用户ID获取账本列表
    fun getLedgersByUserId(userId: Long): List<Ledger> {
        // 由于数据库中没有user_id字段，暂时返回所有账本
        return getLedgers()
    }
    
    // 根据用户ID获取账本列表
    fun getLedgersByUser(userId: Long?): List<Ledger> {
        // userId is not used: every ledger is returned, whether userId is null or not.
        return getLedgers()
    }
    
    // 更新账本
    fun updateLedger(ledger: Ledger): Boolean {
        val db = writableDatabase
        // icon, color and is_default are not written, so this method cannot change them.
        // sort_order is overwritten from ledger.sortOrder, so writing back a Ledger from
        // getDefaultLedger replaces the stored order with Ledger's default value.
        val values = ContentValues().apply {
            put(COLUMN_NAME, ledger.name)
            put(COLUMN_DESCRIPTION, ledger.description)
            put(COLUMN_SORT_ORDER, ledger.sortOrder)
        }
        val whereClause = "$COLUMN_ID = ?"
        val whereArgs = arrayOf(ledger.id.toString())
        val rowsAffected = db.update(TABLE_LEDGER, values, whereClause, whereArgs)
        return rowsAffected > 0
    }
    
    // 删除账本
    fun deleteLedger(ledgerId: Long): Boolean {
        val db = writableDatabase
        val whereClause = "$COLUMN_ID = ?"
        val whereArgs = arrayOf(ledgerId.toString())
        val rowsAffected = db.delete(TABLE_LEDGER, whereClause, whereArgs)
        return rowsAffected > 0
    }
    
    // 合并账本
    fun mergeLedgers(sourceId: Long, targetId: Long): Boolean {
        // The bills are moved in DatabaseHelper's file before the ledger delete; if either throws,
        // false is returned and the delete is rolled back (moved bills stay moved).
        val db = writableDatabase
        // The transaction covers only this file's connection; the bills update goes through
        // DatabaseHelper's connection to a different file.
        db.beginTransaction()
        try {
            // 将源账本的所有账单转移到目标账本
            val values = ContentValues().apply {
                put("ledger_id", targetId)
            }
            // Repoints every bill whose ledger_id is sourceId, which may be none. The count of
            // changed rows is not checked.
            databaseHelper.writableDatabase.update("bills", values, "ledger_id = ?", arrayOf(sourceId.toString()))
            
            // 删除源账本
            db.delete(TABLE_LEDGER, "$COLUMN_ID = ?", arrayOf(sourceId.toString()))
            
            db.setTransactionSuccessful()
            // Returns true whenever nothing throws, even if sourceId matched no ledger and no
            // bills.
            return true
        } catch (e: Exception) {
            return false
        } finally {
            db.endTransaction()
        }
    }

    // 更新账本排序顺序
    fun updateLedgerOrder(ledgerId: Long, newOrder: Int) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_SORT_ORDER, newOrder)
        }
        // The row count is ignored, so an unknown id changes nothing and reports nothing. Each
        // call is its own write and is not grouped with other reorder calls.
        db.update(TABLE_LEDGER, values, "$COLUMN_ID = ?", arrayOf(ledgerId.toString()))
    }
}
