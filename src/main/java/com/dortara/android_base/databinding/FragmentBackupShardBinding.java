/*
 * Binds the fragment_backup_shard layout to typed fields: a ConstraintLayout root with two
 * AppCompatButton views, two TextInputEditText inputs and an AppCompatTextView. Both inflate paths
 * end in bind, which requires all five ids and throws a NullPointerException naming the first one
 * missing. A constructed instance therefore has no null fields.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentBackupShardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton backupShardBtn;

  @NonNull
  public final AppCompatButton confirmBtn;

  @NonNull
  public final TextInputEditText confirmPwdEditView;

  @NonNull
  public final TextInputEditText pwdEditView;

  @NonNull
  public final AppCompatTextView viewTvExplain;

  /**
   * Reached only from bind, once all five views are found.
   */
  private FragmentBackupShardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton backupShardBtn, @NonNull AppCompatButton confirmBtn,
      @NonNull TextInputEditText confirmPwdEditView, @NonNull TextInputEditText pwdEditView,
      @NonNull AppCompatTextView viewTvExplain) {
    this.rootView = rootView;
    this.backupShardBtn = backupShardBtn;
    this.confirmBtn = confirmBtn;
    this.confirmPwdEditView = confirmPwdEditView;
    this.pwdEditView = pwdEditView;
    this.viewTvExplain = viewTvExplain;
  }

  /**
   * The covariant return lets callers use the ConstraintLayout API on the root directly.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupShardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupShardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout root; the parent, if any, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_backup_shard, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupShardBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // id is updated before each lookup, in declaration order, so if both text inputs were missing
    // only confirmPwdEditView would be reported.
    missingId: {
      id = R.id.backupShardBtn;
      AppCompatButton backupShardBtn = ViewBindings.findChildViewById(rootView, id);
      if (backupShardBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.confirmPwdEditView;
      TextInputEditText confirmPwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEditView == null) {
        break missingId;
      }

      id = R.id.pwdEditView;
      TextInputEditText pwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (pwdEditView == null) {
        break missingId;
      }

      // The resource id is view_tv_explain, while the field that receives it is viewTvExplain.
      id = R.id.view_tv_explain;
      AppCompatTextView viewTvExplain = ViewBindings.findChildViewById(rootView, id);
      if (viewTvExplain == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentBackupShardBinding((ConstraintLayout) rootView, backupShardBtn, confirmBtn,
          confirmPwdEditView, pwdEditView, viewTvExplain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
