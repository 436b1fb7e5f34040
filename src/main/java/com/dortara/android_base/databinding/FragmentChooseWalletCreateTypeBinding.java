/*
 * Binds the fragment_choose_wallet_create_type layout to typed fields: a plain LinearLayout root
 * holding four MaterialRadioButton views and a RelativeRadioGroup from the project's widget
 * library. The same five ids and field names also appear in the mnemonic backup binding. Both
 * inflate overloads end in bind, which requires all five ids. It builds an instance only after
 * every lookup has succeeded, and otherwise throws a NullPointerException with the first missing
 * id's name.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.dortara.wallet.collect.lib.widgets.RelativeRadioGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class FragmentChooseWalletCreateTypeBinding implements ViewBinding {
  /**
   * Unlike the mnemonic bindings, the root here is android.widget.LinearLayout, not
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialRadioButton radioImportWallet;

  @NonNull
  public final MaterialRadioButton radioNewShardWallet;

  @NonNull
  public final MaterialRadioButton radioNewWallet;

  @NonNull
  public final MaterialRadioButton radioRestoreWallet;

  /**
   * Resolved by its own id, separately from the four buttons.
   */
  @NonNull
  public final RelativeRadioGroup walletInitModeGroup;

  /**
   * Private, so instances come only from bind.
   */
  private FragmentChooseWalletCreateTypeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialRadioButton radioImportWallet,
      @NonNull MaterialRadioButton radioNewShardWallet, @NonNull MaterialRadioButton radioNewWallet,
      @NonNull MaterialRadioButton radioRestoreWallet,
      @NonNull RelativeRadioGroup walletInitModeGroup) {
    this.rootView = rootView;
    this.radioImportWallet = radioImportWallet;
    this.radioNewShardWallet = radioNewShardWallet;
    this.radioNewWallet = radioNewWallet;
    this.radioRestoreWallet = radioRestoreWallet;
    this.walletInitModeGroup = walletInitModeGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseWalletCreateTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; callers place getRoot in a hierarchy themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseWalletCreateTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the root is returned rather than the parent.
    View root = inflater.inflate(R.layout.fragment_choose_wallet_create_type, parent, false);
    // Throws NullPointerException when true and parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseWalletCreateTypeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The buttons are checked before the group, so a layout missing both a button and the group
    // reports the button's id.
    missingId: {
      id = R.id.radioImportWallet;
      MaterialRadioButton radioImportWallet = ViewBindings.findChildViewById(rootView, id);
      if (radioImportWallet == null) {
        break missingId;
      }

      id = R.id.radioNewShardWallet;
      MaterialRadioButton radioNewShardWallet = ViewBindings.findChildViewById(rootView, id);
      if (radioNewShardWallet == null) {
        break missingId;
      }

      id = R.id.radioNewWallet;
      MaterialRadioButton radioNewWallet = ViewBindings.findChildViewById(rootView, id);
      if (radioNewWallet == null) {
        break missingId;
      }

      id = R.id.radioRestoreWallet;
      MaterialRadioButton radioRestoreWallet = ViewBindings.findChildViewById(rootView, id);
      if (radioRestoreWallet == null) {
        break missingId;
      }

      id = R.id.walletInitModeGroup;
      RelativeRadioGroup walletInitModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (walletInitModeGroup == null) {
        break missingId;
      }

      // The cast needs rootView to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new FragmentChooseWalletCreateTypeBinding((LinearLayout) rootView, radioImportWallet,
          radioNewShardWallet, radioNewWallet, radioRestoreWallet, walletInitModeGroup);
    }
    // id still holds the failing lookup's id here, for example R.id.walletInitModeGroup when only
    // the group is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
