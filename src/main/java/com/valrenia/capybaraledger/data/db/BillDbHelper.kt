/*
 * Stores and reads bill rows in SQLite: it inserts, updates and deletes single bills, lists them
 * by day, month, ledger-month or date range, and totals amounts overall or per category. Every
 * read and write opens dbHelper's database, while this class's own SQLiteOpenHelper side only
 * supplies a schema in onCreate and a close that shuts both connections. Dates are stored as
 * "yyyy-MM-dd" text, so SQL BETWEEN on these strings acts as an inclusive day range because that
 * format sorts the same as the calendar. Each list method maps rows to Bill by column name and
 * closes its cursor with use; queryBillsByDateRange instead hands its open cursor to the caller.
 */
package com.valrenia.capybaraledger.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.valrenia.capybaraledger.data.model.Bill
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The superclass opens its own file named by DATABASE_NAME, which is separate from the database
 * that dbHelper opens for every data method below.
 */
class BillDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Every query goes through this helper, so all bills live in DatabaseHelper's file.
     */
    private val dbHelper: DatabaseHelper = DatabaseHelper(context)

    /**
     * Some methods use these constants and others spell the same names as literals, so renaming a
     * column means changing both forms.
     */
    companion object {
        private const val DATABASE_NAME = "BillDatabase.db"
        private const val DATABASE_VERSION = 2

        // 账单表字段
        private const val COLUMN_ID = "id"
        private const val COLUMN_LEDGER_ID = "ledger_id"
        private const val COLUMN_CATEGORY = "category"
        private const val COLUMN_AMOUNT = "amount"
        private const val COLUMN_TYPE = "type"
        private const val COLUMN_TIME = "time"
        private const val COLUMN_DATE = "date"
        private const val COLUMN_NOTE = "note"
        private const val COLUMN_PAYEE = "payee"

        // 表名
        const val TABLE_BILL = "bills"
    }

    /**
     * The framework calls this only when this helper's own database file is created on first open;
     * opening dbHelper's database never triggers it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createBillsTable(db)
    }

    /** Every query opens DatabaseHelper's connection, so closing this store closes that one. */
    override fun close() {
        dbHelper.close()
        super.close()
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * The id is left to AUTOINCREMENT, and every bill row must name a ledger, since ledger_id is
     * NOT NULL and refers to ledgers(id).
     */
    private fun createBillsTable(db: SQLiteDatabase) {
        val createTable = """
            CREATE TABLE ${TABLE_BILL} (
                ${COLUMN_ID} INTEGER PRIMARY KEY AUTOINCREMENT,
                ${COLUMN_LEDGER_ID} INTEGER NOT NULL,
                ${COLUMN_CATEGORY} TEXT NOT NULL,
                ${COLUMN_AMOUNT} REAL NOT NULL,
                ${COLUMN_TYPE} INTEGER NOT NULL,
                ${COLUMN_NOTE} TEXT,
                ${COLUMN_PAYEE} TEXT,
                ${COLUMN_TIME} TEXT NOT NULL,
                ${COLUMN_DATE} TEXT NOT NULL,
                FOREIGN KEY(${COLUMN_LEDGER_ID}) REFERENCES ledgers(id) ON DELETE CASCADE
            )
        """.trimIndent()
        db.execSQL(createTable)
    }

    /**
     * No id is put, so SQLite assigns the next one; insert returns that new row id, or -1 when the
     * row could not be inserted.
     */
    fun createBill(bill: Bill): Long {
        val db = dbHelper.writableDatabase
        val values = ContentValues().apply {
            put("ledger_id", bill.ledgerId)
            put("category", bill.category)
            put("amount", bill.amount)
            put("type", bill.type)
            put("date", bill.date)
            put("time", bill.time)
            put("note", bill.note)
            put("payee", bill.payee)
        }
        return db.insert("bills", null, values)
    }

    /**
     * With a null ledgerId the filter is the date alone, so bills from every ledger on that day
     * are returned.
     */
    fun getBillsByDate(date: String, ledgerId: Long? = null): List<Bill> {
        val bills = mutableListOf<Bill>()
        val db = dbHelper.readableDatabase

        val selection = StringBuilder()
        selection.append("date = ?")

        if (ledgerId != null) {
            selection.append(" AND ledger_id = ?")
        }

        // The argument array must match the placeholders built above: two when a ledger is given,
        // one otherwise. The ledger id is bound as text, and SQLite applies the column's integer
        // affinity, so "3" matches ledger_id 3.
        val selectionArgs = if (ledgerId != null) {
            arrayOf(date, ledgerId.toString())
        } else {
            arrayOf(date)
        }

        // Time is compared as text, so newest-first holds only while stored times share one
        // fixed-width format.
        val cursor = db.query(
            "bills",
            null,
            selection.toString(),
            selectionArgs,
            null,
            null,
            "time DESC"
        )

        cursor.use {
            while (it.moveToNext()) {
                val bill = Bill(
                    id = it.getLong(it.getColumnIndexOrThrow("id")),
                    ledgerId = it.getLong(it.getColumnIndexOrThrow("ledger_id")),
                    category = it.getString(it.getColumnIndexOrThrow("category")),
                    amount = it.getDouble(it.getColumnIndexOrThrow("amount")),
                    type = it.getInt(it.getColumnIndexOrThrow("type")),
                    date = it.getString(it.getColumnIndexOrThrow("date")),
                    time = it.getString(it.getColumnIndexOrThrow("time")),
                    note = it.getString(it.getColumnIndexOrThrow("note")),
                    payee = it.getString(it.getColumnIndexOrThrow("payee"))
                )
                bills.add(bill)
            }
        }
        return bills
    }

    /**
     * Shared by getBillsByMonth; results are oldest first, by date and then time. An empty result
     * is an empty list, not null.
     */
    private fun getBills(selection: String, selectionArgs: Array<String>?): List<Bill> {
        val db = dbHelper.readableDatabase
        val bills = mutableListOf<Bill>()

        val cursor = db.query(
            TABLE_BILL,
            null,
            selection,
            selectionArgs,
            null,
            null,
            "$COLUMN_DATE ASC, $COLUMN_TIME ASC"
        )

        cursor.use {
            while (it.moveToNext()) {
                val bill = Bill(
                    id = it.getLong(it.getColumnIndexOrThrow(COLUMN_ID)),
                    ledgerId = it.getLong(it.getColumnIndexOrThrow(COLUMN_LEDGER_ID)),
                    category = it.getString(it.getColumnIndexOrThrow(COLUMN_CATEGORY)),
                    amount = it.getDouble(it.getColumnIndexOrThrow(COLUMN_AMOUNT)),
                    type = it.getInt(it.getColumnIndexOrThrow(COLUMN_TYPE)),
                    date = it.getString(it.getColumnIndexOrThrow(COLUMN_DATE)),
                    time = it.getString(it.getColumnIndexOrThrow(COLUMN_TIME)),
                    note = it.getString(it.getColumnIndexOrThrow(COLUMN_NOTE)),
                    payee = it.getString(it.getColumnIndexOrThrow(COLUMN_PAYEE))
                )
                bills.add(bill)
            }
        }
        return bills
    }

    fun getBillsByMonth(calendar: Calendar, ledgerId: Long? = null): List<Bill> {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // 获取月初和月末
        val firstDay = calendar.clone() as Calendar
        firstDay.set(Calendar.DAY_OF_MONTH, 1) // 从当月1号开始
        val startDate = dateFormat.format(firstDay.time)

        val lastDay = calendar.clone() as Calendar
        lastDay.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        val endDate = dateFormat.format(lastDay.time)

        val selection = if (ledgerId != null) {
            "$COLUMN_DATE BETWEEN ? AND ? AND $COLUMN_LEDGER_ID = ?"
        } else {
            "$COLUMN_DATE BETWEEN ? AND ?"
        }
        
        val selectionArgs = if (ledgerId != null) {
            arrayOf(startDate, endDate, ledgerId.toString())
        } else {
            arrayOf(startDate, endDate)
        }

        return getBills(selection, selectionArgs)
    }

    // 删除账单
    fun deleteBill(id: Long): Boolean {
        val db = dbHelper.writableDatabase
        return db.delete(
            "bills",
            "id = ?",
            arrayOf(id.toString())
        ) > 0
    }

    // 根据ID获取账单
    fun getBillById(id: Long): Bill? {
        val db = dbHelper.readableDatabase
        val cursor = db.query(
            "bills",
            null,
            "id = ?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )

        return cursor.use {
            if (it.moveToFirst()) {
                Bill(
                    id = it.getLong(it.getColumnIndexOrThrow("id")),
                    ledgerId = it.getLong(it.getColumnIndexOrThrow("ledger_id")),
                    category = it.getString(it.getColumnIndexOrThrow("category")),
                    amount = it.getDouble(it.getColumnIndexOrThrow("amount")),
                    type = it.getInt(it.getColumnIndexOrThrow("type")),
                    date = it.getString(it.getColumnIndexOrThrow("date")),
                    time = it.getString(it.getColumnIndexOrThrow("time")),
                    note = it.getString(it.getColumnIndexOrThrow("note")),
                    payee = it.getString(it.getColumnIndexOrThrow("payee"))
                )
            } else null
        }
    }

    // 更新账单
    fun updateBill(bill: Bill): Boolean {
        val values = ContentValues().apply {
            put("ledger_id", bill.ledgerId)
            put("category", bill.category)
            put("amount", bill.amount)
            put("type", bill.type)
            put("date", bill.date)
            put("time", bill.time)
            put("note", bill.note)
            put("payee", bill.payee)
        }

        val db = dbHelper.writableDatabase
        return db.update(
            "bills",
            values,
            "id = ?",
            arrayOf(bill.id.toString())
        ) > 0
    }

    // 按账本和月份查询账单
    fun getBillsByLedgerAndMonth(ledgerId: Long, year: Int, month: Int): List<Bill> {
        val db = dbHelper.readableDatabase
        val bills = mutableListOf<Bill>()

        // 构建日期范围
        val calendar = Calendar.getInstance()
        calendar.set(year, month, 1)
        val startDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val endDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

        val cursor = db.query(
            TABLE_BILL,
            null,
            "$COLUMN_LEDGER_ID = ? AND $COLUMN_DATE BETWEEN ? AND ?",
            arrayOf(ledgerId.toString(), startDate, endDate),
            null,
            null,
            "$COLUMN_DATE DESC, $COLUMN_TIME DESC"
        )

        cursor.use {
            while (it.moveToNext()) {
                val bill = Bill(
                    id = it.getLong(it.getColumnIndexOrThrow(COLUMN_ID)),
                    ledgerId = it.getLong(it.getColumnIndexOrThrow(COLUMN_LEDGER_ID)),
                    category = it.getString(it.getColumnIndexOrThrow(COLUMN_CATEGORY)),
                    amount = it.getDouble(it.getColumnIndexOrThrow(COLUMN_AMOUNT)),
                    type = it.getInt(it.getColumnIndexOrThrow(COLUMN_TYPE)),
                    date = it.getString(it.getColumnIndexOrThrow(COLUMN_DATE)),
                    time = it.getString(it.getColumnIndexOrThrow(COLUMN_TIME)),
                    note = it.getString(it.getColumnIndexOrThrow(COLUMN_NOTE)),
                    payee = it.getString(it.getColumnIndexOrThrow(COLUMN_PAYEE))
                )
                bills.add(bill)
            }
        }
        return bills
    }

    /**
     * Both ends are inclusive and must be "yyyy-MM-dd" strings, because they are compared to the
     * stored dates as text; results are oldest first.
     */
    fun getBillsByDateRange(ledgerId: Long, startDate: String, endDate: String): List<Bill> {
        val bills = mutableListOf<Bill>()
        val db = dbHelper.readableDatabase
        
        val selection = """
            $COLUMN_LEDGER_ID = ? AND 
            $COLUMN_DATE BETWEEN ? AND ?
        """.trimIndent()
        
        val selectionArgs = arrayOf(
            ledgerId.toString(),
            startDate,
            endDate
        )
        
        val cursor = db.query(
            TABLE_BILL,
            null,
            selection,
            selectionArgs,
            null,
            null,
            "$COLUMN_DATE ASC, $COLUMN_TIME ASC"
        )

        cursor.use {
            while (it.moveToNext()) {
                val bill = Bill(
                    id = it.getLong(it.getColumnIndexOrThrow(COLUMN_ID)),
                    ledgerId = it.getLong(it.getColumnIndexOrThrow(COLUMN_LEDGER_ID)),
                    category = it.getString(it.getColumnIndexOrThrow(COLUMN_CATEGORY)),
                    amount = it.getDouble(it.getColumnIndexOrThrow(COLUMN_AMOUNT)),
                    type = it.getInt(it.getColumnIndexOrThrow(COLUMN_TYPE)),
                    date = it.getString(it.getColumnIndexOrThrow(COLUMN_DATE)),
                    time = it.getString(it.getColumnIndexOrThrow(COLUMN_TIME)),
                    note = it.getString(it.getColumnIndexOrThrow(COLUMN_NOTE)),
                    payee = it.getString(it.getColumnIndexOrThrow(COLUMN_PAYEE))
                )
                bills.add(bill)
            }
        }
        return bills
    }

    /**
     * Sums amounts of rows whose type is 0, across all ledgers. The millisecond bounds are cut to
     * local day strings, so an end time at 09:00 still takes in every bill from that whole day.
     */
    fun getExpenseAmount(startTime: Long, endTime: Long): Double {
        val db = dbHelper.readableDatabase
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val startDate = dateFormat.format(Date(startTime))
        val endDate = dateFormat.format(Date(endTime))

        var totalAmount = 0.0
        val selection = "$COLUMN_TYPE = 0 AND $COLUMN_DATE BETWEEN ? AND ?"
        val selectionArgs = arrayOf(startDate, endDate)
            
        // An aggregate without GROUP BY always yields exactly one row, and its value is NULL when
        // no bill matches.
        db.query(
            TABLE_BILL,
            arrayOf("SUM($COLUMN_AMOUNT) as total"),
            selection,
            selectionArgs,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                totalAmount = cursor.getDouble(0)
            }
        }
        
        return totalAmount
    }

    /**
     * Covers every ledger and type. The cursor is returned open, so the caller must close it.
     */
    fun queryBillsByDateRange(startDate: Date, endDate: Date): Cursor {
        val db = dbHelper.readableDatabase
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val start = dateFormat.format(startDate)
        val end = dateFormat.format(endDate)

        return db.query(
            TABLE_BILL,
            null,
            "$COLUMN_DATE BETWEEN ? AND ?",
            arrayOf(start, end),
            null,
            null,
            "$COLUMN_DATE ASC"
        )
    }

    /**
     * Groups bills of one type in the inclusive day range by category and sums each group's
     * amount; the type is bound as text and matched through the column's integer affinity.
     */
    fun getCategoryStatistics(startDate: Date, endDate: Date, type: Int): Map<String, Double> {
        val result = mutableMapOf<String, Double>()
        val db = dbHelper.readableDatabase
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val start = dateFormat.format(startDate)
        val end = dateFormat.format(endDate)

        val cursor = db.query(
            TABLE_BILL,
            arrayOf(COLUMN_CATEGORY, "SUM($COLUMN_AMOUNT) as total"),
            "$COLUMN_DATE BETWEEN ? AND ? AND $COLUMN_TYPE = ?",
            arrayOf(start, end, type.toString()),
            COLUMN_CATEGORY,
            null,
            "total DESC"
        )

        cursor.use {
            // mutableMapOf keeps insertion order, so the map iterates in the query's "total DESC"
            // order, largest category first. With no rows moveToFirst fails and the map stays
            // empty.
            if (it.moveToFirst()) {
                do {
                    val category = it.getString(it.getColumnIndexOrThrow(COLUMN_CATEGORY))
                    val total = it.getDouble(it.getColumnIndexOrThrow("total"))
                    result[category] = total
                } while (it.moveToNext())
            }
        }

        return result
    }
}
