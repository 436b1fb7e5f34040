/*
 * Wraps a layout whose entire tree is a single TextView, so the binding holds only that root and
 * looks up no children. inflate delegates to bind just as the other row bindings do.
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

public final class ItemMnemoricTipsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemMnemoricTipsBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMnemoricTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMnemoricTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mnemoric_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMnemoricTipsBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null view throws NullPointerException with the message
    // rootView, and a non-TextView root fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemMnemoricTipsBinding((TextView) rootView);
  }
}
