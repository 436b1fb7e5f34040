/*
 * Binds the dialog_skip_mn_code layout to typed references to its ConstraintLayout root and five
 * children: a close image, a confirm button, title and tip text views, and an image view. The
 * inflate overloads create the tree and call bind, which verifies every child id and then runs the
 * private constructor. A returned binding always holds all five views, and a missing one stops
 * binding with a NullPointerException.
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

public final class DialogSkipMnCodeBinding implements ViewBinding {
  /**
   * Private root, returned through getRoot as the ConstraintLayout cast made in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final AppCompatTextView titleView;

  /**
   * Here warningImage is an AppCompatImageView, so the element with this id in this layout must be
   * an image view.
   */
  @NonNull
  public final AppCompatImageView warningImage;

  @NonNull
  public final AppCompatTextView warningTips;

  /**
   * Only bind builds instances, and it has already ruled out null children.
   */
  private DialogSkipMnCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppCompatButton confirmButton,
      @NonNull AppCompatTextView titleView, @NonNull AppCompatImageView warningImage,
      @NonNull AppCompatTextView warningTips) {
    this.rootView = rootView;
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
  public static DialogSkipMnCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates free-standing, with no parent supplying layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSkipMnCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.dialog_skip_mn_code, parent, false);
    // A null parent with this flag set makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSkipMnCodeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A break leaves id at the failed lookup. If titleView is the first child missing, the message
    // names titleView, and warningImage and warningTips are never checked.
    missingId: {
      id = R.id.closeView;
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      // The id confirm_button becomes the camel-case field confirmButton.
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
      // The lookup casts unchecked, so a non-image view under this id throws ClassCastException
      // here.
      AppCompatImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warningTips;
      AppCompatTextView warningTips = ViewBindings.findChildViewById(rootView, id);
      if (warningTips == null) {
        break missingId;
      }

      // Requires the inflated root to be a ConstraintLayout.
      return new DialogSkipMnCodeBinding((ConstraintLayout) rootView, closeView, confirmButton,
          titleView, warningImage, warningTips);
    }
    // Maps the id to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
