/*
 * Binds the dialog_import_file_type_confirm layout to typed references to its ConstraintLayout
 * root and six children: cancel and confirm buttons under the field names cacelBtn and confirmBtn,
 * a close image, a TextView, a LinearLayoutCompat and a nested ConstraintLayout. The inflate
 * overloads build the view tree, attach it only on request, and then call bind. bind checks each
 * id in declaration order and constructs the binding only when all six are found. A missing child
 * ends the call with a NullPointerException instead.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class DialogImportFileTypeConfirmBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as the ConstraintLayout that bind cast it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton cacelBtn;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton confirmBtn;

  /**
   * Typed as plain TextView, unlike the AppCompat text views in this package, so the layout may
   * declare it either way.
   */
  @NonNull
  public final TextView fileSupportedView;

  /**
   * A LinearLayoutCompat, so callers can fill or change its child rows at run time.
   */
  @NonNull
  public final LinearLayoutCompat fileTypes;

  @NonNull
  public final ConstraintLayout warningImage;

  /**
   * Called only from bind, after all six lookups have succeeded.
   */
  private DialogImportFileTypeConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton cacelBtn, @NonNull AppCompatImageView closeView,
      @NonNull AppCompatButton confirmBtn, @NonNull TextView fileSupportedView,
      @NonNull LinearLayoutCompat fileTypes, @NonNull ConstraintLayout warningImage) {
    this.rootView = rootView;
    this.cacelBtn = cacelBtn;
    this.closeView = closeView;
    this.confirmBtn = confirmBtn;
    this.fileSupportedView = fileSupportedView;
    this.fileTypes = fileTypes;
    this.warningImage = warningImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImportFileTypeConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, leaving the caller to place the root, for example as dialog
    // content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImportFileTypeConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the return value as the layout root. Passing true would return the parent and
    // break the bind call below.
    View root = inflater.inflate(R.layout.dialog_import_file_type_confirm, parent, false);
    // Attaching needs a non-null parent, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImportFileTypeConfirmBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A null lookup breaks to the throw with id left at the failed lookup. If cacelBtn resolves
    // but closeView does not, the error names closeView, and confirmBtn and later ids are not
    // checked.
    missingId: {
      id = R.id.cacelBtn;
      // findChildViewById looks only beneath rootView and casts unchecked, so a view of another
      // class under this id raises ClassCastException.
      AppCompatButton cacelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cacelBtn == null) {
        break missingId;
      }

      id = R.id.closeView;
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.fileSupportedView;
      TextView fileSupportedView = ViewBindings.findChildViewById(rootView, id);
      if (fileSupportedView == null) {
        break missingId;
      }

      id = R.id.fileTypes;
      LinearLayoutCompat fileTypes = ViewBindings.findChildViewById(rootView, id);
      if (fileTypes == null) {
        break missingId;
      }

      id = R.id.warningImage;
      ConstraintLayout warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root, or this cast throws.
      return new DialogImportFileTypeConfirmBinding((ConstraintLayout) rootView, cacelBtn,
          closeView, confirmBtn, fileSupportedView, fileTypes, warningImage);
    }
    // The id is mapped to a name like package:id/fileTypes for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
