/*
 * Inflates the activity_wallet_intial layout and binds its root ConstraintLayout to eight child
 * views: a Toolbar, a button, a FrameLayout, a ProgressBar and four text views. inflate hands the
 * new tree to bind, which resolves the ids in a fixed order. bind constructs the instance only
 * when all eight exist, so callers can use every public field without null checks. The first
 * absent id ends the search and is named in the NullPointerException; ids after it are never
 * looked up.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ActivityWalletIntialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar childTitleBar;

  @NonNull
  public final AppCompatButton confirmBtn;

  /**
   * A FrameLayout, so other views can be added to it at runtime; this class only holds the
   * reference and adds nothing to it.
   */
  @NonNull
  public final FrameLayout initStepContainer;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound as a TextView rather than a button type, so only TextView methods are available on it
   * without a cast.
   */
  @NonNull
  public final TextView skipBtn;

  @NonNull
  public final TextView stepCountView;

  @NonNull
  public final TextView stepNameView;

  @NonNull
  public final AppCompatTextView titleView;

  private ActivityWalletIntialBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar childTitleBar, @NonNull AppCompatButton confirmBtn,
      @NonNull FrameLayout initStepContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView skipBtn, @NonNull TextView stepCountView, @NonNull TextView stepNameView,
      @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.childTitleBar = childTitleBar;
    this.confirmBtn = confirmBtn;
    this.initStepContainer = initStepContainer;
    this.progressBar = progressBar;
    this.skipBtn = skipBtn;
    this.stepCountView = stepCountView;
    this.stepNameView = stepNameView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletIntialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's own layout_width and layout_height attributes are
    // not turned into layout params, and the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletIntialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the following lines so that root is the inflated view rather than
    // parent; with attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.activity_wallet_intial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletIntialBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message.
    int id;
    missingId: {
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

      id = R.id.skipBtn;
      TextView skipBtn = ViewBindings.findChildViewById(rootView, id);
      if (skipBtn == null) {
        break missingId;
      }

      id = R.id.stepCountView;
      TextView stepCountView = ViewBindings.findChildViewById(rootView, id);
      if (stepCountView == null) {
        break missingId;
      }

      id = R.id.stepNameView;
      TextView stepNameView = ViewBindings.findChildViewById(rootView, id);
      if (stepNameView == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // All eight lookups passed; the root cast to ConstraintLayout throws ClassCastException if
      // the layout's root is another type.
      return new ActivityWalletIntialBinding((ConstraintLayout) rootView, childTitleBar, confirmBtn,
          initStepContainer, progressBar, skipBtn, stepCountView, stepNameView, titleView);
    }
    // Example: if progressBar is absent, then childTitleBar, confirmBtn and initStepContainer were
    // found, id holds R.id.progressBar, and skipBtn through titleView are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
