/*
 * Inflates or wraps the item_transaction_history layout and holds typed references to its
 * ConstraintLayout root and twenty-nine descendants: twelve TextViews, seven image views, nine
 * TableRows and one plain View. Both inflate overloads hand the new view to bind. bind resolves
 * every descendant by id in a fixed order and calls the private constructor only after all
 * twenty-nine are found. The first id that cannot be found stops the lookups and is reported in a
 * NullPointerException. All fields are final and public, so callers read the views directly and
 * nothing is looked up again after bind.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemTransactionHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * accView, resendView and statusIconView are plain ImageView, while the copy and QR code icons
   * are AppCompatImageView. A layout view whose class does not fit its declared type fails with
   * ClassCastException at its assignment in bind.
   */
  @NonNull
  public final ImageView accView;

  @NonNull
  public final TextView actFeeView;

  @NonNull
  public final AppCompatImageView addressCopyView;

  @NonNull
  public final AppCompatImageView addressQrCodeView;

  @NonNull
  public final TextView amountView;

  @NonNull
  public final TextView bIdView;

  @NonNull
  public final TextView blockNumberView;

  @NonNull
  public final TextView confirmTimeView;

  /**
   * devideLine is held only as a View, so nothing beyond View methods such as visibility is
   * available on it without a cast.
   */
  @NonNull
  public final View devideLine;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final TextView feeView;

  @NonNull
  public final AppCompatImageView hashCopyView;

  @NonNull
  public final AppCompatImageView hashQrCodeView;

  @NonNull
  public final TextView hashView;

  @NonNull
  public final TextView nonceView;

  @NonNull
  public final ImageView resendView;

  /**
   * The nine TableRow fields give access to whole rows, so a row can be shown or hidden as a unit
   * while its text views are set separately.
   */
  @NonNull
  public final TableRow rowBlockHeight;

  @NonNull
  public final TableRow rowConfirmTime;

  @NonNull
  public final TableRow rowCreateTime;

  @NonNull
  public final TableRow rowFeeAct;

  @NonNull
  public final TableRow rowFeeLimit;

  @NonNull
  public final TableRow rowHash;

  @NonNull
  public final TableRow rowId;

  @NonNull
  public final TableRow rowNonce;

  @NonNull
  public final TableRow rowTargetAddress;

  @NonNull
  public final ImageView statusIconView;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final TextView targetAddressView;

  @NonNull
  public final TextView timeView;

  /**
   * Parameters are positional and many share the type TextView or TableRow, so their order must
   * match the call in bind exactly. A swap still compiles but binds the wrong view to a field.
   */
  private ItemTransactionHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accView, @NonNull TextView actFeeView,
      @NonNull AppCompatImageView addressCopyView, @NonNull AppCompatImageView addressQrCodeView,
      @NonNull TextView amountView, @NonNull TextView bIdView, @NonNull TextView blockNumberView,
      @NonNull TextView confirmTimeView, @NonNull View devideLine, @NonNull TextView errorView,
      @NonNull TextView feeView, @NonNull AppCompatImageView hashCopyView,
      @NonNull AppCompatImageView hashQrCodeView, @NonNull TextView hashView,
      @NonNull TextView nonceView, @NonNull ImageView resendView,
      @NonNull TableRow rowBlockHeight, @NonNull TableRow rowConfirmTime,
      @NonNull TableRow rowCreateTime, @NonNull TableRow rowFeeAct, @NonNull TableRow rowFeeLimit,
      @NonNull TableRow rowHash, @NonNull TableRow rowId, @NonNull TableRow rowNonce,
      @NonNull TableRow rowTargetAddress, @NonNull ImageView statusIconView,
      @NonNull TextView statusView, @NonNull TextView targetAddressView,
      @NonNull TextView timeView) {
    this.rootView = rootView;
    this.accView = accView;
    this.actFeeView = actFeeView;
    this.addressCopyView = addressCopyView;
    this.addressQrCodeView = addressQrCodeView;
    this.amountView = amountView;
    this.bIdView = bIdView;
    this.blockNumberView = blockNumberView;
    this.confirmTimeView = confirmTimeView;
    this.devideLine = devideLine;
    this.errorView = errorView;
    this.feeView = feeView;
    this.hashCopyView = hashCopyView;
    this.hashQrCodeView = hashQrCodeView;
    this.hashView = hashView;
    this.nonceView = nonceView;
    this.resendView = resendView;
    this.rowBlockHeight = rowBlockHeight;
    this.rowConfirmTime = rowConfirmTime;
    this.rowCreateTime = rowCreateTime;
    this.rowFeeAct = rowFeeAct;
    this.rowFeeLimit = rowFeeLimit;
    this.rowHash = rowHash;
    this.rowId = rowId;
    this.rowNonce = rowNonce;
    this.rowTargetAddress = rowTargetAddress;
    this.statusIconView = statusIconView;
    this.statusView = statusView;
    this.targetAddressView = targetAddressView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransactionHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has no ViewGroup to build layout params from, so the root's
    // own layout_ attributes are ignored and the root is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransactionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the item's own root, which bind needs.
    // The parent only supplies layout params, and attaching happens on the next lines.
    View root = inflater.inflate(R.layout.item_transaction_history, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransactionHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The twenty-nine lookups below run in field order. A break skips all later lookups and the
    // constructor, and control resumes after the block with id set to the failing lookup. For
    // example, if only rowNonce is absent, twenty-three lookups succeed, the twenty-fourth breaks,
    // and the message names rowNonce.
    missingId: {
      id = R.id.accView;
      ImageView accView = ViewBindings.findChildViewById(rootView, id);
      if (accView == null) {
        break missingId;
      }

      id = R.id.actFeeView;
      TextView actFeeView = ViewBindings.findChildViewById(rootView, id);
      if (actFeeView == null) {
        break missingId;
      }

      id = R.id.addressCopyView;
      AppCompatImageView addressCopyView = ViewBindings.findChildViewById(rootView, id);
      if (addressCopyView == null) {
        break missingId;
      }

      id = R.id.addressQrCodeView;
      AppCompatImageView addressQrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (addressQrCodeView == null) {
        break missingId;
      }

      id = R.id.amountView;
      TextView amountView = ViewBindings.findChildViewById(rootView, id);
      if (amountView == null) {
        break missingId;
      }

      id = R.id.bIdView;
      TextView bIdView = ViewBindings.findChildViewById(rootView, id);
      if (bIdView == null) {
        break missingId;
      }

      id = R.id.blockNumberView;
      TextView blockNumberView = ViewBindings.findChildViewById(rootView, id);
      if (blockNumberView == null) {
        break missingId;
      }

      id = R.id.confirmTimeView;
      TextView confirmTimeView = ViewBindings.findChildViewById(rootView, id);
      if (confirmTimeView == null) {
        break missingId;
      }

      // devideLine is looked up as a View, so a view of any class with this id satisfies the
      // lookup.
      id = R.id.devideLine;
      View devideLine = ViewBindings.findChildViewById(rootView, id);
      if (devideLine == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.feeView;
      TextView feeView = ViewBindings.findChildViewById(rootView, id);
      if (feeView == null) {
        break missingId;
      }

      id = R.id.hashCopyView;
      AppCompatImageView hashCopyView = ViewBindings.findChildViewById(rootView, id);
      if (hashCopyView == null) {
        break missingId;
      }

      id = R.id.hashQrCodeView;
      AppCompatImageView hashQrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (hashQrCodeView == null) {
        break missingId;
      }

      id = R.id.hashView;
      TextView hashView = ViewBindings.findChildViewById(rootView, id);
      if (hashView == null) {
        break missingId;
      }

      id = R.id.nonceView;
      TextView nonceView = ViewBindings.findChildViewById(rootView, id);
      if (nonceView == null) {
        break missingId;
      }

      id = R.id.resendView;
      ImageView resendView = ViewBindings.findChildViewById(rootView, id);
      if (resendView == null) {
        break missingId;
      }

      // From here the nine row lookups return the TableRow containers rather than their contents.
      // Each row id and the ids of the views inside it must therefore all be present.
      id = R.id.rowBlockHeight;
      TableRow rowBlockHeight = ViewBindings.findChildViewById(rootView, id);
      if (rowBlockHeight == null) {
        break missingId;
      }

      id = R.id.rowConfirmTime;
      TableRow rowConfirmTime = ViewBindings.findChildViewById(rootView, id);
      if (rowConfirmTime == null) {
        break missingId;
      }

      id = R.id.rowCreateTime;
      TableRow rowCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (rowCreateTime == null) {
        break missingId;
      }

      id = R.id.rowFeeAct;
      TableRow rowFeeAct = ViewBindings.findChildViewById(rootView, id);
      if (rowFeeAct == null) {
        break missingId;
      }

      id = R.id.rowFeeLimit;
      TableRow rowFeeLimit = ViewBindings.findChildViewById(rootView, id);
      if (rowFeeLimit == null) {
        break missingId;
      }

      id = R.id.rowHash;
      TableRow rowHash = ViewBindings.findChildViewById(rootView, id);
      if (rowHash == null) {
        break missingId;
      }

      id = R.id.rowId;
      TableRow rowId = ViewBindings.findChildViewById(rootView, id);
      if (rowId == null) {
        break missingId;
      }

      id = R.id.rowNonce;
      TableRow rowNonce = ViewBindings.findChildViewById(rootView, id);
      if (rowNonce == null) {
        break missingId;
      }

      id = R.id.rowTargetAddress;
      TableRow rowTargetAddress = ViewBindings.findChildViewById(rootView, id);
      if (rowTargetAddress == null) {
        break missingId;
      }

      id = R.id.statusIconView;
      ImageView statusIconView = ViewBindings.findChildViewById(rootView, id);
      if (statusIconView == null) {
        break missingId;
      }

      id = R.id.statusView;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.targetAddressView;
      TextView targetAddressView = ViewBindings.findChildViewById(rootView, id);
      if (targetAddressView == null) {
        break missingId;
      }

      // timeView is the last lookup, so getting past it means all twenty-nine views were found.
      id = R.id.timeView;
      TextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found. A layout with a
      // different root class passes all lookups and then fails here with ClassCastException.
      return new ItemTransactionHistoryBinding((ConstraintLayout) rootView, accView, actFeeView,
          addressCopyView, addressQrCodeView, amountView, bIdView, blockNumberView, confirmTimeView,
          devideLine, errorView, feeView, hashCopyView, hashQrCodeView, hashView, nonceView,
          resendView, rowBlockHeight, rowConfirmTime, rowCreateTime, rowFeeAct, rowFeeLimit, rowHash,
          rowId, rowNonce, rowTargetAddress, statusIconView, statusView, targetAddressView,
          timeView);
    }
    // getResourceName expands the numeric id into its package:type/entry form, so the message
    // identifies the missing view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
