/*
 * Binds a ConstraintLayout row that contains one languageView text. The root doubles as the
 * languageLayout field. bind must find languageView under it before constructing the binding, and
 * otherwise throws a NullPointerException that names the id.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class LayoutLanguageSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, cast in bind before any lookup, so it and getRoot refer to the same object.
   */
  @NonNull
  public final ConstraintLayout languageLayout;

  @NonNull
  public final TextView languageView;

  private LayoutLanguageSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout languageLayout, @NonNull TextView languageView) {
    this.rootView = rootView;
    this.languageLayout = languageLayout;
    this.languageView = languageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLanguageSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLanguageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_language_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLanguageSettingBinding bind(@NonNull View rootView) {
    // This cast runs before the labeled block, so a wrong root type fails with ClassCastException
    // before the child lookup is tried.
    ConstraintLayout languageLayout = (ConstraintLayout) rootView;

    int id;
    missingId: {
      // languageView is the only child searched, so a break from this check is the only way to
      // reach the exception below.
      id = R.id.languageView;
      TextView languageView = ViewBindings.findChildViewById(rootView, id);
      if (languageView == null) {
        break missingId;
      }

      return new LayoutLanguageSettingBinding((ConstraintLayout) rootView, languageLayout,
          languageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
