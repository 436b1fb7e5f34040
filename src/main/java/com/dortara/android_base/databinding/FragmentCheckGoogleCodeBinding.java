/*
 * Binds the layout inflated below to a LinearLayoutCompat root and three required children: an
 * ImageView, a TextInputEditText and a TextView. Both inflate overloads end in bind, which looks
 * up each id in turn and constructs the binding only when all three are present. Otherwise it
 * throws a NullPointerException naming the missing id.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentCheckGoogleCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextInputEditText inputGoogleCodeView;

  @NonNull
  public final TextView tipsView;

  /**
   * Private; bind supplies arguments it has already checked for null.
   */
  private FragmentCheckGoogleCodeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView imageView, @NonNull TextInputEditText inputGoogleCodeView,
      @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.inputGoogleCodeView = inputGoogleCodeView;
    this.tipsView = tipsView;
  }

  /**
   * Typed as LinearLayoutCompat to match the cast in bind.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCheckGoogleCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckGoogleCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is always the layout root; the optional parent only
    // affects layout params.
    View root = inflater.inflate(R.layout.fragment_check_google_code, parent, false);
    // Needs a non-null parent when true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckGoogleCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // id is set before each lookup, so after a break it still names the view that was not found;
    // imageView is checked first, so its absence is reported even if the others are also missing.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.inputGoogleCodeView;
      TextInputEditText inputGoogleCodeView = ViewBindings.findChildViewById(rootView, id);
      if (inputGoogleCodeView == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // Reached only with all three views found; the cast throws ClassCastException if the root is
      // not a LinearLayoutCompat.
      return new FragmentCheckGoogleCodeBinding((LinearLayoutCompat) rootView, imageView,
          inputGoogleCodeView, tipsView);
    }
    // For example, a missing tipsView yields a message ending in its resource name, in
    // package:id/tipsView form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
