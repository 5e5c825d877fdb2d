package com.valrenia.capybaraledger.utils

import android.content.Context
import android.util.Log
import com.valrenia.capybaraledger.data.UserManager
import com.valrenia.capybaraledger.data.db.DatabaseHelper

object PointsManager {
    private const val TAG = "PointsManager"

    /**
     * Sets the current user's points to their bill count, one point per bill. Any exception is
     * logged and swallowed, leaving points unchanged.
     */
    fun calculatePoints(context: Context) {
        try {
            // Query total bills count; bills carry no user, so every bill counts, and with no
            // user logged in the later save is skipped.
            val db = DatabaseHelper(context).readableDatabase
            val cursor = db.query(
                "bills",
                arrayOf("COUNT(*) as count"),
                null,
                null,
                null,
                null,
                null
            )

            // Stays 0 if the query returns no row.
            var totalBills = 0
            cursor.use {
                if (it.moveToFirst()) {
                    totalBills = it.getInt(0)
                }
            }

            // One point per bill
            val points = totalBills
            Log.d(TAG, "Total bills count (points): $points")

            // Update user points
            UserManager.getCurrentUser()?.let { user ->
                UserManager.saveUser(user.copy(points = points))
                Log.d(TAG, "Updated user points to $points")
            } ?: Log.d(TAG, "No user logged in")

        } catch (e: Exception) {
            Log.e(TAG, "Error calculating points", e)
        }
    }
}
