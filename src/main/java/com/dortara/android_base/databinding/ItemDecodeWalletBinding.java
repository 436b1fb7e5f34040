/*
 * Binds layout item_decode_wallet: a ConstraintLayout root with an ImageView and an
 * AppCompatTextView, resolved by bind and exposed as public final fields. inflate and bind share
 * one path. bind either returns a binding with both views set or throws naming the first one it
 * could not find.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ItemDecodeWalletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView resultTag;

  @NonNull
  public final AppCompatTextView resultText;

  private ItemDecodeWalletBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView resultTag,
      @NonNull AppCompatTextView resultText) {
    this.rootView = rootView;
    this.resultTag = resultTag;
    this.resultText = resultText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDecodeWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDecodeWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the root layout params suited to that
    // parent while leaving it unattached.
    View root = inflater.inflate(R.layout.item_decode_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDecodeWalletBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // With only two lookups, the exception names resultTag whenever it is absent, and names
    // resultText only when resultTag was found.
    missingId: {
      id = R.id.resultTag;
      ImageView resultTag = ViewBindings.findChildViewById(rootView, id);
      if (resultTag == null) {
        break missingId;
      }

      id = R.id.resultText;
      AppCompatTextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      return new ItemDecodeWalletBinding((ConstraintLayout) rootView, resultTag, resultText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
