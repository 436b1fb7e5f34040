/*
 * Binds the fragment_backup_mnemonic_new layout to its LinearLayoutCompat root and ten required
 * child views. These use the same ids and types as the mnemonic backup binding, without its four
 * radio buttons and the group. Both inflate overloads end in bind, which checks every id in
 * declaration order and builds an instance only when all are found, so every public field is
 * non-null. A missing view ends in a NullPointerException that names the first absent id.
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

public final class FragmentBackupMnemonicNewBinding implements ViewBinding {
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
  public final TextView tipsView;

  /**
   * Private, so only bind creates instances, after its null checks.
   */
  private FragmentBackupMnemonicNewBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView codeTipsView, @NonNull AppCompatImageView icClear,
      @NonNull AppCompatImageView icLock, @NonNull AppCompatEditText inputCodeView,
      @NonNull RecyclerView inputCodeView2, @NonNull AppCompatEditText inputEditTextView,
      @NonNull ConstraintLayout inputMnemonicLayout, @NonNull RecyclerView mnemonicCodeList,
      @NonNull RecyclerView mnemonicRamdomOrderedList, @NonNull TextView tipsView) {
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
    this.tipsView = tipsView;
  }

  /**
   * Returns the root typed as LinearLayoutCompat, matching the cast in bind.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and does not attach; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentBackupMnemonicNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupMnemonicNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so this call returns the inflated root, not the parent; the
    // parent only supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.fragment_backup_mnemonic_new, parent, false);
    // A true attachToParent with a null parent calls addView on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupMnemonicNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Every step writes id before its lookup, so a break leaves id on the first view not found.
    missingId: {
      id = R.id.codeTipsView;
      RecyclerView codeTipsView = ViewBindings.findChildViewById(rootView, id);
      if (codeTipsView == null) {
        break missingId;
      }

      id = R.id.icClear;
      AppCompatImageView icClear = ViewBindings.findChildViewById(rootView, id);
      if (icClear == null) {
        break missingId;
      }

      // Looks up ic_lock, whose resource name differs from the icLock field.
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

      id = R.id.tipsView;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // The block's only normal exit; rootView must be a LinearLayoutCompat, or the cast throws
      // ClassCastException.
      return new FragmentBackupMnemonicNewBinding((LinearLayoutCompat) rootView, codeTipsView,
          icClear, icLock, inputCodeView, inputCodeView2, inputEditTextView, inputMnemonicLayout,
          mnemonicCodeList, mnemonicRamdomOrderedList, tipsView);
    }
    // For a missing inputCodeView2, id equals R.id.inputCodeView2, and getResourceName turns it
    // into the readable name placed in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
