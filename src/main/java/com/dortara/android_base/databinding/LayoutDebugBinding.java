/*
 * Binds a panel rooted at a LinearLayoutCompat holding four buttons: btnExportData, btnExportLog,
 * checkkk and close. bind finds the buttons in that order and stops at the first one absent,
 * throwing a NullPointerException that names it. The root is also exposed as debugOptLayout, so
 * the binding carries five view references plus getRoot, but only four are looked up.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class LayoutDebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton btnExportData;

  @NonNull
  public final AppCompatButton btnExportLog;

  @NonNull
  public final AppCompatButton checkkk;

  @NonNull
  public final AppCompatButton close;

  /**
   * Holds the same LinearLayoutCompat as rootView; bind assigns it by cast, not by id lookup.
   */
  @NonNull
  public final LinearLayoutCompat debugOptLayout;

  private LayoutDebugBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton btnExportData, @NonNull AppCompatButton btnExportLog,
      @NonNull AppCompatButton checkkk, @NonNull AppCompatButton close,
      @NonNull LinearLayoutCompat debugOptLayout) {
    this.rootView = rootView;
    this.btnExportData = btnExportData;
    this.btnExportLog = btnExportLog;
    this.checkkk = checkkk;
    this.close = close;
    this.debugOptLayout = debugOptLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_debug, parent, false);
    // With attachToParent true the parent must be non-null, since the root is added to it here;
    // inflation itself used the parent only for layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDebugBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is assigned before its lookup, so after a break id identifies exactly the button
      // that was not found.
      id = R.id.btnExportData;
      AppCompatButton btnExportData = ViewBindings.findChildViewById(rootView, id);
      if (btnExportData == null) {
        break missingId;
      }

      id = R.id.btnExportLog;
      AppCompatButton btnExportLog = ViewBindings.findChildViewById(rootView, id);
      if (btnExportLog == null) {
        break missingId;
      }

      id = R.id.checkkk;
      AppCompatButton checkkk = ViewBindings.findChildViewById(rootView, id);
      if (checkkk == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Cast after all button lookups succeed; a root that is not a LinearLayoutCompat throws
      // ClassCastException here rather than the missing-view exception.
      LinearLayoutCompat debugOptLayout = (LinearLayoutCompat) rootView;

      return new LayoutDebugBinding((LinearLayoutCompat) rootView, btnExportData, btnExportLog,
          checkkk, close, debugOptLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
