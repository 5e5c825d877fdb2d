/*
 * Binds a compact bill row layout, rooted at a LinearLayout, to four views: an IconFontTextView
 * icon and category, note and amount labels. It has no date header or time views. The inflate
 * overloads create the row and pass it to bind, which resolves all four ids before building the
 * binding. bind throws a NullPointerException naming the first id not found.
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

public final class ItemBillHomeBinding implements ViewBinding {
  /**
   * The row root returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final IconFontTextView tvIcon;

  @NonNull
  public final TextView tvNote;

  private ItemBillHomeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAmount,
      @NonNull TextView tvCategory, @NonNull IconFontTextView tvIcon, @NonNull TextView tvNote) {
    this.rootView = rootView;
    this.tvAmount = tvAmount;
    this.tvCategory = tvCategory;
    this.tvIcon = tvIcon;
    this.tvNote = tvNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBillHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBillHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attachment keeps the returned view as the row root; attaching, when asked,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bill_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBillHomeBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order amount, category, icon, note, and the first miss ends the block
    // with id set to that view's id.
    missingId: {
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

      // The cast to LinearLayout runs only when all four views exist, and fails if the row root
      // has another type.
      return new ItemBillHomeBinding((LinearLayout) rootView, tvAmount, tvCategory, tvIcon, tvNote);
    }
    // Converts the failing id into its package:type/entry name, such as
    // com.valrenia.capybaraledger:id/tv_note.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
