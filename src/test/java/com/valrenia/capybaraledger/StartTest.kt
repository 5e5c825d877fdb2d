/*
 * Robolectric smoke tests for MainActivity. start() builds the activity and runs the main looper
 * until idle, so the fragment in nav_host_fragment is in place before shown() reads it. select()
 * switches bottom-navigation tabs the same way. The tests check tab switching, the add button's
 * intent to the bill editor, and that every profile entry starts its screen and that screen starts
 * up.
 */
package com.valrenia.capybaraledger

import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valrenia.capybaraledger.ui.about.AboutActivity
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import com.valrenia.capybaraledger.ui.budget.BudgetActivity
import com.valrenia.capybaraledger.ui.category.CategoryManageActivity
import com.valrenia.capybaraledger.ui.details.DetailsFragment
import com.valrenia.capybaraledger.ui.feedback.FeedbackActivity
import com.valrenia.capybaraledger.ui.home.HomeFragment
import com.valrenia.capybaraledger.ui.ledger.LedgerManageActivity
import com.valrenia.capybaraledger.ui.profile.ProfileFragment
import com.valrenia.capybaraledger.ui.reminder.ReminderSettingsActivity
import com.valrenia.capybaraledger.ui.report.ReportTypeActivity
import com.valrenia.capybaraledger.ui.settings.SettingsActivity
import com.valrenia.capybaraledger.ui.statistics.StatisticsFragment
import com.valrenia.capybaraledger.ui.theme.ThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Pending fragment transactions run only when the main looper runs. Without idling,
        // shown() could return nothing or the old fragment.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

    private fun MainActivity.select(itemId: Int) {
        // Setting selectedItemId goes through the view's item-selection handling, as a tap would,
        // rather than navigating directly.
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startsOnHomeAndSwitchesTabs() {
        val activity = start()
        assertTrue(activity.shown() is HomeFragment)
        activity.select(R.id.navigation_details)
        assertTrue(activity.shown() is DetailsFragment)
        activity.select(R.id.navigation_statistics)
        assertTrue(activity.shown() is StatisticsFragment)
        activity.select(R.id.navigation_profile)
        assertTrue(activity.shown() is ProfileFragment)
        // Returning to home checks that switching back restores HomeFragment, not just that each
        // new tab loads.
        activity.select(R.id.navigation_home)
        assertTrue(activity.shown() is HomeFragment)
    }

    @Test
    fun addButtonOpensBillEditorWithHomeLedger() {
        val activity = start()
        activity.findViewById<View>(R.id.fab_add).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BillEditActivity::class.java.name, started.component?.className)
        // -1 is the fallback when the extra is missing, so a missing ledger id fails, and so does
        // a zero or negative one.
        assertTrue(started.getLongExtra("ledger_id", -1) > 0)
    }

    @Test
    fun profileEntriesOpenTheirScreens() {
        val activity = start()
        activity.select(R.id.navigation_profile)
        val entries = mapOf(
            R.id.ll_ledger to LedgerManageActivity::class.java,
            R.id.ll_reminder to ReminderSettingsActivity::class.java,
            R.id.ll_category to CategoryManageActivity::class.java,
            R.id.ll_budget to BudgetActivity::class.java,
            R.id.ll_report to ReportTypeActivity::class.java,
            R.id.ll_theme to ThemeActivity::class.java,
            R.id.ll_settings to SettingsActivity::class.java,
            R.id.ll_feedback to FeedbackActivity::class.java,
            R.id.ll_about to AboutActivity::class.java
        )
        // nextStartedActivity removes the intent it returns from the queue. Each pass therefore
        // reads the intent started by its own click.
        for ((id, screen) in entries) {
            activity.findViewById<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component?.className)
            // Each screen is also built from the intent it received, so a screen that crashes on
            // start with that intent fails the test.
            Robolectric.buildActivity(screen, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
