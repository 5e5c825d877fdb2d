/*
 * Binds one bill row layout, rooted at a LinearLayout, to eight typed views: a date header
 * container with its date and daily balance labels, plus an icon, category, note, time and amount
 * for the entry. The inflate overloads build the row and pass it to bind. bind resolves each id in
 * a fixed order and throws a NullPointerException naming the first one missing, so a returned
 * binding has every field set. Because the header views are bound on every row, each row carries
 * its own header views.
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

import com.valrenia.capybaraledger.R;
import com.valrenia.capybaraledger.ui.views.IconFontTextView;

public final class ItemBillBinding implements ViewBinding {
  /**
   * The row's root, exposed through getRoot for use as the item view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutDateHeader;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvDailyBalance;

  @NonNull
  public final TextView tvDateHeader;

  /**
   * Typed as the app's IconFontTextView, so the view under tv_icon must be that class, or the
   * assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final IconFontTextView tvIcon;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvTime;

  /**
   * Reachable only from bind, which passes non-null views for every argument.
   */
  private ItemBillBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutDateHeader,
      @NonNull TextView tvAmount, @NonNull TextView tvCategory, @NonNull TextView tvDailyBalance,
      @NonNull TextView tvDateHeader, @NonNull IconFontTextView tvIcon, @NonNull TextView tvNote,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.layoutDateHeader = layoutDateHeader;
    this.tvAmount = tvAmount;
    this.tvCategory = tvCategory;
    this.tvDailyBalance = tvDailyBalance;
    this.tvDateHeader = tvDateHeader;
    this.tvIcon = tvIcon;
    this.tvNote = tvNote;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment is left to the following lines so
    // the returned view is the row root.
    View root = inflater.inflate(R.layout.item_bill, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBillBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so a break carries the id of the view that failed.
    missingId: {
      id = R.id.layout_date_header;
      LinearLayout layoutDateHeader = ViewBindings.findChildViewById(rootView, id);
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

      // The lookup's generic result is cast to IconFontTextView here; a plain TextView with this
      // id is rejected with a ClassCastException.
      id = R.id.tv_icon;
      IconFontTextView tvIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvIcon == null) {
        break missingId;
      }

      id = R.id.tv_note;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast; the constructor stores all eight views
      // unchanged.
      return new ItemBillBinding((LinearLayout) rootView, layoutDateHeader, tvAmount, tvCategory,
          tvDailyBalance, tvDateHeader, tvIcon, tvNote, tvTime);
    }
    // For example, when tv_time is the only absent id, the resulting name ends in :id/tv_time and
    // becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
