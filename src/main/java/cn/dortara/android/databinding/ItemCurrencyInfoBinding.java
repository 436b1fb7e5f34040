/*
 * Inflates or wraps the item_currency_info layout and exposes its ConstraintLayout root plus three
 * children, one of them held only as a plain View. inflate delegates to bind, which resolves each
 * child by id in order. It builds the binding only when all three exist; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemCurrencyInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView balanceView;

  @NonNull
  public final AppCompatTextView currencyView;

  /**
   * headView is typed as View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View headView;

  private ItemCurrencyInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView balanceView, @NonNull AppCompatTextView currencyView,
      @NonNull View headView) {
    this.rootView = rootView;
    this.balanceView = balanceView;
    this.currencyView = currencyView;
    this.headView = headView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCurrencyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCurrencyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the item root rather than the
    // parent, while the parent still supplies layout params.
    View root = inflater.inflate(R.layout.item_currency_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCurrencyInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Leaving this block by break skips construction and falls through to the throw, with id still
    // set to the lookup that failed.
    missingId: {
      id = R.id.balanceView;
      AppCompatTextView balanceView = ViewBindings.findChildViewById(rootView, id);
      if (balanceView == null) {
        break missingId;
      }

      id = R.id.currencyView;
      AppCompatTextView currencyView = ViewBindings.findChildViewById(rootView, id);
      if (currencyView == null) {
        break missingId;
      }

      id = R.id.headView;
      View headView = ViewBindings.findChildViewById(rootView, id);
      if (headView == null) {
        break missingId;
      }

      return new ItemCurrencyInfoBinding((ConstraintLayout) rootView, balanceView, currencyView,
          headView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
