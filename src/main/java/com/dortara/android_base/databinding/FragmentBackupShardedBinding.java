/*
 * Binds the fragment_backup_sharded layout, whose only required child is the view_tv_explain text
 * view under a ConstraintLayout root. With a single lookup, bind checks the result directly
 * instead of using a labeled block. It fails the same way as the other bindings, with a
 * NullPointerException that names the id.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class FragmentBackupShardedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView viewTvExplain;

  private FragmentBackupShardedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView viewTvExplain) {
    this.rootView = rootView;
    this.viewTvExplain = viewTvExplain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupShardedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupShardedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here; the addView below does the attaching, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_backup_sharded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupShardedBinding bind(@NonNull View rootView) {
    int id = R.id.view_tv_explain;
    AppCompatTextView viewTvExplain = ViewBindings.findChildViewById(rootView, id);
    if (viewTvExplain == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the inflated root to be a ConstraintLayout, or it throws
    // ClassCastException.
    return new FragmentBackupShardedBinding((ConstraintLayout) rootView, viewTvExplain);
  }
}
