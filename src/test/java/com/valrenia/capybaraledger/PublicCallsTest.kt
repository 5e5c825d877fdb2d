/*
 * Calls the app's data and utility objects directly, without any screens. It covers the user store
 * and its password handling, the saved current user, points, CSV export, preference switches, the
 * records database, the event bus and chart defaults. Each test sets up state through these public
 * calls, then checks their return values, stored rows or written bytes.
 */
package com.valrenia.capybaraledger

import android.content.Intent
import android.net.Uri
import com.valrenia.capybaraledger.data.UserManager
import com.valrenia.capybaraledger.data.database.AppDatabase
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.UserDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.util.EventBus
import com.valrenia.capybaraledger.util.LineChart
import com.valrenia.capybaraledger.util.PreferencesUtil
import com.valrenia.capybaraledger.utils.BillExporter
import com.valrenia.capybaraledger.utils.PointsManager
import com.valrenia.capybaraledger.utils.PreferenceManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {

    @Test
    fun usersRegisterLogInAndUpdate() {
        val users = UserDbHelper(appContext())
        // Registration returns the new user. Registering the same name again returns null, and a
        // wrong password makes login return null.
        val user = users.registerUser("capy", "secret")!!
        assertNull(users.registerUser("capy", "other"))
        assertNull(users.loginUser("capy", "wrong"))
        assertEquals(user.id, users.loginUser("capy", "secret")!!.id)
        assertTrue(users.validateUser("capy", "secret"))
        assertFalse(users.validateUser("capy", "wrong"))
        assertEquals("capy", users.getUserByUsername("capy")!!.nickname)
        assertTrue(users.updateUserProfile(user.id, "水豚", "/a.png"))
        assertEquals("水豚", users.getUserById(user.id)!!.nickname)
        assertNull(users.getUserById(user.id + 1))
        // The raw column is checked so the test shows the plain password is not what the store
        // keeps.
        assertFalse("secret" in users.storedPassword())
    }

    /**
     * Reads the password column of the first users row straight from SQLite, bypassing the
     * helper's own lookups; `use` closes the cursor.
     */
    private fun UserDbHelper.storedPassword() =
        readableDatabase.rawQuery("SELECT password FROM users", null).use { it.moveToFirst(); it.getString(0) }

    @Test
    fun plainPasswordsOfAVersion2StoreAreHashedAndStillLogIn() {
        UserDbHelper(appContext()).apply {
            registerUser("capy", "other")
            // Writing a plain password in place and setting the stored schema version to 2 means
            // the next helper opens a store left as that older version would have left it.
            writableDatabase.run { execSQL("UPDATE users SET password = 'secret'"); version = 2 }
            close()
        }
        val users = UserDbHelper(appContext())
        // The plain password still logs in, and after the store is opened the stored value no
        // longer contains it.
        assertNotNull(users.loginUser("capy", "secret"))
        assertFalse("secret" in users.storedPassword())
    }

    @Test
    fun currentUserIsKeptAcrossRestarts() {
        assertNull(UserManager.getCurrentUser())
        val user = UserDbHelper(appContext()).registerUser("capy", "secret")!!
        // Saving a copy with 3 points and then re-running init shows that every field, points
        // included, comes back equal after the reload.
        UserManager.saveUser(user.copy(points = 3))
        UserManager.init(appContext())
        assertEquals(user.copy(points = 3), UserManager.getCurrentUser())
    }

    @Test
    fun pointsBecomeTheBillCount() {
        val user = UserDbHelper(appContext()).registerUser("capy", "secret")!!
        UserManager.saveUser(user)
        val bills = BillDbHelper(appContext())
        // Three bills make 3 points, because points are set to the number of bills. Here the bills
        // use ledger id 1.
        repeat(3) { bills.createBill(Bill(ledgerId = 1, category = "餐饮", amount = 1.0, type = 0, date = today(), time = "09:00")) }
        PointsManager.calculatePoints(appContext())
        assertEquals(3, UserManager.getCurrentUser()!!.points)
    }

    @Test
    fun exportsCsvWithHeaderAndRows() {
        val uri = Uri.parse("content://export/bills.csv")
        val out = ByteArrayOutputStream()
        // The shadow content resolver hands this stream to anything that opens the uri for
        // writing, so the exported bytes can be compared.
        shadowOf(appContext().contentResolver).registerOutputStream(uri, out)
        val bills = listOf(
            Bill(ledgerId = 1, category = "餐饮", amount = 12.5, type = 0, date = "2024-01-02", time = "08:00"),
            Bill(ledgerId = 1, category = "工资", amount = 100.0, type = 1, date = "2024-01-03", time = "09:00", note = "月薪", payee = "公司"),
            Bill(ledgerId = 1, category = "餐饮", amount = 30.0, type = 0, date = "2024-01-04", time = "12:00", note = "午饭, 咖啡", payee = "老\"王\"\n店")
        )
        BillExporter(appContext()).exportToExcel(uri, bills, Ledger(name = "家庭"), "2024-01-01", "2024-01-31")
        // Expected layout: a byte-order mark, the ledger and date-range lines, a blank line, then
        // the header. Type 0 prints "支出" and type 1 prints "收入". Amounts keep Kotlin's Double
        // text, such as 12.5 and 100.0. A missing note or payee leaves an empty field. A field
        // with a comma, quote or line break is quoted, and quotes inside it are doubled.
        assertEquals(
            "\uFEFF账本：家庭\n导出日期：2024-01-01 至 2024-01-31\n\n日期,时间,类型,分类,金额,备注,收/付款对象\n" +
                "2024-01-02,08:00,支出,餐饮,12.5,,\n2024-01-03,09:00,收入,工资,100.0,月薪,公司\n" +
                "2024-01-04,12:00,支出,餐饮,30.0,\"午饭, 咖啡\",\"老\"\"王\"\"\n店\"\n",
            out.toString("UTF-8")
        )
    }

    @Test
    fun exportFileNamesAndIntents() {
        // A request for "xls" gets a .csv name and "doc" gets a .txt name. The name is the ledger
        // name, an 8-digit number and a 6-digit number, then the extension.
        assertTrue(Regex("家庭_\\d{8}_\\d{6}\\.csv").matches(BillExporter.generateFileName("家庭", "xls")))
        assertTrue(BillExporter.generateFileName("家庭", "doc").endsWith(".txt"))
        assertTrue(BillExporter.generateFileName("家庭", "pdf").endsWith(".pdf"))
        val intent = BillExporter.createExcelIntent("a.csv")
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.action)
        assertEquals("text/csv", intent.type)
        assertEquals("a.csv", intent.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("application/pdf", BillExporter.createPdfIntent("a.pdf").type)
        assertEquals("text/plain", BillExporter.createWordIntent("a.txt").type)
    }

    @Test
    fun preferencesDefaultsAndSwitches() {
        val context = appContext()
        // Fresh defaults: privacy consent is off, while sound and vibration start on. Each setter
        // then flips its value.
        assertFalse(PreferencesUtil.hasAgreedToPrivacyPolicy(context))
        PreferencesUtil.setPrivacyPolicyAgreed(context)
        assertTrue(PreferencesUtil.hasAgreedToPrivacyPolicy(context))
        assertTrue(PreferenceManager.getSoundEnabled(context))
        assertTrue(PreferenceManager.getVibrateEnabled(context))
        PreferenceManager.saveSoundEnabled(context, false)
        PreferenceManager.saveVibrateEnabled(context, false)
        assertFalse(PreferenceManager.getSoundEnabled(context))
        assertFalse(PreferenceManager.getVibrateEnabled(context))
    }

    @Test
    fun recordsTableIsMadeOnFirstDaoUse() {
        // The bill store is opened first, as the app does before this call.
        BillDbHelper(appContext()).getBillsByDate(today())
        val database = AppDatabase.getInstance(appContext())
        assertNotNull(database.recordDao)
        val daoDatabase = database.writableDatabase
        // The records table exists and is empty right after the first DAO access.
        assertEquals(0, database.getTableRecordCount("records"))
        assertTrue(daoDatabase.isOpen)
    }

    @Test
    fun publishedBillUpdateReachesCollector() = runBlocking {
        // UNDISPATCHED runs the collector up to its suspension in first() before publish is
        // called. On runBlocking's single thread, a default start would run the collector only
        // once the test suspends at await, which is after publishing.
        val received = async(start = CoroutineStart.UNDISPATCHED) { EventBus.events.first() }
        EventBus.publish(EventBus.Event.BillUpdated)
        assertEquals(EventBus.Event.BillUpdated, received.await())
    }

    @Test
    fun lineChartDefaults() {
        val chart = LineChart(appContext())
        // A new chart starts with the description, grid background, vertical grid lines and right
        // axis turned off, and the legend turned on.
        assertFalse(chart.description.isEnabled)
        assertFalse(chart.isDrawGridBackgroundEnabled)
        assertTrue(chart.legend.isEnabled)
        assertFalse(chart.xAxis.isDrawGridLinesEnabled)
        assertFalse(chart.axisRight.isEnabled)
    }
}
