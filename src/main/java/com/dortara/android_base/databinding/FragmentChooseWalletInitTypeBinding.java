/*
 * Binds the views of layout fragment_choose_wallet_init_type to typed fields: a LinearLayoutCompat
 * root, four MaterialRadioButton options and a RelativeRadioGroup. Both inflate overloads build
 * the tree and hand it to bind. bind resolves every child by ID before it constructs anything, so
 * an instance only exists with all six references non-null. Callers can also call bind on a tree
 * they inflated themselves.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.dortara.wallet.collect.lib.widgets.RelativeRadioGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class FragmentChooseWalletInitTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialRadioButton radioImportWallet;

  @NonNull
  public final MaterialRadioButton radioNewShardWallet;

  @NonNull
  public final MaterialRadioButton radioNewWallet;

  @NonNull
  public final MaterialRadioButton radioRestoreWallet;

  @NonNull
  public final RelativeRadioGroup walletInitModeGroup;

  private FragmentChooseWalletInitTypeBinding(@NonNull LinearLayoutCompat rootView,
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
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseWalletInitTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseWalletInitTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. The parent only supplies layout params
    // for the root, and adding the view separately keeps the inflater's return value the layout's
    // own root instead of the parent.
    View root = inflater.inflate(R.layout.fragment_choose_wallet_init_type, parent, false);
    // A null parent with attachToParent true makes the addView call throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseWalletInitTypeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that failed. The lookups
    // run in this order, so if radioNewWallet and walletInitModeGroup are both absent, only
    // radioNewWallet is reported.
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

      return new FragmentChooseWalletInitTypeBinding((LinearLayoutCompat) rootView,
          radioImportWallet, radioNewShardWallet, radioNewWallet, radioRestoreWallet,
          walletInitModeGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
