/*
 * Holds a static reference to the running Application and, at process start, sets up user state,
 * the saved theme and the user database. onCreate stores the instance first, then calls
 * UserManager.init, ThemeActivity.applySavedTheme and initDatabase in that order. userDbHelper can
 * be read from outside but is assigned only here, and getInstance throws until onCreate has run.
 */
package com.valrenia.capybaraledger

import android.app.Application
import android.util.Log

import com.valrenia.capybaraledger.data.UserManager
import com.valrenia.capybaraledger.data.db.UserDbHelper
import com.valrenia.capybaraledger.ui.theme.ThemeActivity

class CapybaraLedgerApplication : Application() {
    lateinit var userDbHelper: UserDbHelper
        private set

    companion object {
        private lateinit var instance: CapybaraLedgerApplication
        private const val TAG = "CapybaraLedger"

        fun getInstance(): CapybaraLedgerApplication {
            // isInitialized checks the lateinit without reading it, so a call made too early gets
            // this IllegalStateException instead of UninitializedPropertyAccessException.
            if (!::instance.isInitialized) {
                throw IllegalStateException("Application not initialized")
            }
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Initialize UserManager first
        UserManager.init(applicationContext)
        // Apply the theme chosen on the theme screen
        ThemeActivity.applySavedTheme(this)

        // Then initialize database
        initDatabase()
    }

    private fun initDatabase() {
        try {
            // Create UserDbHelper instance
            userDbHelper = UserDbHelper(applicationContext)

            // Check whether the database has been created
            val isDatabaseCreated = userDbHelper.isDatabaseCreated()

            if (isDatabaseCreated) {
                Log.d(TAG, "Database initialized successfully")
            } else {
                Log.e(TAG, "Database not created properly")
                // 尝试手动创建数据库
                val database = userDbHelper.writableDatabase
                // The manual onCreate runs inside a transaction, so a failure there rolls back any
                // partial schema when endTransaction is reached without setTransactionSuccessful.
                // That failure is only logged, and start-up continues.
                database.beginTransaction()
                try {
                    userDbHelper.onCreate(database)
                    database.setTransactionSuccessful()
                    Log.d(TAG, "Database created through manual initialization")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to manually create database", e)
                } finally {
                    database.endTransaction()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize database", e)
            // Failures outside the inner block, such as building the helper or opening
            // writableDatabase, are rethrown here and stop the application from starting.
            throw RuntimeException("Database initialization failed", e)
        }
    }

    // Clean up resources when the application is terminated
    override fun onTerminate() {
        super.onTerminate()
        userDbHelper.close()
    }
}
