/*
 * Binds the dialog_download_complete layout to typed references to its root ConstraintLayout and
 * five children: a close image, two buttons, a ConstraintLayout and a text view. Both inflate
 * overloads end in bind, which looks up every child by id and passes them to the private
 * constructor. A returned instance therefore holds all five views, and a missing view aborts with
 * a NullPointerException instead. Instances keep no state beyond these final references.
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

public final class DialogDownloadCompleteBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which can return it as ConstraintLayout because bind
   * casts the root to that type before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppCompatButton openBtn;

  @NonNull
  public final AppCompatButton sendBtn;

  @NonNull
  public final ConstraintLayout warningImage;

  @NonNull
  public final AppCompatTextView warningTips;

  /**
   * Only bind calls this, after checking each child, so no field is ever null.
   */
  private DialogDownloadCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppCompatButton openBtn,
      @NonNull AppCompatButton sendBtn, @NonNull ConstraintLayout warningImage,
      @NonNull AppCompatTextView warningTips) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.openBtn = openBtn;
    this.sendBtn = sendBtn;
    this.warningImage = warningImage;
    this.warningTips = warningTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, because the inflater's attach mode returns the parent
    // rather than the layout root, and bind needs the root; a given parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.dialog_download_complete, parent, false);
    // Callers must pass a non-null parent whenever attachToParent is true, since addView is called
    // on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadCompleteBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out with id still holding that view's id, so the order of checks
    // decides which view is named. For example, if openBtn and sendBtn are both absent, id stops
    // at R.id.openBtn.
    missingId: {
      id = R.id.closeView;
      // findChildViewById searches beneath rootView, not rootView itself, and its cast is
      // unchecked, so a view of another class under this id throws ClassCastException here.
      AppCompatImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.openBtn;
      AppCompatButton openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      AppCompatButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.warningImage;
      ConstraintLayout warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warningTips;
      AppCompatTextView warningTips = ViewBindings.findChildViewById(rootView, id);
      if (warningTips == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout, or this cast throws.
      return new DialogDownloadCompleteBinding((ConstraintLayout) rootView, closeView, openBtn,
          sendBtn, warningImage, warningTips);
    }
    // The resource name has the form package:id/entry, for example ending in id/openBtn, so the
    // message names the layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
