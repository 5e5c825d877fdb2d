/*
 * Keeps one SQLite helper per process for the ledger database. getInstance and recordDao both
 * build their value lazily with double-checked locking, so concurrent first calls still create a
 * single AppDatabase and a single RecordDao bound to the writable connection.
 */
package com.valrenia.capybaraledger.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.valrenia.capybaraledger.data.dao.RecordDao

class AppDatabase private constructor(context: Context) : 
    SQLiteOpenHelper(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION) {

    private var cachedRecordDao: RecordDao? = null

    val recordDao: RecordDao
        get() {
            if (cachedRecordDao == null) {
                synchronized(this) {
                    // This is checked again inside the lock because two threads can both pass the
                    // outer test; only the first one creates the DAO.
                    if (cachedRecordDao == null) {
                        cachedRecordDao = RecordDao(writableDatabase)
                    }
                }
            }
            return cachedRecordDao!!
        }

    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(DatabaseConstants.SQL.CREATE_RECORDS_TABLE)
            Log.d(TAG, "Database tables created successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error creating database tables", e)
            // The exception is rethrown so whoever opened the database sees the failure, instead
            // of getting a database with no records table.
            throw e
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(TAG, "Upgrading database from version $oldVersion to $newVersion")
    }

    /**
     * Embedded double quotes are doubled inside the identifier, so a name such as a"b is queried
     * as "a""b".
     */
    fun getTableRecordCount(tableName: String): Int {
        // Table names cannot be bound as parameters, so quote the identifier
        val quotedTableName = "\"" + tableName.replace("\"", "\"\"") + "\""
        // The shared database stays open: the cached RecordDao holds it.
        return readableDatabase.let { db ->
            db.rawQuery("SELECT COUNT(*) FROM $quotedTableName", null).use { cursor ->
                if (cursor.moveToFirst()) {
                    // COUNT(*) is the first column of the result row.
                    cursor.getInt(0)
                } else {
                    // An empty cursor gives 0 rather than an exception.
                    0
                }
            }
        }
    }

    companion object {
        private const val TAG = "AppDatabase"
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // The application context is stored rather than the caller's context, so
                        // the long-lived singleton does not keep an Activity alive.
                        instance = AppDatabase(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
