/*
 * Records in private app preferences whether the user has accepted the privacy policy; once set,
 * nothing here clears it.
 */
package com.valrenia.capybaraledger.util

import android.content.Context
import android.content.SharedPreferences

object PreferencesUtil {
    private const val PREFS_NAME = "capybara_ledger_prefs"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Returns false until setPrivacyPolicyAgreed has run, so a fresh install reads as not agreed.
     */
    fun hasAgreedToPrivacyPolicy(context: Context): Boolean {
        return getPreferences(context).getBoolean(KEY_PRIVACY_AGREED, false)
    }

    fun setPrivacyPolicyAgreed(context: Context) {
        getPreferences(context).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
    }
}
