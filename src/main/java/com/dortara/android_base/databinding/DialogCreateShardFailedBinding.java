/*
 * Inflates the dialog_create_shard_failed layout and binds its root ConstraintLayout plus two
 * buttons, a warning image and a text view. bind searches cancel_btn, retry_btn, warningImage and
 * warningTips in that order. It calls the private constructor only when all four exist, so every
 * public field is non-null. A missing id ends the search and is reported by resource name in a
 * NullPointerException.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogCreateShardFailedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton cancelBtn;

  /**
   * Bound from the snake_case id retry_btn, as cancelBtn is from cancel_btn.
   */
  @NonNull
  public final AppCompatButton retryBtn;

  @NonNull
  public final AppCompatImageView warningImage;

  @NonNull
  public final AppCompatTextView warningTips;

  private DialogCreateShardFailedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton cancelBtn, @NonNull AppCompatButton retryBtn,
      @NonNull AppCompatImageView warningImage, @NonNull AppCompatTextView warningTips) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.retryBtn = retryBtn;
    this.warningImage = warningImage;
    this.warningTips = warningTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateShardFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateShardFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attaching is done by addView below, so a true
    // attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.dialog_create_shard_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateShardFailedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      AppCompatButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      AppCompatButton retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.warningImage;
      AppCompatImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warningTips;
      AppCompatTextView warningTips = ViewBindings.findChildViewById(rootView, id);
      if (warningTips == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed; the cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new DialogCreateShardFailedBinding((ConstraintLayout) rootView, cancelBtn, retryBtn,
          warningImage, warningTips);
    }
    // Example: with cancel_btn missing, id is still R.id.cancel_btn and no other view is searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
