/*
 * Wraps an inflated fragment_details_calendar view tree in an object that holds typed references
 * to its LinearLayout root and eight child views: two month buttons, the calendar grid and daily
 * bill lists, a top section and three month text fields. Both inflate overloads end in bind, and
 * bind can also be called directly on a tree that is already inflated. bind resolves every ID
 * before it calls the constructor, so a returned instance never holds a null view. All references
 * are final, so each new inflation needs a new binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_details_calendar layout.
 * 此绑定类为 fragment_details_calendar 布局提供类型安全的视图引用。
 */
public final class FragmentDetailsCalendarBinding implements ViewBinding {
    /**
     * Root of the inflated tree. It is private and handed out through getRoot, which returns it
     * typed as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnNextMonth;

    @NonNull
    public final ImageButton btnPrevMonth;

    @NonNull
    public final RecyclerView rvCalendarGrid;

    @NonNull
    public final RecyclerView rvDailyBills;

    @NonNull
    public final ConstraintLayout topSection;

    @NonNull
    public final TextView tvMonth;

    @NonNull
    public final TextView tvMonthExpense;

    @NonNull
    public final TextView tvMonthIncome;

    /**
     * Private, so only bind creates instances, and every argument here has already passed its null
     * check.
     */
    private FragmentDetailsCalendarBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton btnNextMonth,
            @NonNull ImageButton btnPrevMonth,
            @NonNull RecyclerView rvCalendarGrid,
            @NonNull RecyclerView rvDailyBills,
            @NonNull ConstraintLayout topSection,
            @NonNull TextView tvMonth,
            @NonNull TextView tvMonthExpense,
            @NonNull TextView tvMonthIncome) {
        this.rootView = rootView;
        this.btnNextMonth = btnNextMonth;
        this.btnPrevMonth = btnPrevMonth;
        this.rvCalendarGrid = rvCalendarGrid;
        this.rvDailyBills = rvDailyBills;
        this.topSection = topSection;
        this.tvMonth = tvMonth;
        this.tvMonthExpense = tvMonthExpense;
        this.tvMonthIncome = tvMonthIncome;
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
    public static FragmentDetailsCalendarBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false. The returned root is therefore
        // detached, and its layout_ attributes are not turned into layout params.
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
    public static FragmentDetailsCalendarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, even when the caller asks to attach. Passing parent still
        // lets the inflater build layout params for the root, and inflate then returns the
        // layout's own root rather than parent, so bind gets the right view to search and cast.
        View root = inflater.inflate(R.layout.fragment_details_calendar, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true. parent must then be non-null, or this
            // throws NullPointerException after the view has already been inflated.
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
    public static FragmentDetailsCalendarBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.btn_next_month;
        // findChildViewById is generic. If a view with this ID exists but is not an ImageButton,
        // the implicit cast throws ClassCastException instead of yielding null.
        ImageButton btnNextMonth = ViewBindings.findChildViewById(rootView, id);
        if (btnNextMonth == null) {
            // The shared id variable always holds the ID just tried, so the message names the view
            // that failed. The lookups run in a fixed order, so a layout missing both buttons
            // reports btn_next_month only.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btn_prev_month;
        ImageButton btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
        if (btnPrevMonth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rv_calendar_grid;
        RecyclerView rvCalendarGrid = ViewBindings.findChildViewById(rootView, id);
        if (rvCalendarGrid == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rv_daily_bills;
        RecyclerView rvDailyBills = ViewBindings.findChildViewById(rootView, id);
        if (rvDailyBills == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.top_section;
        // The view under top_section must be a ConstraintLayout or a subclass of it for the
        // assignment to succeed.
        ConstraintLayout topSection = ViewBindings.findChildViewById(rootView, id);
        if (topSection == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_month;
        TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
        if (tvMonth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_month_expense;
        TextView tvMonthExpense = ViewBindings.findChildViewById(rootView, id);
        if (tvMonthExpense == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_month_income;
        TextView tvMonthIncome = ViewBindings.findChildViewById(rootView, id);
        if (tvMonthIncome == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root passed to bind must be a LinearLayout, or this cast throws ClassCastException,
        // and only after all eight child lookups have succeeded.
        return new FragmentDetailsCalendarBinding(
                (LinearLayout) rootView,
                btnNextMonth,
                btnPrevMonth,
                rvCalendarGrid,
                rvDailyBills,
                topSection,
                tvMonth,
                tvMonthExpense,
                tvMonthIncome
        );
    }
}
