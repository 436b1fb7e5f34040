/*
 * Inflates or wraps the item_key_list layout, giving typed access to its ConstraintLayout root, a
 * LinearLayoutCompat container, a TextView and an AppCompatImageView. Either inflate overload
 * leads to bind. bind finds the three children by id and passes them, with the cast root, to the
 * private constructor. If it cannot find one, it throws a NullPointerException naming the first
 * such id.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemKeyListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * keyListContainer is typed as LinearLayoutCompat, so views can be added to or removed from it
   * through this field.
   */
  @NonNull
  public final LinearLayoutCompat keyListContainer;

  @NonNull
  public final TextView keyUseText;

  @NonNull
  public final AppCompatImageView scanView;

  private ItemKeyListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat keyListContainer, @NonNull TextView keyUseText,
      @NonNull AppCompatImageView scanView) {
    this.rootView = rootView;
    this.keyListContainer = keyListContainer;
    this.keyUseText = keyUseText;
    this.scanView = scanView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKeyListBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument overload inflates without a parent. The root's own layout_ attributes
    // therefore get no parent to build params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKeyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_key_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKeyListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The search order is keyListContainer, keyUseText, scanView. If, say, both keyUseText and
    // scanView are missing, the message names keyUseText.
    missingId: {
      id = R.id.keyListContainer;
      LinearLayoutCompat keyListContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyListContainer == null) {
        break missingId;
      }

      id = R.id.keyUseText;
      TextView keyUseText = ViewBindings.findChildViewById(rootView, id);
      if (keyUseText == null) {
        break missingId;
      }

      id = R.id.scanView;
      AppCompatImageView scanView = ViewBindings.findChildViewById(rootView, id);
      if (scanView == null) {
        break missingId;
      }

      return new ItemKeyListBinding((ConstraintLayout) rootView, keyListContainer, keyUseText,
          scanView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
