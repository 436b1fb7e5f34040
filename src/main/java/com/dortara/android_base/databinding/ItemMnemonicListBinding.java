/*
 * Holds typed references to a list-row view tree rooted at a LinearLayoutCompat: a clear icon and
 * two text views. Both inflate overloads end in bind, which resolves every child before
 * constructing. A returned binding therefore never has a missing view; otherwise bind throws a
 * NullPointerException naming the absent id.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ItemMnemonicListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView codeClear;

  @NonNull
  public final AppCompatTextView codeIndex;

  @NonNull
  public final AppCompatTextView codeView;

  private ItemMnemonicListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView codeClear, @NonNull AppCompatTextView codeIndex,
      @NonNull AppCompatTextView codeView) {
    this.rootView = rootView;
    this.codeClear = codeClear;
    this.codeIndex = codeIndex;
    this.codeView = codeView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMnemonicListBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMnemonicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the row root itself, which bind needs. The
    // parent still supplies layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_mnemonic_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMnemonicListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first id not found; the code
    // after the block turns that into the message.
    missingId: {
      id = R.id.code_clear;
      AppCompatImageView codeClear = ViewBindings.findChildViewById(rootView, id);
      if (codeClear == null) {
        break missingId;
      }

      id = R.id.code_index;
      AppCompatTextView codeIndex = ViewBindings.findChildViewById(rootView, id);
      if (codeIndex == null) {
        break missingId;
      }

      id = R.id.code_view;
      AppCompatTextView codeView = ViewBindings.findChildViewById(rootView, id);
      if (codeView == null) {
        break missingId;
      }

      return new ItemMnemonicListBinding((LinearLayoutCompat) rootView, codeClear, codeIndex,
          codeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
