/*
 * Lets the user pick light, dark or system night mode and keeps the choice in the "settings"
 * preferences under "theme_mode". A tap saves the mode, applies it through AppCompatDelegate and
 * redraws the selection from the saved value, not from the tapped view. getSavedMode and
 * applySavedTheme let other code read and apply the same setting, defaulting to following the
 * system.
 */
package com.valrenia.capybaraledger.ui.theme

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.valrenia.capybaraledger.R

/**
 * 主题页面：浅色、深色或跟随系统。选择立即生效并保存在 "settings" 偏好中。
 */
class ThemeActivity : AppCompatActivity() {

    /** 选项与夜间模式一一对应 */
    private val modeOptions = mapOf(
        AppCompatDelegate.MODE_NIGHT_NO to R.id.tv_light,
        AppCompatDelegate.MODE_NIGHT_YES to R.id.tv_dark,
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to R.id.tv_system
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        // Each map entry wires one option view to its mode; saving comes first because
        // updateSelection reads the mode back from preferences.
        modeOptions.forEach { (mode, id) ->
            findViewById<TextView>(id).setOnClickListener {
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_THEME_MODE, mode).apply()
                // A mode change can make AppCompat recreate running activities; the mode is
                // already stored by then, so the recreated screen's updateSelection reads the new
                // value.
                AppCompatDelegate.setDefaultNightMode(mode)
                updateSelection()
            }
        }
        updateSelection()
    }

    private fun updateSelection() {
        val currentMode = getSavedMode(this)
        modeOptions.forEach { (mode, id) ->
            val option = findViewById<TextView>(id)
            // A saved value matching none of the three keys leaves every option unselected and in
            // text_secondary.
            option.isSelected = mode == currentMode
            option.setTextColor(getColor(if (option.isSelected) R.color.primary else R.color.text_secondary))
        }
    }

    companion object {
        private const val PREFS_NAME = "settings"
        private const val KEY_THEME_MODE = "theme_mode"

        /**
         * Falls back to MODE_NIGHT_FOLLOW_SYSTEM when nothing has been saved, so a fresh install
         * follows the system.
         */
        fun getSavedMode(context: Context): Int =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_THEME_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        /** 启动时应用保存的主题（在 Application.onCreate 中调用） */
        fun applySavedTheme(context: Context) {
            AppCompatDelegate.setDefaultNightMode(getSavedMode(context))
        }
    }
}
