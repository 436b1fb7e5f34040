/*
 * Inflates the activity_restore_wallet layout and holds its root ConstraintLayout and five child
 * views in final fields. Both inflate overloads pass the new tree to bind. bind looks each child
 * up by id in field order and calls the private constructor only once all five are found, so a
 * built instance never holds a null view. If an id is absent, bind throws a NullPointerException
 * naming the first missing id, and later views are not searched.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ActivityRestoreWalletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton confirmBtn;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView stepCountView;

  @NonNull
  public final TextView stepNameView;

  private ActivityRestoreWalletBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton confirmBtn, @NonNull RecyclerView listView,
      @NonNull ProgressBar progressBar, @NonNull TextView stepCountView,
      @NonNull TextView stepNameView) {
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.listView = listView;
    this.progressBar = progressBar;
    this.stepCountView = stepCountView;
    this.stepNameView = stepNameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root stays detached, and the caller must attach getRoot() itself.
   */
  @NonNull
  public static ActivityRestoreWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRestoreWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always false here because with true the inflater returns the parent rather than the new
    // view, and bind would then search the wrong tree. A true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.activity_restore_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRestoreWalletBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message.
    int id;
    missingId: {
      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException, even after every child lookup succeeded.
      return new ActivityRestoreWalletBinding((ConstraintLayout) rootView, confirmBtn, listView,
          progressBar, stepCountView, stepNameView);
    }
    // Example: if confirmBtn is present but listView is absent, id still holds R.id.listView, so
    // the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
