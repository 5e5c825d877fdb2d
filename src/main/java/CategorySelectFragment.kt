/*
 * Shows one of two category sets, type 0 or type 1, in a four-column grid, with two toggle buttons
 * to switch between them. onViewCreated finds the views, marks the button that matches
 * currentType, and loads that type's list from Categories.getCategoriesByType. Each switch of type
 * builds a new adapter rather than updating the old one. Taps are passed to the listener given
 * through setOnCategorySelectedListener, and nothing happens while that listener is null.
 */
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.adapter.CategoryAdapter
import com.valrenia.capybaraledger.data.model.Categories
import com.valrenia.capybaraledger.data.model.Category

class CategorySelectFragment : Fragment() {
    private lateinit var rvCategories: RecyclerView
    private lateinit var btnExpense: TextView
    private lateinit var btnIncome: TextView
    private lateinit var adapter: CategoryAdapter
    /**
     * Holds 0 or 1 and must match the selected button; setupTypeButtons selects the button that
     * matches it, also when the view is recreated.
     */
    private var currentType = 0
    private var onCategorySelectedListener: ((Category) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnExpense = view.findViewById(R.id.btn_expense)
        btnIncome = view.findViewById(R.id.btn_income)
        rvCategories = view.findViewById(R.id.rv_categories)

        setupTypeButtons()
        setupRecyclerView()
        updateCategories()
    }

    private fun setupTypeButtons() {
        updateTypeSelection(if (currentType == 0) btnExpense else btnIncome)
        btnExpense.setOnClickListener {
            // A tap on the button that is already selected does nothing, so the list is not
            // rebuilt for the same type.
            if (!it.isSelected) {
                updateTypeSelection(it)
                currentType = 0
                updateCategories()
            }
        }
        btnIncome.setOnClickListener {
            if (!it.isSelected) {
                updateTypeSelection(it)
                currentType = 1
                updateCategories()
            }
        }
    }

    private fun updateTypeSelection(selectedView: View) {
        btnExpense.isSelected = selectedView == btnExpense
        btnIncome.isSelected = selectedView == btnIncome
    }

    private fun setupRecyclerView() {
        // This empty adapter only gives the grid an adapter before data is loaded, because
        // updateCategories replaces it straight after in onViewCreated.
        adapter = CategoryAdapter(
            emptyList(),
            onCategorySelected = { category ->
                onCategorySelectedListener?.invoke(category)
            }
        )
        rvCategories.layoutManager = GridLayoutManager(rvCategories.context, 4)
        rvCategories.adapter = adapter
    }

    private fun updateCategories() {
        val categories = Categories.getCategoriesByType(currentType)
        // The lambda reads onCategorySelectedListener on each tap, so a listener set after this
        // adapter is built still receives taps. Because the adapter is replaced,
        // setSelectedCategory acts only on whichever adapter is current when it is called.
        adapter = CategoryAdapter(
            categories,
            onCategorySelected = { category ->
                onCategorySelectedListener?.invoke(category)
            }
        )
        rvCategories.adapter = adapter
    }

    fun setOnCategorySelectedListener(listener: (Category) -> Unit) {
        onCategorySelectedListener = listener
    }

    /**
     * This must run after onViewCreated, since adapter is lateinit and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun setSelectedCategory(categoryId: Int) {
        adapter.setSelectedCategory(categoryId)
    }

    companion object {
        fun newInstance() = CategorySelectFragment()
    }
}
