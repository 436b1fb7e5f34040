/*
 * Binds the fragment_withdraw_address layout, whose FrameLayout root is exposed both through
 * getRoot and as the drawerLayout field, next to a list and a result container found by id. The
 * inflate overloads build the tree and defer to bind, which fails with the first missing id.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class FragmentWithdrawAddressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView: bind assigns the root view, cast to FrameLayout, to both fields.
   */
  @NonNull
  public final FrameLayout drawerLayout;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final LinearLayoutCompat resultLayout;

  private FragmentWithdrawAddressBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout drawerLayout, @NonNull RecyclerView listView,
      @NonNull LinearLayoutCompat resultLayout) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.listView = listView;
    this.resultLayout = resultLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWithdrawAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWithdrawAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value, so bind sees the layout's own FrameLayout
    // rather than the parent; parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_withdraw_address, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWithdrawAddressBinding bind(@NonNull View rootView) {
    // The root itself serves as the drawer layout.
    FrameLayout drawerLayout = (FrameLayout) rootView;

    // The first missing child breaks out with its id for the error message.
    int id;
    // The root cast above runs before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException even when children are missing. listView is checked before resultLayout
    // and is the one named when both are absent.
    missingId: {
      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.resultLayout;
      LinearLayoutCompat resultLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultLayout == null) {
        break missingId;
      }

      return new FragmentWithdrawAddressBinding((FrameLayout) rootView, drawerLayout, listView,
          resultLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
