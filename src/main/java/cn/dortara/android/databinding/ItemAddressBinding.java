/*
 * Binds one item_address row, giving an adapter direct references to its text, logo, arrow and
 * options views inside a ConstraintLayout root. The inflate overloads create the row and call
 * bind. bind finds seven ids in order, then either returns a binding holding all of them or throws
 * for the first one absent. bind is the only caller of the private constructor, so every field is
 * non-null.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressView;

  @NonNull
  public final TextView amountView;

  @NonNull
  public final AppCompatImageView arrowView;

  @NonNull
  public final ImageView coinLogoView;

  @NonNull
  public final TextView currencyView;

  @NonNull
  public final AppCompatImageView optionsView;

  @NonNull
  public final TextView protcalAddress;

  /**
   * The argument order in bind must line up with these parameters: four TextViews and two
   * AppCompatImageViews share types, so swapping two would compile and put the wrong view in a
   * field.
   */
  private ItemAddressBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addressView,
      @NonNull TextView amountView, @NonNull AppCompatImageView arrowView,
      @NonNull ImageView coinLogoView, @NonNull TextView currencyView,
      @NonNull AppCompatImageView optionsView, @NonNull TextView protcalAddress) {
    this.rootView = rootView;
    this.addressView = addressView;
    this.amountView = amountView;
    this.arrowView = arrowView;
    this.coinLogoView = coinLogoView;
    this.currencyView = currencyView;
    this.optionsView = optionsView;
    this.protcalAddress = protcalAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and false for attaching, so it returns the
    // row root itself, which bind must search and cast.
    View root = inflater.inflate(R.layout.item_address, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddressBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // A layout missing both arrowView and optionsView reports arrowView, the earlier of the two
    // lookups.
    missingId: {
      id = R.id.addressView;
      TextView addressView = ViewBindings.findChildViewById(rootView, id);
      if (addressView == null) {
        break missingId;
      }

      id = R.id.amountView;
      TextView amountView = ViewBindings.findChildViewById(rootView, id);
      if (amountView == null) {
        break missingId;
      }

      id = R.id.arrowView;
      AppCompatImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.coinLogoView;
      ImageView coinLogoView = ViewBindings.findChildViewById(rootView, id);
      if (coinLogoView == null) {
        break missingId;
      }

      id = R.id.currencyView;
      TextView currencyView = ViewBindings.findChildViewById(rootView, id);
      if (currencyView == null) {
        break missingId;
      }

      id = R.id.optionsView;
      AppCompatImageView optionsView = ViewBindings.findChildViewById(rootView, id);
      if (optionsView == null) {
        break missingId;
      }

      id = R.id.protcalAddress;
      TextView protcalAddress = ViewBindings.findChildViewById(rootView, id);
      if (protcalAddress == null) {
        break missingId;
      }

      // A ClassCastException here means the row root is not a ConstraintLayout; this line is only
      // reached once all seven lookups have succeeded.
      return new ItemAddressBinding((ConstraintLayout) rootView, addressView, amountView, arrowView,
          coinLogoView, currencyView, optionsView, protcalAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
