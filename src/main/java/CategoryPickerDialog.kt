import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Category
import com.valrenia.capybaraledger.ui.category.CategoryAdapter

/**
 * Reports only the tapped category's name, not the Category object.
 */
class CategoryPickerDialog(
    context: Context,
    private val onCategorySelected: (String) -> Unit
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_category_picker)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Four columns, so the ten fixed entries fill three rows (4 + 4 + 2).
        recyclerView.layoutManager = GridLayoutManager(context, 4)

        val adapter = CategoryAdapter(
            onCategoryClick = { category ->
                onCategorySelected(category.name)
                dismiss()
            },
            { }
        )
        recyclerView.adapter = adapter

        // 获取分类数据并提交给adapter
        val categories = listOf(
            Category(name = "餐饮", iconUnicode = "e8a4", type = 0, orderIndex = 1),
            Category(name = "购物", iconUnicode = "e63f", type = 0, orderIndex = 2),
            Category(name = "交通", iconUnicode = "e63d", type = 0, orderIndex = 3),
            Category(name = "住房", iconUnicode = "e63b", type = 0, orderIndex = 4),
            Category(name = "娱乐", iconUnicode = "e6b3", type = 0, orderIndex = 5),
            Category(name = "医疗", iconUnicode = "e656", type = 0, orderIndex = 6),
            Category(name = "教育", iconUnicode = "e661", type = 0, orderIndex = 7),
            Category(name = "工资", iconUnicode = "e620", type = 1, orderIndex = 8),
            Category(name = "红包", iconUnicode = "e784", type = 1, orderIndex = 9),
            Category(name = "其他", iconUnicode = "e692", type = 0, orderIndex = 10)
        )
        // The list is fixed here, so both type 0 and type 1 entries appear in one grid, in
        // orderIndex order 1 to 10.
        adapter.submitList(categories)
    }
}
