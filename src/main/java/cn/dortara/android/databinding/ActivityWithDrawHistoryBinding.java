/*
 * Binds activity_with_draw_history to typed fields. inflate builds the layout unattached, adds it
 * to parent when asked, then calls bind. bind looks up all five children by id and throws
 * NullPointerException naming the first one missing. The private constructor sets every final
 * field once, so a binding that exists never holds a null view.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

/**
 * Typed references to the views of R.layout.activity_with_draw_history: the childTitleBar Toolbar
 * with its titleView, the balance and contract-address texts, and the listView of records.
 */
public final class ActivityWithDrawHistoryBinding implements ViewBinding {
  /**
   * Returned by getRoot; an activity passes it to setContentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView balanceView;

  @NonNull
  public final Toolbar childTitleBar;

  @NonNull
  public final TextView contractAddress;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final AppCompatTextView titleView;

  private ActivityWithDrawHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView balanceView, @NonNull Toolbar childTitleBar,
      @NonNull TextView contractAddress, @NonNull RecyclerView listView,
      @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.balanceView = balanceView;
    this.childTitleBar = childTitleBar;
    this.contractAddress = contractAddress;
    this.listView = listView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWithDrawHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form gives a detached view, for callers that attach the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWithDrawHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, not parent, while parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.activity_with_draw_history, parent, false);
    // With attachToParent true, parent must not be null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWithDrawHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Checked in field order; the first id not found is the one named in the exception.
      id = R.id.balanceView;
      TextView balanceView = ViewBindings.findChildViewById(rootView, id);
      if (balanceView == null) {
        break missingId;
      }

      id = R.id.childTitleBar;
      Toolbar childTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (childTitleBar == null) {
        break missingId;
      }

      id = R.id.contractAddress;
      TextView contractAddress = ViewBindings.findChildViewById(rootView, id);
      if (contractAddress == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The cast fails unless the root is a ConstraintLayout.
      return new ActivityWithDrawHistoryBinding((ConstraintLayout) rootView, balanceView,
          childTitleBar, contractAddress, listView, titleView);
    }
    // Reached only through a break, so id holds the id that was not found; getResourceName turns
    // it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
