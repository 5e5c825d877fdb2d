/*
 * Covers screens reached from the profile area: budget, theme, settings, feedback and about. Each
 * screen is started through Robolectric and checked by its texts, toasts, dialogs and started
 * intents. Stores and the package manager are seeded first, and the process-wide night mode is
 * reset after each test. The feedback tests turn on activity checking, so a start that no app
 * resolves fails, and the screen's fallbacks show.
 */
package com.valrenia.capybaraledger

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.about.AboutActivity
import com.valrenia.capybaraledger.ui.budget.BudgetActivity
import com.valrenia.capybaraledger.ui.feedback.FeedbackActivity
import com.valrenia.capybaraledger.ui.reminder.ReminderListActivity
import com.valrenia.capybaraledger.ui.settings.SettingsActivity
import com.valrenia.capybaraledger.ui.theme.ThemeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    /** The night mode is static and outlives the test's app. */
    @After
    fun followSystem() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * Generic over the screen class, so one helper starts any activity and idles before its views
     * are read.
     */
    private fun <T : Activity> start(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get().also { idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Lets the package manager resolve [action] on [scheme] URIs, as an installed app would. */
    private fun installAppFor(action: String, scheme: String) {
        // The component is made up for the scheme; only its intent filter matters. The filter
        // matches the action with the default category, which implicit activity starts require.
        val app = ComponentName("com.example.$scheme", "com.example.$scheme.Main")
        shadowOf(appContext().packageManager).apply {
            addActivityIfNotPresent(app)
            addIntentFilterForActivity(app, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
    }

    @Test
    fun budgetOfThePeriodShowsUsedAndRemaining() {
        val ledger = LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based while the date string holds a one-based month. So this date
        // is in January, or in February when now is January; in March, for example, it gives
        // "-01-15". Either way it falls outside the current month.
        val otherMonth = "%d-%02d-15".format(now[Calendar.YEAR], if (now[Calendar.MONTH] == 0) 2 else 1)
        fun bill(amount: Double, type: Int, date: String) =
            Bill(ledgerId = ledger, category = "餐饮", amount = amount, type = type, date = date, time = "12:00")
        BillDbHelper(appContext()).apply {
            // Worked sums: only spending in the current period counts as used, giving 30.00. The
            // 100 income, the 7.0 from another month and the 5.0 from next year are all left out.
            createBill(bill(30.0, 0, today()))
            createBill(bill(100.0, 1, today()))
            createBill(bill(7.0, 0, otherMonth))
            createBill(bill(5.0, 0, "${now[Calendar.YEAR] + 1}-06-15"))
        }
        val activity = start(BudgetActivity::class.java)
        assertEquals(listOf("预算：未设置", "已用：30.00", "剩余：未设置"),
            listOf(activity.text(R.id.tv_total_budget), activity.text(R.id.tv_used_budget), activity.text(R.id.tv_remaining_budget)))

        fun setBudget(amount: String) {
            activity.click(R.id.btn_set_budget)
            val dialog = latestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.et_amount)!!.setText(amount)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // An empty amount is refused with a toast, and the budget stays unset.
        setBudget("")
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        assertEquals("预算：未设置", activity.text(R.id.tv_total_budget))
        setBudget("500")
        // The second save replaces the first, so remaining is 450 minus 30, which is 420.00.
        setBudget("450")
        assertEquals("预算已保存", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("预算：450.00", "已用：30.00", "剩余：420.00"),
            listOf(activity.text(R.id.tv_total_budget), activity.text(R.id.tv_used_budget), activity.text(R.id.tv_remaining_budget)))

        // Budgets are kept per period: the weekly one is unset, while today's 30.00 still counts
        // as used this week.
        activity.click(R.id.tv_weekly)
        assertEquals("预算：未设置", activity.text(R.id.tv_total_budget))
        assertEquals("已用：30.00", activity.text(R.id.tv_used_budget))
    }

    @Test
    fun darkThemeIsAppliedAndKeptOnRestart() {
        val activity = start(ThemeActivity::class.java)
        // Not idled: the queued recreation would reach activities AppCompat still holds from other tests.
        activity.findViewById<View>(R.id.tv_dark).performClick()
        // The click alone sets the process-wide default night mode and marks the option as
        // selected.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(activity.findViewById<View>(R.id.tv_dark).isSelected)

        // The mode is reset to follow-system, then rerunning the application's onCreate brings
        // dark mode back. This shows the choice is stored and applied at app start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (appContext() as CapybaraLedgerApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun defaultLedgerChosenInSettingsIsTheOneDetailsShows() {
        val ledgers = LedgerDbHelper(appContext())
        ledgers.createLedger(Ledger(name = "默认", isDefault = true))
        ledgers.createLedger(Ledger(name = "旅行"))
        val settings = start(SettingsActivity::class.java)
        // The setting starts unset even though "默认" is flagged as default in the store.
        assertEquals("未设置", settings.text(R.id.tv_ledger_name))
        settings.click(R.id.layout_ledger)
        val list = (latestDialog() as AlertDialog).listView
        // Finds the row by name rather than by position, so the check does not rely on the
        // dialog's order.
        val trip = (0 until list.adapter.count).first { list.adapter.getItem(it) == "旅行" }
        list.performItemClick(null, trip, trip.toLong())
        idle()
        assertEquals("旅行", settings.text(R.id.tv_ledger_name))

        val main = start(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_details
        idle()
        val details = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.requireView()
        // A new main screen's Details tab opens on the ledger picked in settings, not on the one
        // flagged as default.
        assertEquals("旅行", details.findViewById<TextView>(R.id.tv_ledger_name).text.toString())

        settings.click(R.id.ll_reminder)
        // The reminder row opens the reminder list. Under Robolectric the started intent is
        // recorded rather than run.
        assertEquals(ReminderListActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }

    @Test
    fun feedbackRowsOpenMailAndQq() {
        // With checking on, starting an intent that no installed activity resolves throws, as it
        // would on a device.
        shadowOf(appContext() as Application).checkActivities(true)
        installAppFor(Intent.ACTION_SENDTO, "mailto")
        installAppFor(Intent.ACTION_VIEW, "mqqapi")
        val activity = start(FeedbackActivity::class.java)
        activity.click(R.id.layout_email)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The email row sends ACTION_SENDTO with a mailto address. The group row opens a link
        // whose uin parameter carries the group number.
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        activity.click(R.id.layout_qq)
        val card = shadowOf(activity).nextStartedActivity
        assertEquals("mqqapi", card.data?.scheme)
        assertEquals("815462937", card.data?.getQueryParameter("uin"))
    }

    @Test
    fun feedbackWithoutAppsToastsAndCopiesTheGroupNumber() {
        shadowOf(appContext() as Application).checkActivities(true)
        val activity = start(FeedbackActivity::class.java)
        activity.click(R.id.layout_email)
        // No app resolves mailto, so the screen shows a toast instead of crashing.
        assertEquals("未找到邮件应用", ShadowToast.getTextOfLatestToast())
        activity.click(R.id.layout_qq)
        // With no app for the group link, the number is copied to the clipboard, a toast says so,
        // and nothing is started.
        assertTrue(ShadowToast.showedToast("QQ群号已复制"))
        val clip = appContext().getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("815462937", clip.getItemAt(0).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aboutShowsAppNameAndVersion() {
        val activity = start(AboutActivity::class.java)
        assertEquals("水豚记账", activity.text(R.id.tv_app_name))
        assertEquals("版本 1.0", activity.text(R.id.tv_version))
    }
}
