package com.valrenia.capybaraledger

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Runs what is queued on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun appContext(): android.content.Context = ApplicationProvider.getApplicationContext()

fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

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

fun RecyclerView.clickRow(position: Int) {
    row(position).performClick()
    idle()
}
