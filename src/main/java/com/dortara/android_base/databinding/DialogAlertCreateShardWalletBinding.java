/*
 * Inflates the dialog_alert_create_shard_wallet layout and binds its root ConstraintLayout plus
 * five child views: two image views, a button and two text views. bind looks them up in the order
 * closeView, confirm_button, titleView, view_tv_explain, warningImage, and creates the instance
 * only when every one is found. The first missing id is reported by name in a
 * NullPointerException. Both inflate overloads end in bind, so the same check applies whichever
 * entry point is used.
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

public final class DialogAlertCreateShardWalletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView viewTvExplain;

  @NonNull
  public final AppCompatImageView warningImage;

  private DialogAlertCreateShardWalletBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppCompatButton confirmButton,
      @NonNull AppCompatTextView titleView, @NonNull AppCompatTextView viewTvExplain,
      @NonNull AppCompatImageView warningImage) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.confirmButton = confirmButton;
    this.titleView = titleView;
    this.viewTvExplain = viewTvExplain;
    this.warningImage = warningImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertCreateShardWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertCreateShardWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so root is the dialog's own view.
    // Attaching happens only if requested, and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_alert_create_shard_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertCreateShardWalletBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message.
    int id;
    missingId: {
      id = R.id.closeView;
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      // This layout id uses snake_case (confirm_button) though the field is camelCase; the same
      // holds for view_tv_explain below.
      id = R.id.confirm_button;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.view_tv_explain;
      AppCompatTextView viewTvExplain = ViewBindings.findChildViewById(rootView, id);
      if (viewTvExplain == null) {
        break missingId;
      }

      id = R.id.warningImage;
      AppCompatImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      // Reached only with all five views non-null; the cast requires a ConstraintLayout root.
      return new DialogAlertCreateShardWalletBinding((ConstraintLayout) rootView, closeView,
          confirmButton, titleView, viewTvExplain, warningImage);
    }
    // Example: a layout missing view_tv_explain passes the first three lookups and throws with
    // that id's resource name; warningImage is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
