/*
 * Stores the sound and vibration switches in their own private preferences file, separate from
 * PreferencesUtil's; both read as on until the user saves a value.
 */
package com.valrenia.capybaraledger.utils

import android.content.Context
import android.content.SharedPreferences

object PreferenceManager {
    private const val PREF_NAME = "capybara_ledger_preferences"
    private const val KEY_SOUND_ENABLED = "sound_enabled"
    private const val KEY_VIBRATE_ENABLED = "vibrate_enabled"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so the
     * getters see the change immediately.
     */
    fun saveSoundEnabled(context: Context, enabled: Boolean) {
        getPreferences(context).edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply()
    }

    fun saveVibrateEnabled(context: Context, enabled: Boolean) {
        getPreferences(context).edit().putBoolean(KEY_VIBRATE_ENABLED, enabled).apply()
    }

    fun getSoundEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean(KEY_SOUND_ENABLED, true) // 默认开启声音提醒
    }

    fun getVibrateEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean(KEY_VIBRATE_ENABLED, true) // 默认开启震动反馈
    }
}
