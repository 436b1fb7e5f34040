/*
 * Holds typed references to the six views inside the activity_create_shard_wallet layout, plus its
 * ConstraintLayout root. Callers get an instance only through inflate or bind. inflate builds the
 * view tree and hands it to bind, which looks up each view by id and fails on the first one that
 * is absent. Once built, every field is final and non-null, so callers can use the views without
 * null checks.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ActivityCreateShardWalletBinding implements ViewBinding {
  /**
   * Kept private so the root is reached only through getRoot, as ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton backupShardBtn;

  @NonNull
  public final Toolbar childTitleBar;

  @NonNull
  public final AppCompatButton confirmBtn;

  @NonNull
  public final FrameLayout initStepContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView titleView;

  /**
   * Private because only bind calls it, and only after all six lookups have succeeded, so no field
   * is ever null.
   */
  private ActivityCreateShardWalletBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton backupShardBtn, @NonNull Toolbar childTitleBar,
      @NonNull AppCompatButton confirmBtn, @NonNull FrameLayout initStepContainer,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.backupShardBtn = backupShardBtn;
    this.childTitleBar = childTitleBar;
    this.confirmBtn = confirmBtn;
    this.initStepContainer = initStepContainer;
    this.progressBar = progressBar;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateShardWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateShardWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout params but always passes false for attaching, so the addView below
    // is the only attach point. If parent is null while attachToParent is true, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_create_shard_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateShardWalletBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.backupShardBtn;
      AppCompatButton backupShardBtn = ViewBindings.findChildViewById(rootView, id);
      if (backupShardBtn == null) {
        break missingId;
      }

      id = R.id.childTitleBar;
      Toolbar childTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (childTitleBar == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.initStepContainer;
      FrameLayout initStepContainer = ViewBindings.findChildViewById(rootView, id);
      if (initStepContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new ActivityCreateShardWalletBinding((ConstraintLayout) rootView, backupShardBtn,
          childTitleBar, confirmBtn, initStepContainer, progressBar, titleView);
    }
    // getResourceName turns the int id into its full resource name. The message therefore names
    // the first missing view in lookup order, which runs from backupShardBtn to titleView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
