/*
 * Binds the dialog_infomation layout, whose ConstraintLayout root holds one required text view
 * named warningTips. inflate creates the tree and calls bind, which looks the text view up and
 * constructs the binding. If warningTips is absent, bind throws a NullPointerException naming it.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogInfomationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView warningTips;

  /**
   * Only bind calls this, once warningTips is known to be non-null.
   */
  private DialogInfomationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView warningTips) {
    this.rootView = rootView;
    this.warningTips = warningTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfomationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfomationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the layout root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.dialog_infomation, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfomationBinding bind(@NonNull View rootView) {
    // Looks up the required child view; if missing, it is reported by its resource name.
    int id;
    missingId: {
      id = R.id.warningTips;
      // The search skips rootView itself and casts unchecked, so a non-AppCompatTextView under
      // this id throws ClassCastException.
      AppCompatTextView warningTips = ViewBindings.findChildViewById(rootView, id);
      if (warningTips == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast.
      return new DialogInfomationBinding((ConstraintLayout) rootView, warningTips);
    }
    // Produces a name of the form package:id/warningTips for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
