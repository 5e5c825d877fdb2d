package com.valrenia.capybaraledger.data.dao

import android.database.sqlite.SQLiteDatabase

/**
 * Works on the records table of the database it is built with.
 */
class RecordDao(private val db: SQLiteDatabase)
