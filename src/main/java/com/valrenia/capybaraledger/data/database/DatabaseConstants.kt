/*
 * Gathers the database file name, schema version, table and column names, and the records table
 * DDL. AppDatabase opens the file under these names and runs the DDL from its onCreate on first
 * open.
 */
package com.valrenia.capybaraledger.data.database

object DatabaseConstants {
    const val DATABASE_NAME = "RecordDatabase.db"
    /**
     * AppDatabase passes this number to SQLiteOpenHelper, and raising it makes existing databases
     * go through onUpgrade.
     */
    const val DATABASE_VERSION = 1

    // 表名
    const val TABLE_USERS = "users"
    const val TABLE_RECORDS = "records"
    const val TABLE_CATEGORIES = "categories"

    // 通用列名
    object Columns {
        /**
         * ID, CREATE_TIME and UPDATE_TIME are shared names, reused by any table that declares
         * them.
         */
        const val ID = "id"
        const val CREATE_TIME = "create_time"
        const val UPDATE_TIME = "update_time"

        // 用户表列名
        const val USER_ID = "user_id"

        // 记录表列名
        const val AMOUNT = "amount"
        /**
         * In the records table, DATE, TYPE and CATEGORY_ID are INTEGER NOT NULL, while NOTE is the
         * only nullable column.
         */
        const val DATE = "date"
        const val TYPE = "type"
        const val CATEGORY_ID = "category_id"
        const val NOTE = "note"

        // 分类表列名
        const val NAME = "name"
        const val PARENT_ID = "parent_id"
        const val ICON = "icon"
    }

    // SQL语句
    object SQL {
        // 创建记录表
        val CREATE_RECORDS_TABLE = """
            CREATE TABLE $TABLE_RECORDS (
                ${Columns.ID} INTEGER PRIMARY KEY AUTOINCREMENT,
                ${Columns.AMOUNT} REAL NOT NULL,
                ${Columns.NOTE} TEXT,
                ${Columns.DATE} INTEGER NOT NULL,
                ${Columns.TYPE} INTEGER NOT NULL,
                ${Columns.CATEGORY_ID} INTEGER NOT NULL,
                ${Columns.USER_ID} TEXT NOT NULL,
                ${Columns.CREATE_TIME} INTEGER NOT NULL,
                ${Columns.UPDATE_TIME} INTEGER NOT NULL
            )
        """.trimIndent()
    }
}
