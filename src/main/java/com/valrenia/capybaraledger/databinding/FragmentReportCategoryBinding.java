/*
 * Binds the fragment_report_category layout, a ScrollView root holding two PieCharts from the
 * charting library, one for expense and one for income. Either inflate overload inflates the
 * layout and passes the root to bind, or bind is called on an existing tree. bind builds the
 * object only after finding both charts.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;
import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_report_category layout.
 * 此绑定类为 fragment_report_category 布局提供类型安全的视图引用。
 */
public final class FragmentReportCategoryBinding implements ViewBinding {
    /**
     * Private root, returned typed as ScrollView by getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final PieChart pieChartExpense;

    @NonNull
    public final PieChart pieChartIncome;

    /**
     * Private; bind is the only caller, and it checks both charts first.
     */
    private FragmentReportCategoryBinding(
            @NonNull ScrollView rootView,
            @NonNull PieChart pieChartExpense,
            @NonNull PieChart pieChartIncome) {
        this.rootView = rootView;
        this.pieChartExpense = pieChartExpense;
        this.pieChartIncome = pieChartIncome;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * 使用指定的 LayoutInflater 膨胀布局文件。
     * @param inflater LayoutInflater
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentReportCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attaching, so the caller adds getRoot() to a container
        // itself.
        return inflate(inflater, null, false);
    }

    /**
     * 使用指定的 LayoutInflater 膨胀布局文件并添加到父 ViewGroup（可选）。
     * @param inflater LayoutInflater
     * @param parent 要附加到的父 ViewGroup
     * @param attachToParent 是否将生成的视图添加到父视图
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentReportCategoryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind casts.
        // Attaching is done separately below.
        View root = inflater.inflate(R.layout.fragment_report_category, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将已膨胀的视图绑定到绑定对象。
     * @param rootView 已膨胀的视图
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentReportCategoryBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.pie_chart_expense;
        // The view under pie_chart_expense must be a PieChart, or the implicit cast throws
        // ClassCastException.
        PieChart pieChartExpense = ViewBindings.findChildViewById(rootView, id);
        if (pieChartExpense == null) {
            // The message reports the resource name held in id at the moment of failure. If both
            // charts are missing, only pie_chart_expense is named.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.pie_chart_income;
        PieChart pieChartIncome = ViewBindings.findChildViewById(rootView, id);
        if (pieChartIncome == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Throws ClassCastException if the root given to bind is not a ScrollView.
        return new FragmentReportCategoryBinding(
                (ScrollView) rootView,
                pieChartExpense,
                pieChartIncome
        );
    }
}
