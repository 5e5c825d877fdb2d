/*
 * Binds the fragment_report_trend layout, a ScrollView root holding a LineChart from the charting
 * library and a TextView for the trend analysis. Both inflate overloads inflate the layout and
 * pass the root to bind, which can also be called on an existing tree. bind builds the object only
 * when both views are found.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_report_trend layout.
 * 此绑定类为 fragment_report_trend 布局提供类型安全的视图引用。
 */
public final class FragmentReportTrendBinding implements ViewBinding {
    /**
     * Private root, returned typed as ScrollView by getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LineChart lineChart;

    @NonNull
    public final TextView tvTrendAnalysis;

    /**
     * Private; bind calls it only after checking both views.
     */
    private FragmentReportTrendBinding(
            @NonNull ScrollView rootView,
            @NonNull LineChart lineChart,
            @NonNull TextView tvTrendAnalysis) {
        this.rootView = rootView;
        this.lineChart = lineChart;
        this.tvTrendAnalysis = tvTrendAnalysis;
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
    public static FragmentReportTrendBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument overload with a null parent and attachToParent false.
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
    public static FragmentReportTrendBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root, not parent, which keeps the
        // cast in bind valid.
        View root = inflater.inflate(R.layout.fragment_report_trend, parent, false);
        if (attachToParent) {
            // A null parent here throws NullPointerException when attachToParent is true.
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
    public static FragmentReportTrendBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.line_chart;
        // If the view under line_chart is not a LineChart, the implicit generic cast throws
        // ClassCastException.
        LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
        if (lineChart == null) {
            // The chart is checked first, so when both views are missing only line_chart appears
            // in this message.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_trend_analysis;
        TextView tvTrendAnalysis = ViewBindings.findChildViewById(rootView, id);
        if (tvTrendAnalysis == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Binding a tree whose root is not a ScrollView throws ClassCastException at this cast.
        return new FragmentReportTrendBinding(
                (ScrollView) rootView,
                lineChart,
                tvTrendAnalysis
        );
    }
}
