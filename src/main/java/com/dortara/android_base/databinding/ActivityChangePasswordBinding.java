/*
 * Gives typed access to the views of activity_change_password, whose root must be a
 * LinearLayoutCompat. They are three TextInputEditText fields, a confirm button, a
 * LinearLayoutCompat and four CheckedTextView views. inflate builds the tree and passes its root
 * to bind, which looks up the nine ids in order and calls the private constructor only when all
 * are present. The binding stores references only; it sets no text, listeners or checked states.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityChangePasswordBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Bound from R.id.confirm_button, whose spelling differs from the field name, so a rename in the
   * layout must be matched in bind's lookup.
   */
  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final TextInputEditText newPwdConfirmEditView;

  @NonNull
  public final TextInputEditText newPwdEditView;

  @NonNull
  public final TextInputEditText pwdEditView;

  @NonNull
  public final LinearLayoutCompat pwdTipsLayout;

  @NonNull
  public final CheckedTextView tipsViewLowerCase;

  /**
   * Field and id share the spelling tipsViewMinLengh, so a rename must change the field, the
   * constructor and the lookup together.
   */
  @NonNull
  public final CheckedTextView tipsViewMinLengh;

  @NonNull
  public final CheckedTextView tipsViewNumber;

  @NonNull
  public final CheckedTextView tipsViewUpperCase;

  /**
   * Only bind calls this, after checking each argument for null, so every field is non-null once
   * it is built.
   */
  private ActivityChangePasswordBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton confirmButton, @NonNull TextInputEditText newPwdConfirmEditView,
      @NonNull TextInputEditText newPwdEditView, @NonNull TextInputEditText pwdEditView,
      @NonNull LinearLayoutCompat pwdTipsLayout, @NonNull CheckedTextView tipsViewLowerCase,
      @NonNull CheckedTextView tipsViewMinLengh, @NonNull CheckedTextView tipsViewNumber,
      @NonNull CheckedTextView tipsViewUpperCase) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.newPwdConfirmEditView = newPwdConfirmEditView;
    this.newPwdEditView = newPwdEditView;
    this.pwdEditView = pwdEditView;
    this.pwdTipsLayout = pwdTipsLayout;
    this.tipsViewLowerCase = tipsViewLowerCase;
    this.tipsViewMinLengh = tipsViewMinLengh;
    this.tipsViewNumber = tipsViewNumber;
    this.tipsViewUpperCase = tipsViewUpperCase;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout's own LinearLayoutCompat;
    // parent, when given, only shapes its layout params.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    // Only this branch dereferences parent, so a caller passing true must also pass a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id in a fixed order and stops at the first absent one. If both
   * pwdEditView and tipsViewNumber are missing, the message names pwdEditView's id, because its
   * lookup runs earlier. A view of the wrong class under a matching id fails with
   * ClassCastException at its assignment.
   */
  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    missingId: {
      id = R.id.confirm_button;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.newPwdConfirmEditView;
      TextInputEditText newPwdConfirmEditView = ViewBindings.findChildViewById(rootView, id);
      if (newPwdConfirmEditView == null) {
        break missingId;
      }

      id = R.id.newPwdEditView;
      TextInputEditText newPwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEditView == null) {
        break missingId;
      }

      id = R.id.pwdEditView;
      TextInputEditText pwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (pwdEditView == null) {
        break missingId;
      }

      id = R.id.pwdTipsLayout;
      LinearLayoutCompat pwdTipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdTipsLayout == null) {
        break missingId;
      }

      id = R.id.tipsViewLowerCase;
      CheckedTextView tipsViewLowerCase = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewLowerCase == null) {
        break missingId;
      }

      id = R.id.tipsViewMinLengh;
      CheckedTextView tipsViewMinLengh = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewMinLengh == null) {
        break missingId;
      }

      id = R.id.tipsViewNumber;
      CheckedTextView tipsViewNumber = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewNumber == null) {
        break missingId;
      }

      id = R.id.tipsViewUpperCase;
      CheckedTextView tipsViewUpperCase = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewUpperCase == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayoutCompat; a root of another type throws
      // ClassCastException here.
      return new ActivityChangePasswordBinding((LinearLayoutCompat) rootView, confirmButton,
          newPwdConfirmEditView, newPwdEditView, pwdEditView, pwdTipsLayout, tipsViewLowerCase,
          tipsViewMinLengh, tipsViewNumber, tipsViewUpperCase);
    }
    // getResourceName gives the full package:type/entry name of the id that ended the search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
