/*
 * Binds layout fragment_register to typed fields under a ConstraintLayout root: three area text
 * views, two devider text views, an ImageView named qrScanner, a TextInputEditText and a tips
 * TextView. inflate produces the tree and delegates to bind. bind fetches the eight children one
 * by one and either returns a fully populated binding or throws naming the first ID it failed to
 * find.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView area1;

  @NonNull
  public final AppCompatTextView area2;

  @NonNull
  public final AppCompatTextView area3;

  @NonNull
  public final AppCompatTextView devider1;

  @NonNull
  public final AppCompatTextView devider2;

  @NonNull
  public final ImageView qrScanner;

  @NonNull
  public final TextInputEditText regCodeEditView;

  @NonNull
  public final TextView tipsView;

  /**
   * Only called from bind after all eight lookups succeed. It just stores the references, so the
   * binding shares its views with the tree rather than holding copies.
   */
  private FragmentRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView area1, @NonNull AppCompatTextView area2,
      @NonNull AppCompatTextView area3, @NonNull AppCompatTextView devider1,
      @NonNull AppCompatTextView devider2, @NonNull ImageView qrScanner,
      @NonNull TextInputEditText regCodeEditView, @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.area1 = area1;
    this.area2 = area2;
    this.area3 = area3;
    this.devider1 = devider1;
    this.devider2 = devider2;
    this.qrScanner = qrScanner;
    this.regCodeEditView = regCodeEditView;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Returns the binding, not the parent. With attachToParent true, addView(View) makes the root
   * the parent's last child, and getRoot still gives that root.
   */
  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // With eight checks in sequence, a layout that lacks both devider2 and tipsView fails at
    // devider2, the fifth lookup. qrScanner, regCodeEditView and tipsView are then not searched,
    // so supplying one absent ID can reveal the next one on the following run.
    missingId: {
      id = R.id.area1;
      AppCompatTextView area1 = ViewBindings.findChildViewById(rootView, id);
      if (area1 == null) {
        break missingId;
      }

      id = R.id.area2;
      AppCompatTextView area2 = ViewBindings.findChildViewById(rootView, id);
      if (area2 == null) {
        break missingId;
      }

      id = R.id.area3;
      AppCompatTextView area3 = ViewBindings.findChildViewById(rootView, id);
      if (area3 == null) {
        break missingId;
      }

      id = R.id.devider1;
      AppCompatTextView devider1 = ViewBindings.findChildViewById(rootView, id);
      if (devider1 == null) {
        break missingId;
      }

      id = R.id.devider2;
      AppCompatTextView devider2 = ViewBindings.findChildViewById(rootView, id);
      if (devider2 == null) {
        break missingId;
      }

      id = R.id.qrScanner;
      ImageView qrScanner = ViewBindings.findChildViewById(rootView, id);
      if (qrScanner == null) {
        break missingId;
      }

      id = R.id.regCodeEditView;
      TextInputEditText regCodeEditView = ViewBindings.findChildViewById(rootView, id);
      if (regCodeEditView == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // The root cast runs last, after all children are found, so a wrong root type shows up as
      // ClassCastException rather than as the missing-view exception.
      return new FragmentRegisterBinding((ConstraintLayout) rootView, area1, area2, area3, devider1,
          devider2, qrScanner, regCodeEditView, tipsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
