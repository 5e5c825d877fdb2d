/*
 * Binds the trend page layout, rooted at a LinearLayout, to typed references for income, expense
 * and balance toggles, an MPAndroidChart LineChart and a month amount label. Both inflate
 * overloads create the tree and pass it to bind. bind resolves the five ids in order and
 * constructs the binding only when all are present. The first id not found is reported in a
 * NullPointerException.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.valrenia.capybaraledger.R;

public final class FragmentStatisticsTrendBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; it is not looked up by id, it is the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three toggle fields are TextViews rather than Buttons, so click handling uses the View
   * listener API.
   */
  @NonNull
  public final TextView btnBalance;

  @NonNull
  public final TextView btnExpense;

  @NonNull
  public final TextView btnIncome;

  /**
   * The generic lookup result is cast to LineChart on assignment, so a view with this id of
   * another type throws a ClassCastException.
   */
  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final TextView tvMonthAmount;

  private FragmentStatisticsTrendBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBalance, @NonNull TextView btnExpense, @NonNull TextView btnIncome,
      @NonNull LineChart lineChart, @NonNull TextView tvMonthAmount) {
    this.rootView = rootView;
    this.btnBalance = btnBalance;
    this.btnExpense = btnExpense;
    this.btnIncome = btnIncome;
    this.lineChart = lineChart;
    this.tvMonthAmount = tvMonthAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsTrendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsTrendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root rather than the
    // parent; the optional attach happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_statistics_trend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsTrendBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    // The block ends only through break, leaving id set to the first of the five ids that was not
    // found.
    missingId: {
      id = R.id.btn_balance;
      TextView btnBalance = ViewBindings.findChildViewById(rootView, id);
      if (btnBalance == null) {
        break missingId;
      }

      id = R.id.btn_expense;
      TextView btnExpense = ViewBindings.findChildViewById(rootView, id);
      if (btnExpense == null) {
        break missingId;
      }

      id = R.id.btn_income;
      TextView btnIncome = ViewBindings.findChildViewById(rootView, id);
      if (btnIncome == null) {
        break missingId;
      }

      id = R.id.line_chart;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.tv_month_amount;
      TextView tvMonthAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthAmount == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and runs only after all five views are found.
      return new FragmentStatisticsTrendBinding((LinearLayout) rootView, btnBalance, btnExpense,
          btnIncome, lineChart, tvMonthAmount);
    }
    // For example, a layout without tv_month_amount yields
    // com.valrenia.capybaraledger:id/tv_month_amount here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
