/*
 * Holds typed references to the ten views inside the activity_new_base_home layout, under a
 * ConstraintLayout root. inflate creates the view tree, attaches it if asked, and hands it to
 * bind. bind resolves every view by id and builds the binding only if all ten exist, throwing on
 * the first that is missing.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class ActivityNewBaseHomeBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. The ten public fields are the children that callers work
   * with.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat alertContainer;

  @NonNull
  public final TextView deviceIdView;

  /**
   * A ConstraintLayout like the root, but a separate view that bind finds by its own id under the
   * root. It is not the object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout deviceInfoView;

  @NonNull
  public final TextView expireTimeView;

  @NonNull
  public final TextView expiredAlert;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final TextView versionView;

  /**
   * Private and called from bind only after every lookup succeeds, which is what keeps all fields
   * non-null.
   */
  private ActivityNewBaseHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat alertContainer, @NonNull TextView deviceIdView,
      @NonNull ConstraintLayout deviceInfoView, @NonNull TextView expireTimeView,
      @NonNull TextView expiredAlert, @NonNull FrameLayout fragmentContainer,
      @NonNull AppCompatImageView iconView, @NonNull ImageView statusImage,
      @NonNull TextView statusView, @NonNull TextView versionView) {
    this.rootView = rootView;
    this.alertContainer = alertContainer;
    this.deviceIdView = deviceIdView;
    this.deviceInfoView = deviceInfoView;
    this.expireTimeView = expireTimeView;
    this.expiredAlert = expiredAlert;
    this.fragmentContainer = fragmentContainer;
    this.iconView = iconView;
    this.statusImage = statusImage;
    this.statusView = statusView;
    this.versionView = versionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewBaseHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewBaseHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and leaves attaching to addView below. addView
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_new_base_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root that was already attached above stays inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityNewBaseHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups follow field order. The first null lookup stops the rest and leaves its id in id.
      id = R.id.alertContainer;
      LinearLayoutCompat alertContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertContainer == null) {
        break missingId;
      }

      id = R.id.deviceIdView;
      TextView deviceIdView = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdView == null) {
        break missingId;
      }

      id = R.id.deviceInfoView;
      ConstraintLayout deviceInfoView = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoView == null) {
        break missingId;
      }

      id = R.id.expireTimeView;
      TextView expireTimeView = ViewBindings.findChildViewById(rootView, id);
      if (expireTimeView == null) {
        break missingId;
      }

      id = R.id.expiredAlert;
      TextView expiredAlert = ViewBindings.findChildViewById(rootView, id);
      if (expiredAlert == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The field is camelCase iconView, but the id it comes from is R.id.icon_view, so search
      // layouts for icon_view.
      id = R.id.icon_view;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.statusImage;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.statusView;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.versionView;
      TextView versionView = ViewBindings.findChildViewById(rootView, id);
      if (versionView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, otherwise it throws
      // ClassCastException.
      return new ActivityNewBaseHomeBinding((ConstraintLayout) rootView, alertContainer,
          deviceIdView, deviceInfoView, expireTimeView, expiredAlert, fragmentContainer, iconView,
          statusImage, statusView, versionView);
    }
    // For example, if statusImage is absent, the message names statusImage even when statusView
    // and versionView are also absent, because lookup stops at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
