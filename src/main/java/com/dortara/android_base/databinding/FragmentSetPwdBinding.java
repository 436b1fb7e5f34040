/*
 * Binds layout fragment_set_pwd to typed fields under a LinearLayoutCompat root: two
 * TextInputEditText inputs, a nested LinearLayoutCompat, a TextView and four CheckedTextView tips.
 * Instances come only from bind, which inflate calls after building the tree. bind looks up the
 * eight children in a fixed order and throws with the first absent ID, so every field on a
 * returned binding refers to a view from that one tree.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentSetPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextInputEditText confirmPwdEditView;

  @NonNull
  public final TextInputEditText pwdEditView;

  /**
   * Shares the root's class, so type checks will not catch getRoot used where pwdTipsLayout is
   * meant, or the reverse.
   */
  @NonNull
  public final LinearLayoutCompat pwdTipsLayout;

  @NonNull
  public final TextView tipsView;

  /**
   * The four tipsView* fields are CheckedTextView, so each carries its own checked state that
   * callers can set independently of the others.
   */
  @NonNull
  public final CheckedTextView tipsViewLowerCase;

  @NonNull
  public final CheckedTextView tipsViewMinLengh;

  @NonNull
  public final CheckedTextView tipsViewNumber;

  @NonNull
  public final CheckedTextView tipsViewUpperCase;

  private FragmentSetPwdBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextInputEditText confirmPwdEditView, @NonNull TextInputEditText pwdEditView,
      @NonNull LinearLayoutCompat pwdTipsLayout, @NonNull TextView tipsView,
      @NonNull CheckedTextView tipsViewLowerCase, @NonNull CheckedTextView tipsViewMinLengh,
      @NonNull CheckedTextView tipsViewNumber, @NonNull CheckedTextView tipsViewUpperCase) {
    this.rootView = rootView;
    this.confirmPwdEditView = confirmPwdEditView;
    this.pwdEditView = pwdEditView;
    this.pwdTipsLayout = pwdTipsLayout;
    this.tipsView = tipsView;
    this.tipsViewLowerCase = tipsViewLowerCase;
    this.tipsViewMinLengh = tipsViewMinLengh;
    this.tipsViewNumber = tipsViewNumber;
    this.tipsViewUpperCase = tipsViewUpperCase;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated fresh on every call, so each binding returned from inflate refers to
    // a new tree, and two calls never share views.
    View root = inflater.inflate(R.layout.fragment_set_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetPwdBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // Lookup order is confirmPwdEditView, pwdEditView, pwdTipsLayout, tipsView, then the four tips
    // as listed. If only tipsViewNumber is absent, the first six lookups succeed and the seventh
    // breaks out.
    missingId: {
      id = R.id.confirmPwdEditView;
      TextInputEditText confirmPwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEditView == null) {
        break missingId;
      }

      id = R.id.pwdEditView;
      TextInputEditText pwdEditView = ViewBindings.findChildViewById(rootView, id);
      if (pwdEditView == null) {
        break missingId;
      }

      id = R.id.pwdTipsLayout;
      LinearLayoutCompat pwdTipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdTipsLayout == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.tipsViewLowerCase;
      CheckedTextView tipsViewLowerCase = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewLowerCase == null) {
        break missingId;
      }

      id = R.id.tipsViewMinLengh;
      CheckedTextView tipsViewMinLengh = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewMinLengh == null) {
        break missingId;
      }

      id = R.id.tipsViewNumber;
      CheckedTextView tipsViewNumber = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewNumber == null) {
        break missingId;
      }

      id = R.id.tipsViewUpperCase;
      CheckedTextView tipsViewUpperCase = ViewBindings.findChildViewById(rootView, id);
      if (tipsViewUpperCase == null) {
        break missingId;
      }

      // Every argument except the root has passed its null check above. Only the root cast can
      // still fail here, with ClassCastException.
      return new FragmentSetPwdBinding((LinearLayoutCompat) rootView, confirmPwdEditView,
          pwdEditView, pwdTipsLayout, tipsView, tipsViewLowerCase, tipsViewMinLengh,
          tipsViewNumber, tipsViewUpperCase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
