/*
 * Inflates the dialog_backup_shard_confirm layout and binds its root ConstraintLayout plus six
 * child views: two buttons, a close image, a warning image and two text views. inflate produces
 * the tree, and bind searches it in the order cancel_btn, closeView, confirm_button, titleView,
 * warningImage, warningTips. The private constructor runs only after all six are found, so no
 * public field is ever null. Otherwise bind throws a NullPointerException naming the first id that
 * failed.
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

public final class DialogBackupShardConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the snake_case id cancel_btn; confirmButton likewise comes from confirm_button.
   */
  @NonNull
  public final AppCompatButton cancelBtn;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatImageView warningImage;

  @NonNull
  public final AppCompatTextView warningTips;

  private DialogBackupShardConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton cancelBtn, @NonNull AppCompatImageView closeView,
      @NonNull AppCompatButton confirmButton, @NonNull AppCompatTextView titleView,
      @NonNull AppCompatImageView warningImage, @NonNull AppCompatTextView warningTips) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.closeView = closeView;
    this.confirmButton = confirmButton;
    this.titleView = titleView;
    this.warningImage = warningImage;
    this.warningTips = warningTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBackupShardConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no parent, the root's own layout_width and
    // layout_height are not applied as layout params, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBackupShardConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Attaching separately keeps root as the inflated view that
    // bind must search, since attaching through the inflater would return parent instead. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_backup_shard_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBackupShardConfirmBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      AppCompatButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.closeView;
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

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

      // ClassCastException here if the root is not a ConstraintLayout, even though every child
      // lookup succeeded.
      return new DialogBackupShardConfirmBinding((ConstraintLayout) rootView, cancelBtn, closeView,
          confirmButton, titleView, warningImage, warningTips);
    }
    // Example: if only warningTips is missing, the first five lookups succeed, id holds
    // R.id.warningTips, and the exception message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
