/*
 * Binds the views of layout fragment_decode_wallet to public final fields on a ConstraintLayout
 * root: an ImageView, a ProgressBar, a nested ConstraintLayout, two AppCompatTextView labels, a
 * RecyclerView and a TextView. inflate creates the tree and forwards it to bind. bind checks all
 * seven children in turn and builds the instance only when every one is found; otherwise it throws
 * with the resource name of the first absent one.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class FragmentDecodeWalletBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout so that getRoot can return that type without a cast at each call
   * site.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView compelteView;

  @NonNull
  public final ProgressBar decodeProgressBar;

  @NonNull
  public final ConstraintLayout decodingProgressLayout;

  @NonNull
  public final AppCompatTextView fileNameView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final AppCompatTextView progressView;

  @NonNull
  public final TextView tipsView;

  private FragmentDecodeWalletBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView compelteView, @NonNull ProgressBar decodeProgressBar,
      @NonNull ConstraintLayout decodingProgressLayout, @NonNull AppCompatTextView fileNameView,
      @NonNull RecyclerView listView, @NonNull AppCompatTextView progressView,
      @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.compelteView = compelteView;
    this.decodeProgressBar = decodeProgressBar;
    this.decodingProgressLayout = decodingProgressLayout;
    this.fileNameView = fileNameView;
    this.listView = listView;
    this.progressView = progressView;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDecodeWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have nothing to be resolved against.
    // Callers who need them should use the three-argument overload with a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDecodeWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_decode_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDecodeWalletBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    missingId: {
      id = R.id.compelteView;
      ImageView compelteView = ViewBindings.findChildViewById(rootView, id);
      if (compelteView == null) {
        break missingId;
      }

      id = R.id.decodeProgressBar;
      ProgressBar decodeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (decodeProgressBar == null) {
        break missingId;
      }

      id = R.id.decodingProgressLayout;
      ConstraintLayout decodingProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (decodingProgressLayout == null) {
        break missingId;
      }

      id = R.id.fileNameView;
      AppCompatTextView fileNameView = ViewBindings.findChildViewById(rootView, id);
      if (fileNameView == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressView;
      AppCompatTextView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // Needs the inflated root to be a ConstraintLayout. Any other root type makes this cast
      // throw ClassCastException, even after all seven children were found.
      return new FragmentDecodeWalletBinding((ConstraintLayout) rootView, compelteView,
          decodeProgressBar, decodingProgressLayout, fileNameView, listView, progressView, tipsView);
    }
    // Only reached through a break, with id still holding the ID that was being looked up.
    // getResourceName gives it in package:type/entry form, for example a name ending in
    // id/listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
