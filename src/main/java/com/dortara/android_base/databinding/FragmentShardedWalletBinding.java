/*
 * Binds layout fragment_sharded_wallet, a ConstraintLayout root with an AppCompatButton and an
 * AppCompatTextView, to public fields. inflate builds the tree, and bind finds both children by
 * ID. bind returns a binding only when both exist; otherwise it throws with the absent view's
 * resource name.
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

public final class FragmentShardedWalletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton createWalletBtn;

  /**
   * The field is camel case while its layout ID is view_tv_explain, so lookups must use
   * R.id.view_tv_explain, as bind does.
   */
  @NonNull
  public final AppCompatTextView viewTvExplain;

  private FragmentShardedWalletBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton createWalletBtn, @NonNull AppCompatTextView viewTvExplain) {
    this.rootView = rootView;
    this.createWalletBtn = createWalletBtn;
    this.viewTvExplain = viewTvExplain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShardedWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShardedWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sharded_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShardedWalletBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    missingId: {
      id = R.id.createWalletBtn;
      AppCompatButton createWalletBtn = ViewBindings.findChildViewById(rootView, id);
      if (createWalletBtn == null) {
        break missingId;
      }

      // This is the second and last lookup, reached only once createWalletBtn was found. An
      // exception naming view_tv_explain therefore means the button does exist in the layout.
      id = R.id.view_tv_explain;
      AppCompatTextView viewTvExplain = ViewBindings.findChildViewById(rootView, id);
      if (viewTvExplain == null) {
        break missingId;
      }

      return new FragmentShardedWalletBinding((ConstraintLayout) rootView, createWalletBtn,
          viewTvExplain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
