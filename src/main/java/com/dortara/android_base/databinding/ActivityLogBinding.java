/*
 * Holds a typed reference to the single RecyclerView in the activity_log layout, whose root is a
 * LinearLayoutCompat. inflate builds the tree, and bind looks up listView. bind either returns the
 * binding or throws with the missing id's resource name.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ActivityLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView listView;

  /**
   * Private, because bind is the only caller and calls it only once listView has been found.
   */
  private ActivityLogBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it supplies layout params only. Attaching is done by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a LinearLayoutCompat.
      return new ActivityLogBinding((LinearLayoutCompat) rootView, listView);
    }
    // With only one lookup, the message can only ever name listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
