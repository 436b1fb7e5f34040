/*
 * Wraps a layout that consists solely of a ProgressBar, exposing it only through getRoot. inflate
 * builds it, optionally adds it to a parent, and passes it to bind, which checks for null and
 * casts.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dortara.android_base.R;

public final class LayoutHoriProgressBarBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  private LayoutHoriProgressBarBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHoriProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHoriProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_hori_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHoriProgressBarBinding bind(@NonNull View rootView) {
    // No child lookups exist, so a null view is the only case rejected by name; a root of another
    // type fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutHoriProgressBarBinding((ProgressBar) rootView);
  }
}
