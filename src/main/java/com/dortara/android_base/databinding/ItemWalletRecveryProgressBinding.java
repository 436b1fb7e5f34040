/*
 * Binds a progress row rooted at a ConstraintLayout holding a log text, a status image and a step
 * name text. Views are resolved in the order logView, statusView, stepNameView. bind returns a
 * binding only when all three exist, and otherwise throws naming the first missing one. Both
 * inflate overloads funnel into bind, so the same check covers freshly inflated and externally
 * supplied views.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ItemWalletRecveryProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView logView;

  @NonNull
  public final ImageView statusView;

  @NonNull
  public final TextView stepNameView;

  private ItemWalletRecveryProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView logView, @NonNull ImageView statusView,
      @NonNull TextView stepNameView) {
    this.rootView = rootView;
    this.logView = logView;
    this.statusView = statusView;
    this.stepNameView = stepNameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWalletRecveryProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers that attach the row themselves; it skips parent layout
    // parameters entirely.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWalletRecveryProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wallet_recvery_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWalletRecveryProgressBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so it is still in scope after a break, when the
    // failing id is needed for the message.
    int id;
    missingId: {
      id = R.id.logView;
      TextView logView = ViewBindings.findChildViewById(rootView, id);
      if (logView == null) {
        break missingId;
      }

      id = R.id.statusView;
      ImageView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.stepNameView;
      TextView stepNameView = ViewBindings.findChildViewById(rootView, id);
      if (stepNameView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast throws otherwise.
      return new ItemWalletRecveryProgressBinding((ConstraintLayout) rootView, logView, statusView,
          stepNameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
