/*
 * Binds the dialog_shard_qrcode layout to typed references to its ConstraintLayout root, an inner
 * ConstraintLayout, an ImageView and a send button. inflate builds the tree and calls bind, which
 * checks the three ids in order and constructs the binding only when all are present. Otherwise
 * bind throws a NullPointerException naming the first missing id.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogShardQrcodeBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as the ConstraintLayout that bind cast it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentAria;

  /**
   * A plain ImageView, so callers can set a bitmap or drawable on it.
   */
  @NonNull
  public final ImageView qrcodeVew;

  @NonNull
  public final AppCompatButton sendButton;

  /**
   * Only bind calls this, after all three lookups have succeeded.
   */
  private DialogShardQrcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentAria, @NonNull ImageView qrcodeVew,
      @NonNull AppCompatButton sendButton) {
    this.rootView = rootView;
    this.contentAria = contentAria;
    this.qrcodeVew = qrcodeVew;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShardQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShardQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root for bind. Any parent that is given
    // supplies only layout params.
    View root = inflater.inflate(R.layout.dialog_shard_qrcode, parent, false);
    // Callers must give a non-null parent whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShardQrcodeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks here with id set to it; if content_aria is missing, qrcodeVew and
    // send_button are never looked up.
    missingId: {
      // The ids content_aria and send_button map to the camel-case fields contentAria and
      // sendButton.
      id = R.id.content_aria;
      ConstraintLayout contentAria = ViewBindings.findChildViewById(rootView, id);
      if (contentAria == null) {
        break missingId;
      }

      id = R.id.qrcodeVew;
      // The cast is unchecked, so a view under this id that is not an ImageView throws
      // ClassCastException.
      ImageView qrcodeVew = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeVew == null) {
        break missingId;
      }

      id = R.id.send_button;
      AppCompatButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new DialogShardQrcodeBinding((ConstraintLayout) rootView, contentAria, qrcodeVew,
          sendButton);
    }
    // Gives a name like package:id/send_button for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
