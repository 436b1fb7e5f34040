/*
 * Binds the dialog_globle_custom layout to typed references: a close image, a confirm button, a
 * FrameLayout container, an image view and a message text view under a ConstraintLayout root. The
 * inflate overloads create the view tree and hand it to bind. bind resolves each child by id in a
 * fixed order and only then calls the private constructor. Any absent child stops binding with a
 * NullPointerException that carries the child's resource name.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogGlobleCustomBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, already typed as ConstraintLayout because bind performs the
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton confirmButton;

  /**
   * A FrameLayout, so callers can add their own child views into this slot of the dialog.
   */
  @NonNull
  public final FrameLayout customViewContainer;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView messageView;

  /**
   * Reached only from bind, which has already checked every argument for null.
   */
  private DialogGlobleCustomBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppCompatButton confirmButton,
      @NonNull FrameLayout customViewContainer, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatTextView messageView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.confirmButton = confirmButton;
    this.customViewContainer = customViewContainer;
    this.imageView = imageView;
    this.messageView = messageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGlobleCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the view is created free-standing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGlobleCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root rather than the
    // parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_globle_custom, parent, false);
    // A true flag with a null parent throws on addView, so attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGlobleCustomBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Every break leaves id set to the lookup that failed; if confirm_button is missing, the
    // checks for customViewContainer and the rest never run.
    missingId: {
      id = R.id.closeView;
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      // The id is confirm_button while the field is confirmButton; the id keeps its underscore and
      // the field uses camel case.
      id = R.id.confirm_button;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.customViewContainer;
      // The cast from findChildViewById is unchecked, so if this id belongs to a view that is not
      // a FrameLayout, the assignment throws ClassCastException.
      FrameLayout customViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (customViewContainer == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.messageView;
      AppCompatTextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      // Requires the inflated root to be a ConstraintLayout.
      return new DialogGlobleCustomBinding((ConstraintLayout) rootView, closeView, confirmButton,
          customViewContainer, imageView, messageView);
    }
    // Converts the numeric id back to its package:id/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
