/*
 * Inflates or wraps the item_pub_key layout, whose root is a TableLayout, and keeps typed
 * references to two TextViews and two TableRows inside it. bind resolves the four children by id,
 * in order, before constructing the binding, so an instance only exists when every child was
 * found. A missing child raises a NullPointerException naming its id.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemPubKeyBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView keyContentView;

  @NonNull
  public final TextView keyIdView;

  /**
   * rowContent and rowKeyId are the TableRow views themselves. They are held alongside the text
   * views so a whole row, for example its visibility, can be changed without walking the view
   * tree.
   */
  @NonNull
  public final TableRow rowContent;

  @NonNull
  public final TableRow rowKeyId;

  private ItemPubKeyBinding(@NonNull TableLayout rootView, @NonNull TextView keyContentView,
      @NonNull TextView keyIdView, @NonNull TableRow rowContent, @NonNull TableRow rowKeyId) {
    this.rootView = rootView;
    this.keyContentView = keyContentView;
    this.keyIdView = keyIdView;
    this.rowContent = rowContent;
    this.rowKeyId = rowKeyId;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPubKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPubKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pub_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPubKeyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.keyContentView;
      TextView keyContentView = ViewBindings.findChildViewById(rootView, id);
      if (keyContentView == null) {
        break missingId;
      }

      id = R.id.keyIdView;
      TextView keyIdView = ViewBindings.findChildViewById(rootView, id);
      if (keyIdView == null) {
        break missingId;
      }

      id = R.id.rowContent;
      TableRow rowContent = ViewBindings.findChildViewById(rootView, id);
      if (rowContent == null) {
        break missingId;
      }

      id = R.id.rowKeyId;
      TableRow rowKeyId = ViewBindings.findChildViewById(rootView, id);
      if (rowKeyId == null) {
        break missingId;
      }

      // Unlike the other bindings here, the root is cast to TableLayout; a layout whose root is
      // anything else fails here with ClassCastException.
      return new ItemPubKeyBinding((TableLayout) rootView, keyContentView, keyIdView, rowContent,
          rowKeyId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
