/*
 * Binds the fragment_report_overview layout, a ScrollView root with four TextViews for balance,
 * date range, expense and income. Both inflate overloads end in bind, which can also be called
 * directly on a tree that is already inflated. bind resolves all four IDs and throws on the first
 * missing one, so a constructed binding has no null views. Fields are final, so a re-inflated
 * layout needs a new binding.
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

import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_report_overview layout.
 * 此绑定类为 fragment_report_overview 布局提供类型安全的视图引用。
 */
public final class FragmentReportOverviewBinding implements ViewBinding {
    /**
     * Private root; getRoot hands it out typed as ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView tvBalance;

    @NonNull
    public final TextView tvDateRange;

    @NonNull
    public final TextView tvExpense;

    @NonNull
    public final TextView tvIncome;

    /**
     * Private constructor reached only from bind, after every lookup has succeeded.
     */
    private FragmentReportOverviewBinding(
            @NonNull ScrollView rootView,
            @NonNull TextView tvBalance,
            @NonNull TextView tvDateRange,
            @NonNull TextView tvExpense,
            @NonNull TextView tvIncome) {
        this.rootView = rootView;
        this.tvBalance = tvBalance;
        this.tvDateRange = tvDateRange;
        this.tvExpense = tvExpense;
        this.tvIncome = tvIncome;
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
    public static FragmentReportOverviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflate(inflater, null, false): the root is returned detached, with no
        // layout params from a parent.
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
    public static FragmentReportOverviewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root layout params that fit parent
        // while inflate still returns the layout root, which bind needs for its lookups and cast.
        View root = inflater.inflate(R.layout.fragment_report_overview, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this line throws
            // NullPointerException.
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
    public static FragmentReportOverviewBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.tv_balance;
        // A view with this ID that is not a TextView makes the implicit generic cast throw
        // ClassCastException.
        TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
        if (tvBalance == null) {
            // id always holds the ID just tried, so the message names the missing view. For
            // example, with tv_date_range and tv_income both absent, only tv_date_range is
            // reported, since it is checked first.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_date_range;
        TextView tvDateRange = ViewBindings.findChildViewById(rootView, id);
        if (tvDateRange == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_expense;
        TextView tvExpense = ViewBindings.findChildViewById(rootView, id);
        if (tvExpense == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_income;
        TextView tvIncome = ViewBindings.findChildViewById(rootView, id);
        if (tvIncome == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root must be a ScrollView, or this cast throws ClassCastException once all four text
        // views have been found.
        return new FragmentReportOverviewBinding(
                (ScrollView) rootView,
                tvBalance,
                tvDateRange,
                tvExpense,
                tvIncome
        );
    }
}
