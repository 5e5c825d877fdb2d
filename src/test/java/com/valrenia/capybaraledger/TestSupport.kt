package com.valrenia.capybaraledger

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Runs what is queued on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun appContext(): android.content.Context = ApplicationProvider.getApplicationContext()

fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/** The day as bills store it, "yyyy-MM-dd". */
fun Calendar.day(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)

fun Calendar.plus(field: Int, amount: Int) = (clone() as Calendar).apply { add(field, amount) }

fun firstOfThisMonth(): Calendar = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The view of the one child page of type T (a ViewPager2 page). */
inline fun <reified T : Fragment> Fragment.page(): View =
    childFragmentManager.fragments.filterIsInstance<T>().single().requireView()

fun View.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** The dialog shown last, after the looper has run. */
fun latestDialog(): Dialog {
    idle()
    return ShadowDialog.getLatestDialog()
}

/** The first view of the given type below root, depth first. */
fun <T : View> View.find(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
    return null
}

inline fun <reified T : View> View.find(): T? = find(T::class.java)

/** The item view of row [position], after laying the list out. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The tv_name texts of all rows. */
fun RecyclerView.names() =
    (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tv_name).text.toString() }

/** A ListAdapter diffs off the main thread; waits for the list to show [expected]. */
fun RecyclerView.awaitNames(expected: List<String>) {
    val until = System.currentTimeMillis() + 5000
    while (names() != expected && System.currentTimeMillis() < until) { Thread.sleep(10); idle() }
    assertEquals(expected, names())
}

fun RecyclerView.clickRow(position: Int) {
    row(position).performClick()
    idle()
}

/** The bill editor, started with [intent] as the app starts it. */
fun editor(intent: Intent = Intent()): BillEditActivity {
    intent.setClass(appContext(), BillEditActivity::class.java)
    return Robolectric.buildActivity(BillEditActivity::class.java, intent).setup().get().also { idle() }
}

fun BillEditActivity.type(text: String, id: Int) { findViewById<TextView>(id).text = text }

fun BillEditActivity.save() {
    findViewById<TextView>(R.id.btn_save).performClick()
    idle()
}
