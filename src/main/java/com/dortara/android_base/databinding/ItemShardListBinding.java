/*
 * Gives typed access to a list row rooted at a RelativeLayout with a delete image and a name text.
 * inflate parses the layout and passes its root to bind. bind looks up deleteBtn, then nameView,
 * and only constructs the binding once both are found.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ItemShardListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteBtn;

  @NonNull
  public final TextView nameView;

  private ItemShardListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deleteBtn,
      @NonNull TextView nameView) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShardListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout parameters size the row, while attachToRoot false keeps the
    // returned view the row root; the optional add follows.
    View root = inflater.inflate(R.layout.item_shard_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShardListBinding bind(@NonNull View rootView) {
    int id;
    // A missing deleteBtn is reported before nameView is ever searched, because id holds whichever
    // lookup broke out of the block.
    missingId: {
      id = R.id.deleteBtn;
      ImageView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      return new ItemShardListBinding((RelativeLayout) rootView, deleteBtn, nameView);
    }
    // getResourceName turns the numeric id into its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
