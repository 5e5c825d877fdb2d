/*
 * Holds typed references to the views of the fragment_home layout: a LinearLayout root containing
 * a ledger LinearLayout, a bill RecyclerView and five TextViews for balance, date, empty state,
 * ledger name and quote. Callers either inflate through one of the two inflate overloads or hand
 * an already inflated tree to bind. bind finds all seven children by ID and throws on the first
 * one missing, so a constructed binding never holds a null view. The references are final and set
 * once, so re-inflating the layout requires a new binding.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_home layout.
 * 此绑定类为 fragment_home 布局提供类型安全的视图引用。
 */
public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Kept private; getRoot returns it typed as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The ledger area is a LinearLayout in its own right, separate from the root.
     */
    @NonNull
    public final LinearLayout layoutLedger;

    @NonNull
    public final RecyclerView rvBills;

    @NonNull
    public final TextView tvBalance;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvEmpty;

    @NonNull
    public final TextView tvLedgerName;

    @NonNull
    public final TextView tvQuote;

    /**
     * Private, so instances come only from bind, after each argument has passed its null check.
     */
    private FragmentHomeBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout layoutLedger,
            @NonNull RecyclerView rvBills,
            @NonNull TextView tvBalance,
            @NonNull TextView tvDate,
            @NonNull TextView tvEmpty,
            @NonNull TextView tvLedgerName,
            @NonNull TextView tvQuote) {
        this.rootView = rootView;
        this.layoutLedger = layoutLedger;
        this.rvBills = rvBills;
        this.tvBalance = tvBalance;
        this.tvDate = tvDate;
        this.tvEmpty = tvEmpty;
        this.tvLedgerName = tvLedgerName;
        this.tvQuote = tvQuote;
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
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root is returned detached and without layout params from any
        // container.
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
    public static FragmentHomeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root matching layout params but leaves
        // attaching to the step below. bind then always receives the layout root, not parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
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
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.layout_ledger;
        // findChildViewById is generic. A view with this ID that is not a LinearLayout throws
        // ClassCastException at this assignment.
        LinearLayout layoutLedger = ViewBindings.findChildViewById(rootView, id);
        if (layoutLedger == null) {
            // Because id is reused, the message carries the resource name of the failing lookup.
            // For example, a layout lacking both tv_date and tv_quote reports tv_date, since the
            // checks run in this order.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rv_bills;
        RecyclerView rvBills = ViewBindings.findChildViewById(rootView, id);
        if (rvBills == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_balance;
        TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
        if (tvBalance == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_date;
        TextView tvDate = ViewBindings.findChildViewById(rootView, id);
        if (tvDate == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_empty;
        // tv_empty must be present in the layout even though it is a separate TextView next to
        // rvBills; bind fails without it.
        TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
        if (tvEmpty == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_ledger_name;
        TextView tvLedgerName = ViewBindings.findChildViewById(rootView, id);
        if (tvLedgerName == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_quote;
        TextView tvQuote = ViewBindings.findChildViewById(rootView, id);
        if (tvQuote == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast to LinearLayout, so binding a tree whose root is another type throws
        // ClassCastException after all seven lookups.
        return new FragmentHomeBinding(
                (LinearLayout) rootView,
                layoutLedger,
                rvBills,
                tvBalance,
                tvDate,
                tvEmpty,
                tvLedgerName,
                tvQuote
        );
    }
}
