/*
 * Inflates the dialog_confirm_mnemonic_code layout and binds its root ConstraintLayout plus four
 * child views: a close image, a button, a warning image and a text view. Both inflate overloads
 * reach bind, which looks up closeView, confirm_button, warningImage and warningTips in that
 * order. bind builds the instance only when all four are present. The first absent id stops the
 * search and is named in a NullPointerException.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogConfirmMnemonicCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final AppCompatImageView warningImage;

  @NonNull
  public final AppCompatTextView warningTips;

  private DialogConfirmMnemonicCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppCompatButton confirmButton,
      @NonNull AppCompatImageView warningImage, @NonNull AppCompatTextView warningTips) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.confirmButton = confirmButton;
    this.warningImage = warningImage;
    this.warningTips = warningTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmMnemonicCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmMnemonicCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView below rather than by the inflater, so root is always
    // the inflated view; true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_confirm_mnemonic_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmMnemonicCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message.
    int id;
    missingId: {
      id = R.id.closeView;
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.warningImage;
      AppCompatImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warningTips;
      AppCompatTextView warningTips = ViewBindings.findChildViewById(rootView, id);
      if (warningTips == null) {
        break missingId;
      }

      // The constructor is reached only with four non-null views; the root must be a
      // ConstraintLayout or the cast throws.
      return new DialogConfirmMnemonicCodeBinding((ConstraintLayout) rootView, closeView,
          confirmButton, warningImage, warningTips);
    }
    // Example: with closeView and confirm_button present but warningImage missing, the message
    // names warningImage, and warningTips is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
