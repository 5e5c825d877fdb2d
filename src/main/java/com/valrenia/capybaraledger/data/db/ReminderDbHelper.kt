/*
 * Stores reminder schedules in their own SQLite database and maps rows to and from Reminder
 * objects. Each method gets the database from SQLiteOpenHelper, and on first use SQLiteOpenHelper
 * builds the reminders table through onCreate, so callers can use the methods in any order. Writes
 * store isEnabled as 1 or 0, and reads turn it back into a Boolean by comparing with 1. The three
 * read methods share the same column-by-column mapping from a cursor row to a Reminder, and the
 * two list reads return rows sorted by hour, then minute.
 */
package com.valrenia.capybaraledger.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.valrenia.capybaraledger.data.model.Reminder

/**
 * DATABASE_NAME and DATABASE_VERSION come from the companion object. Raising DATABASE_VERSION is
 * what makes SQLiteOpenHelper call onUpgrade on a file that already exists.
 */
class ReminderDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    
    /**
     * Runs only when the database file is first created, and this SQL is not run again on existing
     * files. A later schema change therefore needs a higher version and matching steps in
     * onUpgrade. An insert that leaves is_enabled out gets 1.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val createTable = """
            CREATE TABLE $TABLE_REMINDER (
                $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_HOUR INTEGER NOT NULL,
                $COLUMN_MINUTE INTEGER NOT NULL,
                $COLUMN_FREQUENCY INTEGER NOT NULL,
                $COLUMN_REPEAT_TYPE INTEGER NOT NULL,
                $COLUMN_REPEAT_VALUE INTEGER NOT NULL,
                $COLUMN_NOTIFICATION_TYPE INTEGER NOT NULL,
                $COLUMN_IS_ENABLED INTEGER NOT NULL DEFAULT 1,
                $COLUMN_USER_ID INTEGER,
                FOREIGN KEY($COLUMN_USER_ID) REFERENCES ${UserDbHelper.TABLE_USERS}(${UserDbHelper.COLUMN_ID}) ON DELETE CASCADE
            )
        """.trimIndent()
        db.execSQL(createTable)
    }
    
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 目前不需要处理升级
    }
    
    /**
     * Every field except id is written, and AUTOINCREMENT assigns the id. Returns the new row id,
     * or -1 when SQLiteDatabase.insert fails.
     */
    fun createReminder(reminder: Reminder): Long {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_HOUR, reminder.hour)
            put(COLUMN_MINUTE, reminder.minute)
            put(COLUMN_FREQUENCY, reminder.frequency)
            put(COLUMN_REPEAT_TYPE, reminder.repeatType)
            put(COLUMN_REPEAT_VALUE, reminder.repeatValue)
            put(COLUMN_NOTIFICATION_TYPE, reminder.notificationType)
            put(COLUMN_IS_ENABLED, if (reminder.isEnabled) 1 else 0)
            put(COLUMN_USER_ID, reminder.userId)
        }
        return db.insert(TABLE_REMINDER, null, values)
    }
    
    fun getReminders(userId: Long?): List<Reminder> {
        val db = this.readableDatabase
        val reminders = mutableListOf<Reminder>()
        
        // With a userId, only that user's rows match. With null, both selection and selectionArgs
        // are null, so every reminder in the table is returned.
        val selection = if (userId != null) "$COLUMN_USER_ID = ?" else null
        val selectionArgs = if (userId != null) arrayOf(userId.toString()) else null
        
        // Ordering by hour and then minute puts 7:30 before 8:05 before 8:10, whatever order the
        // rows were inserted in.
        val cursor = db.query(
            TABLE_REMINDER,
            null,
            selection,
            selectionArgs,
            null,
            null,
            "$COLUMN_HOUR ASC, $COLUMN_MINUTE ASC"
        )
        
        // On an empty result moveToFirst is false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                val reminder = Reminder(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                    hour = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HOUR)),
                    minute = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MINUTE)),
                    frequency = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FREQUENCY)),
                    repeatType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_TYPE)),
                    repeatValue = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_VALUE)),
                    notificationType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NOTIFICATION_TYPE)),
                    isEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ENABLED)) == 1,
                    userId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_USER_ID))
                )
                reminders.add(reminder)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before returning, because the list already holds copies of every
        // row.
        cursor.close()
        return reminders
    }
    
    /**
     * Matches the row by id and rewrites the schedule fields and the enabled flag. user_id is not
     * in the values, so this never changes which user owns the reminder. Returns true only if a
     * row with that id existed.
     */
    fun updateReminder(reminder: Reminder): Boolean {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_HOUR, reminder.hour)
            put(COLUMN_MINUTE, reminder.minute)
            put(COLUMN_FREQUENCY, reminder.frequency)
            put(COLUMN_REPEAT_TYPE, reminder.repeatType)
            put(COLUMN_REPEAT_VALUE, reminder.repeatValue)
            put(COLUMN_NOTIFICATION_TYPE, reminder.notificationType)
            put(COLUMN_IS_ENABLED, if (reminder.isEnabled) 1 else 0)
        }
        
        val result = db.update(
            TABLE_REMINDER, 
            values, 
            "$COLUMN_ID = ?", 
            arrayOf(reminder.id.toString())
        )
        
        return result > 0
    }
    
    fun deleteReminder(id: Long): Boolean {
        val db = this.writableDatabase
        // delete returns the number of rows removed, so an unknown id gives 0 and the method
        // returns false.
        val result = db.delete(TABLE_REMINDER, "$COLUMN_ID = ?", arrayOf(id.toString()))
        return result > 0
    }
    
    /**
     * Not filtered by user: returns enabled reminders for all users, earliest time of day first.
     */
    fun getEnabledReminders(): List<Reminder> {
        val db = this.readableDatabase
        val reminders = mutableListOf<Reminder>()
        
        // The argument is bound as the text "1". The column's INTEGER affinity makes SQLite
        // compare it as the number 1, which matches the 1 that the write methods store.
        val selection = "$COLUMN_IS_ENABLED = ?"
        val selectionArgs = arrayOf("1")
        
        val cursor = db.query(
            TABLE_REMINDER,
            null,
            selection,
            selectionArgs,
            null,
            null,
            "$COLUMN_HOUR ASC, $COLUMN_MINUTE ASC"
        )
        
        if (cursor.moveToFirst()) {
            do {
                val reminder = Reminder(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                    hour = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HOUR)),
                    minute = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MINUTE)),
                    frequency = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FREQUENCY)),
                    repeatType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_TYPE)),
                    repeatValue = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_VALUE)),
                    notificationType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NOTIFICATION_TYPE)),
                    isEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ENABLED)) == 1,
                    userId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_USER_ID))
                )
                reminders.add(reminder)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return reminders
    }
    
    /**
     * Looks up one row by primary key. Returns null when no row has that id, and closes the cursor
     * on both branches.
     */
    fun getReminder(id: Long): Reminder? {
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_REMINDER,
            null,
            "$COLUMN_ID = ?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )
        
        val reminder = if (cursor.moveToFirst()) {
            Reminder(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                hour = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HOUR)),
                minute = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MINUTE)),
                frequency = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FREQUENCY)),
                repeatType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_TYPE)),
                repeatValue = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_VALUE)),
                notificationType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NOTIFICATION_TYPE)),
                isEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ENABLED)) == 1,
                userId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_USER_ID))
            )
        } else {
            null
        }
        
        cursor.close()
        return reminder
    }
    
    companion object {
        private const val DATABASE_NAME = "ReminderDatabase.db"
        private const val DATABASE_VERSION = 1
        /**
         * The only public constant. The database name, the version and every column name are
         * private to this class.
         */
        const val TABLE_REMINDER = "reminders"
        
        private const val COLUMN_ID = "id"
        private const val COLUMN_HOUR = "hour"
        private const val COLUMN_MINUTE = "minute"
        private const val COLUMN_FREQUENCY = "frequency"
        private const val COLUMN_REPEAT_TYPE = "repeat_type"
        private const val COLUMN_REPEAT_VALUE = "repeat_value"
        private const val COLUMN_NOTIFICATION_TYPE = "notification_type"
        private const val COLUMN_IS_ENABLED = "is_enabled"
        private const val COLUMN_USER_ID = "user_id"
    }
}
