/*
 * Holds typed references to the thirteen views in the activity_google_authentication layout, whose
 * root is a ScrollView. inflate creates the view tree and passes it to bind. bind resolves each
 * view by id in field order. It either returns a fully populated instance or throws, naming the
 * first id it could not find. Three fields are TextInputEditText and three are TextInputLayout,
 * and each of them is found by its own id.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityGoogleAuthenticationBinding implements ViewBinding {
  /**
   * The ScrollView root is kept private and exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton confirmBtn;

  @NonNull
  public final TextInputEditText confirmExtraCodeView;

  @NonNull
  public final TextInputLayout confirmExtraCodeViewayoutView;

  @NonNull
  public final LinearLayoutCompat extraCodeContainer;

  @NonNull
  public final TextView extraCodeTipsView;

  @NonNull
  public final TextInputEditText extraCodeView;

  @NonNull
  public final TextInputLayout extraCodeViewayoutView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextInputEditText inputGoogleCodeView;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView keyView;

  @NonNull
  public final TextView tipsView;

  @NonNull
  public final TextView userNameView;

  /**
   * Takes the root and all thirteen views in field order. It is private, so the only way to get an
   * instance is through bind after every lookup has passed.
   */
  private ActivityGoogleAuthenticationBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton confirmBtn, @NonNull TextInputEditText confirmExtraCodeView,
      @NonNull TextInputLayout confirmExtraCodeViewayoutView,
      @NonNull LinearLayoutCompat extraCodeContainer, @NonNull TextView extraCodeTipsView,
      @NonNull TextInputEditText extraCodeView,
      @NonNull TextInputLayout extraCodeViewayoutView, @NonNull ImageView imageView,
      @NonNull TextInputEditText inputGoogleCodeView, @NonNull TextInputLayout inputLayout,
      @NonNull TextView keyView, @NonNull TextView tipsView, @NonNull TextView userNameView) {
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.confirmExtraCodeView = confirmExtraCodeView;
    this.confirmExtraCodeViewayoutView = confirmExtraCodeViewayoutView;
    this.extraCodeContainer = extraCodeContainer;
    this.extraCodeTipsView = extraCodeTipsView;
    this.extraCodeView = extraCodeView;
    this.extraCodeViewayoutView = extraCodeViewayoutView;
    this.imageView = imageView;
    this.inputGoogleCodeView = inputGoogleCodeView;
    this.inputLayout = inputLayout;
    this.keyView = keyView;
    this.tipsView = tipsView;
    this.userNameView = userNameView;
  }

  /**
   * Returns the same ScrollView instance that bind received, typed as ScrollView rather than View.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to inflate. Here parent only supplies layout params, and
    // attaching happens below through addView. parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_google_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If bind then throws for a missing view, a root attached above is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleAuthenticationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order. Whatever value id holds when a lookup fails is the id the
      // exception reports.
      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.confirmExtraCodeView;
      TextInputEditText confirmExtraCodeView = ViewBindings.findChildViewById(rootView, id);
      if (confirmExtraCodeView == null) {
        break missingId;
      }

      id = R.id.confirmExtraCodeViewayoutView;
      TextInputLayout confirmExtraCodeViewayoutView = ViewBindings.findChildViewById(rootView, id);
      if (confirmExtraCodeViewayoutView == null) {
        break missingId;
      }

      id = R.id.extraCodeContainer;
      LinearLayoutCompat extraCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraCodeContainer == null) {
        break missingId;
      }

      id = R.id.extraCodeTipsView;
      TextView extraCodeTipsView = ViewBindings.findChildViewById(rootView, id);
      if (extraCodeTipsView == null) {
        break missingId;
      }

      id = R.id.extraCodeView;
      TextInputEditText extraCodeView = ViewBindings.findChildViewById(rootView, id);
      if (extraCodeView == null) {
        break missingId;
      }

      id = R.id.extraCodeViewayoutView;
      TextInputLayout extraCodeViewayoutView = ViewBindings.findChildViewById(rootView, id);
      if (extraCodeViewayoutView == null) {
        break missingId;
      }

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

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.keyView;
      TextView keyView = ViewBindings.findChildViewById(rootView, id);
      if (keyView == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.userNameView;
      TextView userNameView = ViewBindings.findChildViewById(rootView, id);
      if (userNameView == null) {
        break missingId;
      }

      // Constructor arguments follow field order. The cast throws ClassCastException, before any
      // field is set, if the layout root is not a ScrollView.
      return new ActivityGoogleAuthenticationBinding((ScrollView) rootView, confirmBtn,
          confirmExtraCodeView, confirmExtraCodeViewayoutView, extraCodeContainer, extraCodeTipsView,
          extraCodeView, extraCodeViewayoutView, imageView, inputGoogleCodeView, inputLayout,
          keyView, tipsView, userNameView);
    }
    // Converts the failing int id into its full resource name for the message. For example, a
    // layout that lacks userNameView reports that id only after all twelve earlier lookups have
    // succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
