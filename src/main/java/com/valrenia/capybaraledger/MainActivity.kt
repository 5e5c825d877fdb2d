/*
 * Hosts the four main tabs behind a bottom navigation bar. Each selection builds a new fragment
 * for that tab and replaces whatever fills the content container. The add button is shown only
 * while the home fragment is the one put in.
 */
package com.valrenia.capybaraledger

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valrenia.capybaraledger.ui.details.DetailsFragment
import com.valrenia.capybaraledger.ui.home.HomeFragment
import com.valrenia.capybaraledger.ui.profile.ProfileFragment
import com.valrenia.capybaraledger.ui.statistics.StatisticsFragment

/**
 * 主页面：底部导航切换首页、明细、统计和我的；添加按钮由首页接管
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navView = findViewById<BottomNavigationView>(R.id.nav_view)
        // Returning true lets the bar mark the tapped item as selected.
        navView.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // After recreation the fragment manager restores the last fragment itself, so the home tab
        // is only put in on the first start.
        if (savedInstanceState == null) {
            showTab(R.id.navigation_home)
        }
    }

    private fun showTab(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.navigation_details -> DetailsFragment()
            R.id.navigation_statistics -> StatisticsFragment()
            R.id.navigation_profile -> ProfileFragment()
            else -> HomeFragment()
        }
        // The add button belongs to the home page, which sets its listener.
        findViewById<View>(R.id.fab_add).visibility =
            if (fragment is HomeFragment) View.VISIBLE else View.GONE
        supportFragmentManager.beginTransaction()
            .replace(R.id.nav_host_fragment, fragment)
            .commit()
    }
}
