/*
 * Binds the fragment_backup_mnemonic layout to typed references: its LinearLayoutCompat root and
 * fifteen required child views. Callers use one of the two inflate overloads, or call bind on a
 * view that is already inflated. Both inflate paths end in bind, which looks up every id and stops
 * at the first one that is absent. The private constructor runs only after every lookup succeeds,
 * so each public field of an instance is non-null. An instance holds nothing but these final
 * references.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;
import com.dortara.wallet.collect.lib.widgets.RelativeRadioGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class FragmentBackupMnemonicBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it as LinearLayoutCompat rather than
   * plain View.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView codeTipsView;

  @NonNull
  public final AppCompatImageView icClear;

  @NonNull
  public final AppCompatImageView icLock;

  @NonNull
  public final AppCompatEditText inputCodeView;

  /**
   * A RecyclerView, unlike inputCodeView, which is an edit text; bind needs both ids to succeed.
   */
  @NonNull
  public final RecyclerView inputCodeView2;

  @NonNull
  public final AppCompatEditText inputEditTextView;

  @NonNull
  public final ConstraintLayout inputMnemonicLayout;

  @NonNull
  public final RecyclerView mnemonicCodeList;

  @NonNull
  public final RecyclerView mnemonicRamdomOrderedList;

  @NonNull
  public final MaterialRadioButton radioImportWallet;

  @NonNull
  public final MaterialRadioButton radioNewShardWallet;

  @NonNull
  public final MaterialRadioButton radioNewWallet;

  @NonNull
  public final MaterialRadioButton radioRestoreWallet;

  @NonNull
  public final TextView tipsView;

  /**
   * Group type from the project's widget library; bind looks it up by its own id, separately from
   * the four radio button fields.
   */
  @NonNull
  public final RelativeRadioGroup walletInitModeGroup;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentBackupMnemonicBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView codeTipsView, @NonNull AppCompatImageView icClear,
      @NonNull AppCompatImageView icLock, @NonNull AppCompatEditText inputCodeView,
      @NonNull RecyclerView inputCodeView2, @NonNull AppCompatEditText inputEditTextView,
      @NonNull ConstraintLayout inputMnemonicLayout, @NonNull RecyclerView mnemonicCodeList,
      @NonNull RecyclerView mnemonicRamdomOrderedList,
      @NonNull MaterialRadioButton radioImportWallet,
      @NonNull MaterialRadioButton radioNewShardWallet, @NonNull MaterialRadioButton radioNewWallet,
      @NonNull MaterialRadioButton radioRestoreWallet, @NonNull TextView tipsView,
      @NonNull RelativeRadioGroup walletInitModeGroup) {
    this.rootView = rootView;
    this.codeTipsView = codeTipsView;
    this.icClear = icClear;
    this.icLock = icLock;
    this.inputCodeView = inputCodeView;
    this.inputCodeView2 = inputCodeView2;
    this.inputEditTextView = inputEditTextView;
    this.inputMnemonicLayout = inputMnemonicLayout;
    this.mnemonicCodeList = mnemonicCodeList;
    this.mnemonicRamdomOrderedList = mnemonicRamdomOrderedList;
    this.radioImportWallet = radioImportWallet;
    this.radioNewShardWallet = radioNewShardWallet;
    this.radioNewWallet = radioNewWallet;
    this.radioRestoreWallet = radioRestoreWallet;
    this.tipsView = tipsView;
    this.walletInitModeGroup = walletInitModeGroup;
  }

  /**
   * Narrows the ViewBinding return type, so callers can use LinearLayoutCompat methods without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into layout params
   * until the view is added somewhere.
   */
  @NonNull
  public static FragmentBackupMnemonicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupMnemonicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so this returns the inflated root rather than the parent; a
    // given parent only supplies layout params, and attaching is left to the addView below.
    View root = inflater.inflate(R.layout.fragment_backup_mnemonic, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws with the view already added to the
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose hierarchy holds these ids; rootView itself must be a
   * LinearLayoutCompat, or the cast in the constructor call throws ClassCastException.
   */
  @NonNull
  public static FragmentBackupMnemonicBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each step sets id before it searches, so after a break id names exactly the missing view;
    // because the lookups run in this order, only the first absent id is reported when several are
    // missing.
    missingId: {
      id = R.id.codeTipsView;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns null when nothing matches.
      RecyclerView codeTipsView = ViewBindings.findChildViewById(rootView, id);
      if (codeTipsView == null) {
        break missingId;
      }

      id = R.id.icClear;
      AppCompatImageView icClear = ViewBindings.findChildViewById(rootView, id);
      if (icClear == null) {
        break missingId;
      }

      // The resource id is ic_lock while the field is icLock; renaming either side means changing
      // this line.
      id = R.id.ic_lock;
      AppCompatImageView icLock = ViewBindings.findChildViewById(rootView, id);
      if (icLock == null) {
        break missingId;
      }

      id = R.id.inputCodeView;
      AppCompatEditText inputCodeView = ViewBindings.findChildViewById(rootView, id);
      if (inputCodeView == null) {
        break missingId;
      }

      id = R.id.inputCodeView2;
      RecyclerView inputCodeView2 = ViewBindings.findChildViewById(rootView, id);
      if (inputCodeView2 == null) {
        break missingId;
      }

      id = R.id.inputEditTextView;
      AppCompatEditText inputEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (inputEditTextView == null) {
        break missingId;
      }

      id = R.id.inputMnemonicLayout;
      ConstraintLayout inputMnemonicLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputMnemonicLayout == null) {
        break missingId;
      }

      id = R.id.mnemonicCodeList;
      RecyclerView mnemonicCodeList = ViewBindings.findChildViewById(rootView, id);
      if (mnemonicCodeList == null) {
        break missingId;
      }

      id = R.id.mnemonicRamdomOrderedList;
      RecyclerView mnemonicRamdomOrderedList = ViewBindings.findChildViewById(rootView, id);
      if (mnemonicRamdomOrderedList == null) {
        break missingId;
      }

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

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.walletInitModeGroup;
      RelativeRadioGroup walletInitModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (walletInitModeGroup == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; this return is the block's only normal
      // exit.
      return new FragmentBackupMnemonicBinding((LinearLayoutCompat) rootView, codeTipsView, icClear,
          icLock, inputCodeView, inputCodeView2, inputEditTextView, inputMnemonicLayout,
          mnemonicCodeList, mnemonicRamdomOrderedList, radioImportWallet, radioNewShardWallet,
          radioNewWallet, radioRestoreWallet, tipsView, walletInitModeGroup);
    }
    // Reached only through a break. For example, if tipsView is absent, id holds R.id.tipsView and
    // the message ends with its full resource name in package:id/tipsView form.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that handles a missing view must catch this
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
