/*
 * Binds the layout_empty layout, whose root must be a ConstraintLayout, and exposes its single
 * imgView child. The inflate overloads build the tree and pass its root to bind. bind returns a
 * binding only when imgView is found and otherwise throws NullPointerException naming the missing
 * id resource.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class LayoutEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgView;

  private LayoutEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgView) {
    this.rootView = rootView;
    this.imgView = imgView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root stays the returned view; parent, when given, only
    // supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.layout_empty, parent, false);
    // Only this branch dereferences parent, so a caller passing true must also pass one.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one lookup, the only failure reported by name is a missing imgView; a root that is
   * not a ConstraintLayout fails at the cast instead.
   */
  @NonNull
  public static LayoutEmptyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    missingId: {
      id = R.id.imgView;
      AppCompatImageView imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      return new LayoutEmptyBinding((ConstraintLayout) rootView, imgView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
