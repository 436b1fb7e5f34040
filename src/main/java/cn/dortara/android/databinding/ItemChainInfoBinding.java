/*
 * Inflates or wraps the item_chain_info layout and holds typed references to its ConstraintLayout
 * root and five views inside it. Both inflate overloads end in bind. bind looks each child up by
 * id in a fixed order and, once all are found, passes them to the private constructor. The first
 * id that cannot be found ends the lookups with a NullPointerException naming that id. Every field
 * is final and set once, so a binding never changes after bind returns.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemChainInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView balanceView;

  @NonNull
  public final LinearLayoutCompat btnGroupView;

  @NonNull
  public final ConstraintLayout chainMainView;

  @NonNull
  public final AppCompatTextView chainView;

  /**
   * tokenView is a CheckedTextView, so its checked state can be read and set directly through this
   * field.
   */
  @NonNull
  public final CheckedTextView tokenView;

  private ItemChainInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView balanceView, @NonNull LinearLayoutCompat btnGroupView,
      @NonNull ConstraintLayout chainMainView, @NonNull AppCompatTextView chainView,
      @NonNull CheckedTextView tokenView) {
    this.rootView = rootView;
    this.balanceView = balanceView;
    this.btnGroupView = btnGroupView;
    this.chainMainView = chainMainView;
    this.chainView = chainView;
    this.tokenView = tokenView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChainInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChainInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // here would make inflate return the parent instead of the item root, so attaching is done
    // separately with addView.
    View root = inflater.inflate(R.layout.item_chain_info, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChainInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run in the order below, so when several ids are absent only the first is reported.
    // For example, with balanceView present and btnGroupView absent, id still holds
    // R.id.btnGroupView when the block is left.
    missingId: {
      id = R.id.balanceView;
      AppCompatTextView balanceView = ViewBindings.findChildViewById(rootView, id);
      if (balanceView == null) {
        break missingId;
      }

      id = R.id.btnGroupView;
      LinearLayoutCompat btnGroupView = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupView == null) {
        break missingId;
      }

      id = R.id.chainMainView;
      ConstraintLayout chainMainView = ViewBindings.findChildViewById(rootView, id);
      if (chainMainView == null) {
        break missingId;
      }

      id = R.id.chainView;
      AppCompatTextView chainView = ViewBindings.findChildViewById(rootView, id);
      if (chainView == null) {
        break missingId;
      }

      id = R.id.tokenView;
      CheckedTextView tokenView = ViewBindings.findChildViewById(rootView, id);
      if (tokenView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root class makes it
      // throw ClassCastException.
      return new ItemChainInfoBinding((ConstraintLayout) rootView, balanceView, btnGroupView,
          chainMainView, chainView, tokenView);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
