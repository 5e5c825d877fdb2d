/*
 * Binds another bill row layout, rooted at a LinearLayout, to seven views: a category ImageView, a
 * date header with its date and daily balance labels, and category, note and amount labels. Unlike
 * the IconFontTextView rows, it shows the category as an ImageView and has no time label. The
 * inflate overloads pass the new tree to bind. bind resolves each id in order and throws a
 * NullPointerException naming the first missing one.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrenia.capybaraledger.R;

public final class ItemBillListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCategory;

  /**
   * Here the date header is a RelativeLayout, while ItemBillBinding types the same
   * layout_date_header id as a LinearLayout, so the two rows' layouts must each use the matching
   * container class.
   */
  @NonNull
  public final RelativeLayout layoutDateHeader;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvDailyBalance;

  @NonNull
  public final TextView tvDateHeader;

  @NonNull
  public final TextView tvNote;

  private ItemBillListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCategory,
      @NonNull RelativeLayout layoutDateHeader, @NonNull TextView tvAmount,
      @NonNull TextView tvCategory, @NonNull TextView tvDailyBalance, @NonNull TextView tvDateHeader,
      @NonNull TextView tvNote) {
    this.rootView = rootView;
    this.ivCategory = ivCategory;
    this.layoutDateHeader = layoutDateHeader;
    this.tvAmount = tvAmount;
    this.tvCategory = tvCategory;
    this.tvDailyBalance = tvDailyBalance;
    this.tvDateHeader = tvDateHeader;
    this.tvNote = tvNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBillListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBillListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attachment so the returned view is the row root, which the cast in
    // bind expects.
    View root = inflater.inflate(R.layout.item_bill_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBillListBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    // Reaching the statements after this block is possible only by break, with id naming the first
    // view not found.
    missingId: {
      id = R.id.iv_category;
      ImageView ivCategory = ViewBindings.findChildViewById(rootView, id);
      if (ivCategory == null) {
        break missingId;
      }

      id = R.id.layout_date_header;
      RelativeLayout layoutDateHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateHeader == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_daily_balance;
      TextView tvDailyBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvDailyBalance == null) {
        break missingId;
      }

      id = R.id.tv_date_header;
      TextView tvDateHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDateHeader == null) {
        break missingId;
      }

      id = R.id.tv_note;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      // All seven lookups have succeeded here; the cast still requires a LinearLayout root.
      return new ItemBillListBinding((LinearLayout) rootView, ivCategory, layoutDateHeader,
          tvAmount, tvCategory, tvDailyBalance, tvDateHeader, tvNote);
    }
    // For example, if iv_category is absent, this yields a name ending in :id/iv_category, since
    // it is the first lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
