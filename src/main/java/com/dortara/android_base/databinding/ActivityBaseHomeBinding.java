/*
 * Gives typed access to the views of activity_base_home, whose root must be a CoordinatorLayout.
 * inflate builds the tree and passes its root to bind, which looks up seventeen descendants by id
 * in a fixed order and builds the binding only if none is missing. Two fields are named
 * differently from their ids: appBar comes from R.id.app_bar and toolbarLayout from
 * R.id.toolbar_layout. The instance holds only these final references, all taken from one tree.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityBaseHomeBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed through getRoot as a CoordinatorLayout; each public field
   * is found beneath it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayoutCompat alertContainer;

  /**
   * Bound from R.id.app_bar, not from an id spelled like the field, so renaming that id in the
   * layout means changing its lookup in bind as well.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView deviceAliasView;

  @NonNull
  public final TextView deviceIdView;

  @NonNull
  public final TextView deviceNameView1;

  @NonNull
  public final TextView expireTimeView;

  /**
   * bind requires this FrameLayout to exist, even for callers that never read it.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayoutCompat infoLayout;

  @NonNull
  public final TextView launchTime;

  @NonNull
  public final ImageView statusImage;

  /**
   * Looked up by its own id, so it is a different view from statusImage, and both must exist.
   */
  @NonNull
  public final ImageView statusImage1;

  @NonNull
  public final TextView statusView;

  /**
   * Looked up by its own id, separately from statusView, and equally required.
   */
  @NonNull
  public final TextView statusView1;

  @NonNull
  public final LinearLayoutCompat titleInfoLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound from R.id.toolbar_layout; like appBar, its field name is the camel-case form of that id.
   */
  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView versionView;

  /**
   * Only bind calls this, once every argument has passed its null check; it only assigns fields.
   */
  private ActivityBaseHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayoutCompat alertContainer, @NonNull AppBarLayout appBar,
      @NonNull TextView deviceAliasView, @NonNull TextView deviceIdView,
      @NonNull TextView deviceNameView1, @NonNull TextView expireTimeView,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayoutCompat infoLayout,
      @NonNull TextView launchTime, @NonNull ImageView statusImage, @NonNull ImageView statusImage1,
      @NonNull TextView statusView, @NonNull TextView statusView1,
      @NonNull LinearLayoutCompat titleInfoLayout, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull TextView versionView) {
    this.rootView = rootView;
    this.alertContainer = alertContainer;
    this.appBar = appBar;
    this.deviceAliasView = deviceAliasView;
    this.deviceIdView = deviceIdView;
    this.deviceNameView1 = deviceNameView1;
    this.expireTimeView = expireTimeView;
    this.fragmentContainer = fragmentContainer;
    this.infoLayout = infoLayout;
    this.launchTime = launchTime;
    this.statusImage = statusImage;
    this.statusImage1 = statusImage1;
    this.statusView = statusView;
    this.statusView1 = statusView1;
    this.titleInfoLayout = titleInfoLayout;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.versionView = versionView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout's own CoordinatorLayout; a
    // non-null parent still shapes its layout params.
    View root = inflater.inflate(R.layout.activity_base_home, parent, false);
    // parent is dereferenced only here, so a caller passing true must also pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in field order and stops at the first one missing. If only versionView is
   * absent, all sixteen earlier lookups succeed and the exception names versionView's id resource.
   * A view found under the right id but of the wrong class fails at its assignment with
   * ClassCastException.
   */
  @NonNull
  public static ActivityBaseHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    // Leaving this labelled block by break skips the constructor call, and id still holds the id
    // of the failed lookup for the message below.
    missingId: {
      id = R.id.alertContainer;
      LinearLayoutCompat alertContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertContainer == null) {
        break missingId;
      }

      // The id differs in spelling from the field, so this lookup, not the field name, decides
      // which view is bound.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.deviceAliasView;
      TextView deviceAliasView = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasView == null) {
        break missingId;
      }

      id = R.id.deviceIdView;
      TextView deviceIdView = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdView == null) {
        break missingId;
      }

      id = R.id.deviceNameView1;
      TextView deviceNameView1 = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameView1 == null) {
        break missingId;
      }

      id = R.id.expireTimeView;
      TextView expireTimeView = ViewBindings.findChildViewById(rootView, id);
      if (expireTimeView == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayoutCompat infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.launchTime;
      TextView launchTime = ViewBindings.findChildViewById(rootView, id);
      if (launchTime == null) {
        break missingId;
      }

      id = R.id.statusImage;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.statusImage1;
      ImageView statusImage1 = ViewBindings.findChildViewById(rootView, id);
      if (statusImage1 == null) {
        break missingId;
      }

      id = R.id.statusView;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.statusView1;
      TextView statusView1 = ViewBindings.findChildViewById(rootView, id);
      if (statusView1 == null) {
        break missingId;
      }

      id = R.id.titleInfoLayout;
      LinearLayoutCompat titleInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleInfoLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Same split between field and id name as appBar above.
      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.versionView;
      TextView versionView = ViewBindings.findChildViewById(rootView, id);
      if (versionView == null) {
        break missingId;
      }

      // The cast requires rootView to be a CoordinatorLayout; any other root type throws
      // ClassCastException after all the child lookups have passed.
      return new ActivityBaseHomeBinding((CoordinatorLayout) rootView, alertContainer, appBar,
          deviceAliasView, deviceIdView, deviceNameView1, expireTimeView, fragmentContainer,
          infoLayout, launchTime, statusImage, statusImage1, statusView, statusView1, titleInfoLayout,
          toolbar, toolbarLayout, versionView);
    }
    // getResourceName gives the full package:type/entry name, so the message shows which declared
    // id was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
