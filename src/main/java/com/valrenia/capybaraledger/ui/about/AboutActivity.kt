/*
 * Shows the app name and the version name of this installed package, with a back button that just
 * finishes the screen.
 */
package com.valrenia.capybaraledger.ui.about

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.valrenia.capybaraledger.R

/**
 * 关于页面：应用名称和版本号
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_app_name).setText(R.string.app_name)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // The version name fills the first argument of the about_version format string.
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.about_version, versionName)
    }
}
