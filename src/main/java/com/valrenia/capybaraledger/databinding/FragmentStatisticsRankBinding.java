/*
 * Binds the category ranking page layout, whose root is a FrameLayout, to typed references for ten
 * child views. These are a content container and an empty-state container, an MPAndroidChart
 * PieChart, an income/expense RadioGroup with its two RadioButtons, a RecyclerView for the ranking
 * rows, and two labels for the selected category and amount. The inflate overloads create the view
 * tree and hand it to bind. bind looks up the ten ids in a fixed order and builds the binding only
 * if every one is found; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;
import com.valrenia.capybaraledger.R;

public final class FragmentStatisticsRankBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, unlike the LinearLayout roots of the other statistics bindings; getRoot
   * returns this narrower type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final LinearLayout layoutSelectedInfo;

  @NonNull
  public final LinearLayout llEmptyView;

  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final RadioButton rbExpense;

  @NonNull
  public final RadioButton rbIncome;

  @NonNull
  public final RadioGroup rgType;

  @NonNull
  public final RecyclerView rvRank;

  @NonNull
  public final TextView tvSelectedAmount;

  @NonNull
  public final TextView tvSelectedCategory;

  /**
   * Private, so every instance comes out of bind with all ten views resolved.
   */
  private FragmentStatisticsRankBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentView, @NonNull LinearLayout layoutSelectedInfo,
      @NonNull LinearLayout llEmptyView, @NonNull PieChart pieChart, @NonNull RadioButton rbExpense,
      @NonNull RadioButton rbIncome, @NonNull RadioGroup rgType, @NonNull RecyclerView rvRank,
      @NonNull TextView tvSelectedAmount, @NonNull TextView tvSelectedCategory) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.layoutSelectedInfo = layoutSelectedInfo;
    this.llEmptyView = llEmptyView;
    this.pieChart = pieChart;
    this.rbExpense = rbExpense;
    this.rbIncome = rbIncome;
    this.rgType = rgType;
    this.rvRank = rvRank;
    this.tvSelectedAmount = tvSelectedAmount;
    this.tvSelectedCategory = tvSelectedCategory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsRankBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root's layout params come from the layout resource
    // alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout's own root; attaching is done separately
    // below so that bind always receives that root.
    View root = inflater.inflate(R.layout.fragment_statistics_rank, parent, false);
    // When attachToParent is true, parent must not be null; otherwise addView throws before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsRankBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    // Every lookup below assigns id first, so when a break leaves this block, id identifies
    // exactly the view that was not found.
    missingId: {
      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.layout_selected_info;
      LinearLayout layoutSelectedInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectedInfo == null) {
        break missingId;
      }

      id = R.id.ll_empty_view;
      LinearLayout llEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyView == null) {
        break missingId;
      }

      id = R.id.pie_chart;
      // The generic return is cast to PieChart on assignment, so a view with this id of another
      // type throws a ClassCastException instead of breaking out.
      PieChart pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.rb_expense;
      RadioButton rbExpense = ViewBindings.findChildViewById(rootView, id);
      if (rbExpense == null) {
        break missingId;
      }

      id = R.id.rb_income;
      RadioButton rbIncome = ViewBindings.findChildViewById(rootView, id);
      if (rbIncome == null) {
        break missingId;
      }

      id = R.id.rg_type;
      // The RadioGroup is looked up on its own, separate from its buttons, so the group and both
      // buttons each need their own id in the layout.
      RadioGroup rgType = ViewBindings.findChildViewById(rootView, id);
      if (rgType == null) {
        break missingId;
      }

      id = R.id.rv_rank;
      RecyclerView rvRank = ViewBindings.findChildViewById(rootView, id);
      if (rvRank == null) {
        break missingId;
      }

      id = R.id.tv_selected_amount;
      TextView tvSelectedAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedAmount == null) {
        break missingId;
      }

      id = R.id.tv_selected_category;
      TextView tvSelectedCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCategory == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed; a matching tree under another
      // root type fails here.
      return new FragmentStatisticsRankBinding((FrameLayout) rootView, contentView,
          layoutSelectedInfo, llEmptyView, pieChart, rbExpense, rbIncome, rgType, rvRank,
          tvSelectedAmount, tvSelectedCategory);
    }
    // getResourceName turns the numeric id into its package:type/entry form, for example
    // com.valrenia.capybaraledger:id/rv_rank when the RecyclerView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than a null field, so callers
    // can use every public field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
