/*
 * Gives typed access to the views of the fragment_details_list layout: a LinearLayout root with
 * previous and next month buttons, a bill RecyclerView, and TextViews for month, income and
 * expense. Both inflate overloads funnel into bind, which finds all six children and builds the
 * object only when every one is present. An existing view tree can also be passed straight to
 * bind. The fields are final, so each inflation needs its own binding instance.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_details_list layout.
 * 此绑定类为 fragment_details_list 布局提供类型安全的视图引用。
 */
public final class FragmentDetailsListBinding implements ViewBinding {
    /**
     * Private root, exposed through getRoot as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnNextMonth;

    @NonNull
    public final ImageButton btnPrevMonth;

    @NonNull
    public final RecyclerView rvBills;

    @NonNull
    public final TextView tvExpense;

    @NonNull
    public final TextView tvIncome;

    @NonNull
    public final TextView tvMonth;

    /**
     * Only bind calls this, after checking each view for null.
     */
    private FragmentDetailsListBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton btnNextMonth,
            @NonNull ImageButton btnPrevMonth,
            @NonNull RecyclerView rvBills,
            @NonNull TextView tvExpense,
            @NonNull TextView tvIncome,
            @NonNull TextView tvMonth) {
        this.rootView = rootView;
        this.btnNextMonth = btnNextMonth;
        this.btnPrevMonth = btnPrevMonth;
        this.rvBills = rvBills;
        this.tvExpense = tvExpense;
        this.tvIncome = tvIncome;
        this.tvMonth = tvMonth;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 使用指定的 LayoutInflater 膨胀布局文件。
     * @param inflater LayoutInflater
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentDetailsListBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attaching, so the caller must place getRoot() in a container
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
    public static FragmentDetailsListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout root rather than parent.
        // parent is still passed so the root gets layout params that match that container.
        View root = inflater.inflate(R.layout.fragment_details_list, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent true throws NullPointerException here.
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
    public static FragmentDetailsListBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.btn_next_month;
        // If the view under this ID has another type, the implicit cast throws ClassCastException
        // rather than returning null.
        ImageButton btnNextMonth = ViewBindings.findChildViewById(rootView, id);
        if (btnNextMonth == null) {
            // id is reassigned before each lookup, so the resource name in the message is always
            // that of the view just missing. Only the first missing view in this order is
            // reported.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btn_prev_month;
        ImageButton btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
        if (btnPrevMonth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rv_bills;
        RecyclerView rvBills = ViewBindings.findChildViewById(rootView, id);
        if (rvBills == null) {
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

        id = R.id.tv_month;
        TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
        if (tvMonth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast fails with ClassCastException if bind was given a root other than a
        // LinearLayout.
        return new FragmentDetailsListBinding(
                (LinearLayout) rootView,
                btnNextMonth,
                btnPrevMonth,
                rvBills,
                tvExpense,
                tvIncome,
                tvMonth
        );
    }
}
