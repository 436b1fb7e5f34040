/*
 * Binds a page scaffold rooted at a LinearLayoutCompat with a toolbar, a title text and a
 * FrameLayout container. inflate produces the view tree, and bind resolves container, titleBar and
 * titleView in that order. A binding is returned only when all three are present.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class LayoutBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Child FrameLayout found by id under the root; it is not the root itself.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Toolbar titleBar;

  @NonNull
  public final AppCompatTextView titleView;

  private LayoutBaseBinding(@NonNull LinearLayoutCompat rootView, @NonNull FrameLayout container,
      @NonNull Toolbar titleBar, @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.container = container;
    this.titleBar = titleBar;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent layout parameters; callers must add getRoot to a
    // container themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so its return value stays the scaffold root rather than the
    // parent, which is what bind expects.
    View root = inflater.inflate(R.layout.layout_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Storing the id before searching lets a break from any of the three checks leave id naming
      // that view for the message below.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new LayoutBaseBinding((LinearLayoutCompat) rootView, container, titleBar, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
