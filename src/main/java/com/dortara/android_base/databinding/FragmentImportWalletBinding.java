/*
 * Binds layout fragment_import_wallet: a LinearLayoutCompat root with two MaterialRadioButton
 * options, a TextView and a plain RadioGroup as descendants. The static inflate overloads and bind
 * form one path: inflate the tree, optionally attach it, then resolve each child by ID. The only
 * object ever returned is one whose four view fields are all non-null.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class FragmentImportWalletBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialRadioButton radioDownloadTemplate;

  @NonNull
  public final MaterialRadioButton radioImportFile;

  @NonNull
  public final TextView tipsView;

  /**
   * Typed as the framework RadioGroup here, unlike the field of the same name in
   * FragmentChooseWalletInitTypeBinding, so code shared between the two bindings cannot assume one
   * type.
   */
  @NonNull
  public final RadioGroup walletInitModeGroup;

  private FragmentImportWalletBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialRadioButton radioDownloadTemplate,
      @NonNull MaterialRadioButton radioImportFile, @NonNull TextView tipsView,
      @NonNull RadioGroup walletInitModeGroup) {
    this.rootView = rootView;
    this.radioDownloadTemplate = radioDownloadTemplate;
    this.radioImportFile = radioImportFile;
    this.tipsView = tipsView;
    this.walletInitModeGroup = walletInitModeGroup;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it is only used for the root's layout params at this point;
    // attaching happens in the next step, after inflation completes.
    View root = inflater.inflate(R.layout.fragment_import_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportWalletBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // Lookups happen in the fixed order radioDownloadTemplate, radioImportFile, tipsView,
    // walletInitModeGroup. With both radio buttons absent, the exception names
    // radioDownloadTemplate and the later views are never searched.
    missingId: {
      id = R.id.radioDownloadTemplate;
      MaterialRadioButton radioDownloadTemplate = ViewBindings.findChildViewById(rootView, id);
      if (radioDownloadTemplate == null) {
        break missingId;
      }

      id = R.id.radioImportFile;
      MaterialRadioButton radioImportFile = ViewBindings.findChildViewById(rootView, id);
      if (radioImportFile == null) {
        break missingId;
      }

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.walletInitModeGroup;
      RadioGroup walletInitModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (walletInitModeGroup == null) {
        break missingId;
      }

      return new FragmentImportWalletBinding((LinearLayoutCompat) rootView,
          radioDownloadTemplate, radioImportFile, tipsView, walletInitModeGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
