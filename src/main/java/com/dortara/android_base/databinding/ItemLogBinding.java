/*
 * Binds layout item_log, whose root is itself the TextView used as timeView. No child lookup is
 * needed, so bind only checks for null and casts.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dortara.android_base.R;

public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView timeView;

  private ItemLogBinding(@NonNull TextView rootView, @NonNull TextView timeView) {
    this.rootView = rootView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    // Explicit check, because a null root would otherwise pass the cast (casting null succeeds in
    // Java) and end up stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // timeView and the root are the same object. A root of any type other than TextView throws
    // ClassCastException here.
    TextView timeView = (TextView) rootView;

    return new ItemLogBinding((TextView) rootView, timeView);
  }
}
