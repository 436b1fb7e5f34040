/*
 * Binds the dialog_input_password layout to typed references to its ConstraintLayout root and
 * seven children: two buttons, a close text view, an edit text for input, a LinearLayoutCompat, a
 * title TextView and a nested ConstraintLayout. Both inflate overloads build the tree and pass the
 * root to bind. bind resolves each child in the order of the fields and only then runs the private
 * constructor. A returned binding therefore has every reference set, while a missing child raises
 * a NullPointerException with its resource name.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogInputPasswordBinding implements ViewBinding {
  /**
   * Private root exposed through getRoot, already cast to ConstraintLayout by bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton cacelBtn;

  /**
   * Typed as AppCompatTextView, not an image view, so the layout's closeView element must be a
   * text view or bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView closeView;

  @NonNull
  public final AppCompatButton confirmBtn;

  /**
   * An AppCompatEditText, so callers read the typed entry from it, for example through getText.
   */
  @NonNull
  public final AppCompatEditText filePwdView;

  @NonNull
  public final LinearLayoutCompat fileTypes;

  /**
   * A plain TextView, so any TextView subclass in the layout satisfies it.
   */
  @NonNull
  public final TextView pwdTitleView;

  @NonNull
  public final ConstraintLayout warningImage;

  /**
   * Reached only through bind, which has already checked all seven children.
   */
  private DialogInputPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton cacelBtn, @NonNull AppCompatTextView closeView,
      @NonNull AppCompatButton confirmBtn, @NonNull AppCompatEditText filePwdView,
      @NonNull LinearLayoutCompat fileTypes, @NonNull TextView pwdTitleView,
      @NonNull ConstraintLayout warningImage) {
    this.rootView = rootView;
    this.cacelBtn = cacelBtn;
    this.closeView = closeView;
    this.confirmBtn = confirmBtn;
    this.filePwdView = filePwdView;
    this.fileTypes = fileTypes;
    this.pwdTitleView = pwdTitleView;
    this.warningImage = warningImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout root. Attaching is done separately
    // so that bind still gets that root.
    View root = inflater.inflate(R.layout.dialog_input_password, parent, false);
    // With attachToParent true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputPasswordBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each null result breaks out with id naming that lookup. For example, if only filePwdView is
    // missing, the cacelBtn, closeView and confirmBtn checks pass, and the exception names
    // filePwdView.
    missingId: {
      id = R.id.cacelBtn;
      AppCompatButton cacelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cacelBtn == null) {
        break missingId;
      }

      id = R.id.closeView;
      // The generic result is cast unchecked to AppCompatTextView at this assignment.
      AppCompatTextView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.filePwdView;
      AppCompatEditText filePwdView = ViewBindings.findChildViewById(rootView, id);
      if (filePwdView == null) {
        break missingId;
      }

      id = R.id.fileTypes;
      LinearLayoutCompat fileTypes = ViewBindings.findChildViewById(rootView, id);
      if (fileTypes == null) {
        break missingId;
      }

      id = R.id.pwdTitleView;
      TextView pwdTitleView = ViewBindings.findChildViewById(rootView, id);
      if (pwdTitleView == null) {
        break missingId;
      }

      id = R.id.warningImage;
      ConstraintLayout warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      // The inflated root must be a ConstraintLayout for this cast to succeed.
      return new DialogInputPasswordBinding((ConstraintLayout) rootView, cacelBtn, closeView,
          confirmBtn, filePwdView, fileTypes, pwdTitleView, warningImage);
    }
    // Turns the failing id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
