/*
 * Holds typed references to the views of the activity_password_check layout under a
 * ConstraintLayout root. One of these views is an included layout, exposed as its own
 * LayoutDebugBinding rather than as a plain View. inflate builds the view tree and passes it to
 * bind. bind resolves each id in order, wraps the debugLayout view through
 * LayoutDebugBinding.bind, and returns the binding only if every lookup found a view. Otherwise it
 * throws with the first missing id's name.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityPasswordCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appNameView;

  @NonNull
  public final TextView bioLoginBtn;

  @NonNull
  public final AppCompatButton confirmButton;

  /**
   * Holds a nested binding, not a View, so its inner views are reached through that object's own
   * fields.
   */
  @NonNull
  public final LayoutDebugBinding debugLayout;

  @NonNull
  public final AppCompatImageView logoImageView;

  @NonNull
  public final LinearLayoutCompat onlineStatus;

  @NonNull
  public final TextInputEditText pwdEditView;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final TextView tipsView;

  @NonNull
  public final TextView versionView;

  /**
   * Private, so only bind constructs it, passing the nested binding already built from the
   * debugLayout view.
   */
  private ActivityPasswordCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appNameView, @NonNull TextView bioLoginBtn,
      @NonNull AppCompatButton confirmButton, @NonNull LayoutDebugBinding debugLayout,
      @NonNull AppCompatImageView logoImageView, @NonNull LinearLayoutCompat onlineStatus,
      @NonNull TextInputEditText pwdEditView, @NonNull TextView statusView,
      @NonNull TextView tipsView, @NonNull TextView versionView) {
    this.rootView = rootView;
    this.appNameView = appNameView;
    this.bioLoginBtn = bioLoginBtn;
    this.confirmButton = confirmButton;
    this.debugLayout = debugLayout;
    this.logoImageView = logoImageView;
    this.onlineStatus = onlineStatus;
    this.pwdEditView = pwdEditView;
    this.statusView = statusView;
    this.tipsView = tipsView;
    this.versionView = versionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is fixed to false here, and parent, when present, only supplies layout
    // params. A true attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_password_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root that was already attached above remains in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordCheckBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.appNameView;
      TextView appNameView = ViewBindings.findChildViewById(rootView, id);
      if (appNameView == null) {
        break missingId;
      }

      id = R.id.bioLoginBtn;
      TextView bioLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (bioLoginBtn == null) {
        break missingId;
      }

      // The id is R.id.confirm_button while the field is confirmButton, so layouts use the
      // underscored name.
      id = R.id.confirm_button;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.debugLayout;
      // Looked up as a plain View and converted to a binding right after the null check.
      View debugLayout = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout == null) {
        break missingId;
      }
      // Runs after the null check, so LayoutDebugBinding.bind never receives null, and before the
      // remaining lookups in this method.
      LayoutDebugBinding binding_debugLayout = LayoutDebugBinding.bind(debugLayout);

      id = R.id.logoImageView;
      AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.onlineStatus;
      LinearLayoutCompat onlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (onlineStatus == null) {
        break missingId;
      }

      id = R.id.pwdEditView;
      TextInputEditText pwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (pwdEditView == null) {
        break missingId;
      }

      id = R.id.statusView;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.versionView;
      TextView versionView = ViewBindings.findChildViewById(rootView, id);
      if (versionView == null) {
        break missingId;
      }

      // Passes binding_debugLayout, not the raw debugLayout view, into the debugLayout field. The
      // cast requires the layout root to be a ConstraintLayout.
      return new ActivityPasswordCheckBinding((ConstraintLayout) rootView, appNameView, bioLoginBtn,
          confirmButton, binding_debugLayout, logoImageView, onlineStatus, pwdEditView, statusView,
          tipsView, versionView);
    }
    // For example, if pwdEditView is missing, the message reports that id after appNameView
    // through onlineStatus have all been found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
