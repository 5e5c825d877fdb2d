/*
 * Binds the statistics screen layout, whose root is a LinearLayout, to typed references for its
 * eight child views: two month-step buttons, rank and trend mode toggles, the ledger row and its
 * name label, the month label and a ViewPager2. Both inflate overloads end in bind, and a caller
 * holding an already inflated view can call bind directly. bind resolves every id before the
 * private constructor runs, so a returned binding never holds a null field. When a view is
 * missing, bind throws a NullPointerException that names the id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valrenia.capybaraledger.R;

public final class FragmentStatisticsBinding implements ViewBinding {
  /**
   * Backing field for getRoot; it is private, so callers reach the root only through the
   * ViewBinding interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnNextMonth;

  @NonNull
  public final ImageButton btnPrevMonth;

  /**
   * Typed as a TextView despite the btn prefix, so only TextView and View methods are available on
   * it without a cast.
   */
  @NonNull
  public final TextView btnRankMode;

  @NonNull
  public final TextView btnTrendMode;

  @NonNull
  public final LinearLayout layoutLedger;

  @NonNull
  public final TextView tvLedgerName;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a non-null view.
   */
  private FragmentStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnNextMonth, @NonNull ImageButton btnPrevMonth,
      @NonNull TextView btnRankMode, @NonNull TextView btnTrendMode,
      @NonNull LinearLayout layoutLedger, @NonNull TextView tvLedgerName,
      @NonNull TextView tvMonth, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnNextMonth = btnNextMonth;
    this.btnPrevMonth = btnPrevMonth;
    this.btnRankMode = btnRankMode;
    this.btnTrendMode = btnTrendMode;
    this.layoutLedger = layoutLedger;
    this.tvLedgerName = tvLedgerName;
    this.tvMonth = tvMonth;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, because inflating with attachment returns the parent
    // instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_statistics, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    // The end of this block is reached only through a break, which leaves id holding the first id
    // in the lookup order that was not found.
    missingId: {
      id = R.id.btn_next_month;
      ImageButton btnNextMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMonth == null) {
        break missingId;
      }

      id = R.id.btn_prev_month;
      ImageButton btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevMonth == null) {
        break missingId;
      }

      id = R.id.btn_rank_mode;
      TextView btnRankMode = ViewBindings.findChildViewById(rootView, id);
      if (btnRankMode == null) {
        break missingId;
      }

      id = R.id.btn_trend_mode;
      TextView btnTrendMode = ViewBindings.findChildViewById(rootView, id);
      if (btnTrendMode == null) {
        break missingId;
      }

      id = R.id.layout_ledger;
      LinearLayout layoutLedger = ViewBindings.findChildViewById(rootView, id);
      if (layoutLedger == null) {
        break missingId;
      }

      id = R.id.tv_ledger_name;
      TextView tvLedgerName = ViewBindings.findChildViewById(rootView, id);
      if (tvLedgerName == null) {
        break missingId;
      }

      id = R.id.tv_month;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; a root of another type that has all eight
      // ids fails here with a ClassCastException, after every lookup has succeeded.
      return new FragmentStatisticsBinding((LinearLayout) rootView, btnNextMonth, btnPrevMonth,
          btnRankMode, btnTrendMode, layoutLedger, tvLedgerName, tvMonth, viewPager);
    }
    // Turns the numeric id into a readable name in package:type/entry form, e.g.
    // com.valrenia.capybaraledger:id/view_pager.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run top to bottom, so if both tv_ledger_name and view_pager are absent, only
    // tv_ledger_name is named in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
