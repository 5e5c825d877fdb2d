/*
 * Shows a four-column grid of categories in a dialog and passes the name of the tapped one to the
 * caller, then closes. The list is built inline in onCreate, so the caller supplies only the
 * callback, and that callback gets the category name rather than the Category object.
 */
import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Category
import com.valrenia.capybaraledger.ui.category.CategoryAdapter

class CategoryPickerDialog(
    context: Context,
    private val onCategorySelected: (String) -> Unit
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_category_picker)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // With four columns, the ten entries below fill two full rows and leave two in a third
        // row.
        recyclerView.layoutManager = GridLayoutManager(context, 4)

        // The first lambda calls the caller's callback before dismiss, so the callback runs while
        // the dialog is still showing. The second callback argument passed to CategoryAdapter does
        // nothing.
        val adapter = CategoryAdapter(
            onItemClick = { category ->
                onCategorySelected(category.name)
                dismiss()
            },
            { }
        )
        recyclerView.adapter = adapter

        // 获取分类数据并提交给adapter
        val categories = listOf(
            Category(name = "餐饮", icon = "e8a4", type = 0, sort = 1),
            Category(name = "购物", icon = "e63f", type = 0, sort = 2),
            Category(name = "交通", icon = "e63d", type = 0, sort = 3),
            Category(name = "住房", icon = "e63b", type = 0, sort = 4),
            Category(name = "娱乐", icon = "e6b3", type = 0, sort = 5),
            Category(name = "医疗", icon = "e656", type = 0, sort = 6),
            Category(name = "教育", icon = "e661", type = 0, sort = 7),
            Category(name = "工资", icon = "e620", type = 1, sort = 8),
            Category(name = "红包", icon = "e784", type = 1, sort = 9),
            Category(name = "其他", icon = "e692", type = 0, sort = 10)
        )
        // The list is fixed here, so both type 0 and type 1 entries appear in one grid, in
        // sort order 1 to 10.
        adapter.submitList(categories)
    }
}
