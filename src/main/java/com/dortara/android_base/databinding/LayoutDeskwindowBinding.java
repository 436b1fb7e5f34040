/*
 * Binds a LinearLayout panel of four text views: app name, cpu, online status and ram. bind looks
 * each one up by id in that order and constructs the binding once all four are found, so callers
 * can write to any field without null checks. inflate either leaves the panel detached or adds it
 * to the given parent before binding.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class LayoutDeskwindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appNameView;

  @NonNull
  public final TextView cpuView;

  @NonNull
  public final TextView onlineStatus;

  @NonNull
  public final TextView ramView;

  private LayoutDeskwindowBinding(@NonNull LinearLayout rootView, @NonNull TextView appNameView,
      @NonNull TextView cpuView, @NonNull TextView onlineStatus, @NonNull TextView ramView) {
    this.rootView = rootView;
    this.appNameView = appNameView;
    this.cpuView = cpuView;
    this.onlineStatus = onlineStatus;
    this.ramView = ramView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeskwindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeskwindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the panel root; the parent, if any, only
    // contributes layout parameters here.
    View root = inflater.inflate(R.layout.layout_deskwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeskwindowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup share one exit: break skips the return, and the
    // code after the block reports id.
    missingId: {
      id = R.id.appNameView;
      TextView appNameView = ViewBindings.findChildViewById(rootView, id);
      if (appNameView == null) {
        break missingId;
      }

      id = R.id.cpuView;
      TextView cpuView = ViewBindings.findChildViewById(rootView, id);
      if (cpuView == null) {
        break missingId;
      }

      id = R.id.onlineStatus;
      TextView onlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (onlineStatus == null) {
        break missingId;
      }

      id = R.id.ramView;
      TextView ramView = ViewBindings.findChildViewById(rootView, id);
      if (ramView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type throws
      // ClassCastException.
      return new LayoutDeskwindowBinding((LinearLayout) rootView, appNameView, cpuView,
          onlineStatus, ramView);
    }
    // getResourceName maps the id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
