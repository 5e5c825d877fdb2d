/*
 * Stores budgets in their own SQLite file, BudgetDatabase.db, apart from capybara_ledger.db, and
 * maps rows to and from Budget. onCreate builds the one budgets table. The write methods take a
 * Budget or an id and report the outcome as a new row id or a rows-affected check. Both lookups
 * follow the same path: they build a selection string and its argument array together, depending
 * on whether userId is null, run the query, and turn only the first row into a Budget.
 */
package com.valrenia.capybaraledger.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.valrenia.capybaraledger.data.model.Budget

class BudgetDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    
    companion object {
        private const val DATABASE_NAME = "BudgetDatabase.db"
        private const val DATABASE_VERSION = 1
        
        // 预算表
        const val TABLE_BUDGET = "budgets"
        
        private const val COLUMN_ID = "id"
        private const val COLUMN_USER_ID = "user_id"
        private const val COLUMN_TYPE = "type"
        private const val COLUMN_AMOUNT = "amount"
        private const val COLUMN_START_TIME = "start_time"
        private const val COLUMN_END_TIME = "end_time"
        private const val COLUMN_LEDGER_ID = "ledger_id"
    }
    
    /**
     * Runs only when the file does not yet exist. In the table, user_id and ledger_id may be null,
     * while type, amount and both times are required.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // 创建预算表
        val createTable = """
            CREATE TABLE $TABLE_BUDGET (
                $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_USER_ID INTEGER,
                $COLUMN_TYPE INTEGER NOT NULL,
                $COLUMN_AMOUNT REAL NOT NULL,
                $COLUMN_START_TIME INTEGER NOT NULL,
                $COLUMN_END_TIME INTEGER NOT NULL,
                $COLUMN_LEDGER_ID INTEGER,
                FOREIGN KEY($COLUMN_USER_ID) REFERENCES users(id) ON DELETE CASCADE,
                FOREIGN KEY($COLUMN_LEDGER_ID) REFERENCES ledgers(id) ON DELETE CASCADE
            )
        """.trimIndent()
        
        db.execSQL(createTable)
    }
    
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 在此添加版本升级逻辑
    }
    
    // 创建预算
    fun createBudget(budget: Budget): Long {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_USER_ID, budget.userId)
            put(COLUMN_TYPE, budget.type)
            put(COLUMN_AMOUNT, budget.amount)
            put(COLUMN_START_TIME, budget.startTime)
            put(COLUMN_END_TIME, budget.endTime)
            put(COLUMN_LEDGER_ID, budget.ledgerId)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // when a NOT NULL column gets no value.
        return db.insert(TABLE_BUDGET, null, values)
    }
    
    // 更新预算
    fun updateBudget(budget: Budget): Boolean {
        val db = writableDatabase
        // user_id is not among the values, so an update keeps the budget's stored owner and
        // rewrites only type, amount, the two times and ledger_id of the row whose id equals
        // budget.id.
        val values = ContentValues().apply {
            put(COLUMN_TYPE, budget.type)
            put(COLUMN_AMOUNT, budget.amount)
            put(COLUMN_START_TIME, budget.startTime)
            put(COLUMN_END_TIME, budget.endTime)
            put(COLUMN_LEDGER_ID, budget.ledgerId)
        }
        val whereClause = "$COLUMN_ID = ?"
        val whereArgs = arrayOf(budget.id.toString())
        val rowsAffected = db.update(TABLE_BUDGET, values, whereClause, whereArgs)
        // id is the primary key, so at most one row matches. The result is true for an existing id
        // and false for an unknown one.
        return rowsAffected > 0
    }
    
    // 删除预算
    fun deleteBudget(id: Long): Boolean {
        val db = writableDatabase
        val whereClause = "$COLUMN_ID = ?"
        val whereArgs = arrayOf(id.toString())
        // Same rule as updateBudget: true only when a row with this id existed and was removed.
        val rowsAffected = db.delete(TABLE_BUDGET, whereClause, whereArgs)
        return rowsAffected > 0
    }
    
    // 根据用户ID和类型获取预算
    fun getBudget(userId: Long?, type: Int): Budget? {
        val db = readableDatabase
        val selection: String
        val selectionArgs: Array<String>
        
        // 构建查询条件
        selection = if (userId != null) "$COLUMN_USER_ID = ? AND $COLUMN_TYPE = ?" else "$COLUMN_TYPE = ?"
        selectionArgs = if (userId != null) arrayOf(userId.toString(), type.toString()) else arrayOf(type.toString())
        
        // No orderBy is given, so when several budgets share the user and type, which one comes
        // first is not fixed.
        val cursor: Cursor = db.query(
            TABLE_BUDGET,
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        
        var budget: Budget? = null
        // An empty cursor leaves budget null, which is what the caller gets for "no budget".
        if (cursor.moveToFirst()) {
            budget = Budget(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                userId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_USER_ID)),
                type = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)),
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_AMOUNT)),
                startTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_START_TIME)),
                endTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_END_TIME)),
                ledgerId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LEDGER_ID))
            )
        }
        cursor.close()
        
        return budget
    }
    
    // 根据用户ID和类型获取当前有效的预算
    fun getCurrentBudget(userId: Long?, type: Int): Budget? {
        // Milliseconds since the epoch, so start_time and end_time must be stored in the same unit
        // for the range test to mean anything.
        val currentTime = System.currentTimeMillis()
        val db = readableDatabase
        val selection: String
        val selectionArgs: Array<String>
        
        // 构建查询条件
        selection = if (userId != null) "$COLUMN_USER_ID = ? AND $COLUMN_TYPE = ? AND $COLUMN_START_TIME <= ? AND $COLUMN_END_TIME >= ?" else "$COLUMN_TYPE = ? AND $COLUMN_START_TIME <= ? AND $COLUMN_END_TIME >= ?"
        // The argument order follows the placeholders: user (when present), type, then currentTime
        // twice, once for the start bound and once for the end bound.
        selectionArgs = if (userId != null) arrayOf(userId.toString(), type.toString(), currentTime.toString(), currentTime.toString()) else arrayOf(type.toString(), currentTime.toString(), currentTime.toString())
        
        val cursor: Cursor = db.query(
            TABLE_BUDGET,
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        
        var budget: Budget? = null
        if (cursor.moveToFirst()) {
            budget = Budget(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                userId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_USER_ID)),
                type = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)),
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_AMOUNT)),
                startTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_START_TIME)),
                endTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_END_TIME)),
                ledgerId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LEDGER_ID))
            )
        }
        cursor.close()
        
        return budget
    }
}
