/*
 * Gives typed access to the views of the item_withdraw_address layout, whose root must be a
 * ConstraintLayout. Both inflate overloads build the view tree from that layout and pass its root
 * to bind. bind looks up eighteen descendant views by id in a fixed order and hands them, with the
 * root, to the private constructor. A binding is only created when every lookup succeeds, so each
 * public field holds a non-null view from the same tree. The instance keeps no other state, and
 * callers read the fields and getRoot once it is built.
 */
package cn.dortara.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class ItemWithdrawAddressBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot with its concrete
   * ConstraintLayout type; each public field below is found by searching beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout amountCoinView;

  @NonNull
  public final TextView amountView;

  @NonNull
  public final TextView createTimeView;

  /**
   * Bound from its own id, R.id.createTimeView1, so it is a different view from createTimeView and
   * both must be present for bind to succeed.
   */
  @NonNull
  public final TextView createTimeView1;

  @NonNull
  public final TextView currencyTextView;

  @NonNull
  public final ConstraintLayout currencyView;

  @NonNull
  public final AppCompatImageView defaultAddressStarView;

  /**
   * Typed as plain View, so bind accepts a view of any class under R.id.dividerLine.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final ImageButton refreshBtn;

  @NonNull
  public final TableRow rowCreateTime;

  @NonNull
  public final TableRow rowSequenceNumber;

  @NonNull
  public final TableRow rowWithdrawAddress;

  @NonNull
  public final TextView sequenceNumberView;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final AppCompatImageView withdrawAddressCopyView;

  @NonNull
  public final AppCompatImageView withdrawAddressQrCodeView;

  @NonNull
  public final TextView withdrawAddressView;

  /**
   * Only bind calls this, after it has checked each argument for null; the constructor only stores
   * the references it is given.
   */
  private ItemWithdrawAddressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout amountCoinView, @NonNull TextView amountView,
      @NonNull TextView createTimeView, @NonNull TextView createTimeView1,
      @NonNull TextView currencyTextView, @NonNull ConstraintLayout currencyView,
      @NonNull AppCompatImageView defaultAddressStarView, @NonNull View dividerLine,
      @NonNull ImageButton refreshBtn, @NonNull TableRow rowCreateTime,
      @NonNull TableRow rowSequenceNumber, @NonNull TableRow rowWithdrawAddress,
      @NonNull TextView sequenceNumberView, @NonNull TableLayout tableLayout,
      @NonNull ImageView warningImage, @NonNull AppCompatImageView withdrawAddressCopyView,
      @NonNull AppCompatImageView withdrawAddressQrCodeView,
      @NonNull TextView withdrawAddressView) {
    this.rootView = rootView;
    this.amountCoinView = amountCoinView;
    this.amountView = amountView;
    this.createTimeView = createTimeView;
    this.createTimeView1 = createTimeView1;
    this.currencyTextView = currencyTextView;
    this.currencyView = currencyView;
    this.defaultAddressStarView = defaultAddressStarView;
    this.dividerLine = dividerLine;
    this.refreshBtn = refreshBtn;
    this.rowCreateTime = rowCreateTime;
    this.rowSequenceNumber = rowSequenceNumber;
    this.rowWithdrawAddress = rowWithdrawAddress;
    this.sequenceNumberView = sequenceNumberView;
    this.tableLayout = tableLayout;
    this.warningImage = warningImage;
    this.withdrawAddressCopyView = withdrawAddressCopyView;
    this.withdrawAddressQrCodeView = withdrawAddressQrCodeView;
    this.withdrawAddressView = withdrawAddressView;
  }

  /**
   * Returns the same root instance that bind received, which is the view to hand to an activity or
   * add to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attachment, so the root's layout
   * params are not derived from any parent.
   */
  @NonNull
  public static ItemWithdrawAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWithdrawAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Passing parent still lets it build layout params
    // that fit the parent's type, and the root returned here is the layout's own root, not parent.
    View root = inflater.inflate(R.layout.item_withdraw_address, parent, false);
    // parent is dereferenced only in this branch, so a caller passing true must also pass a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches beneath rootView for each required id in a fixed order and returns a binding only if
   * all are found; the first absent id ends the search. If both refreshBtn and warningImage are
   * absent, only refreshBtn's resource is named, because its lookup comes first.
   */
  @NonNull
  public static ItemWithdrawAddressBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw, with id
    // still holding the id of the lookup that failed.
    missingId: {
      id = R.id.amountCoinView;
      // findChildViewById infers its return type from this variable, so a view of another class
      // under this id fails with ClassCastException at the assignment instead of producing null.
      ConstraintLayout amountCoinView = ViewBindings.findChildViewById(rootView, id);
      if (amountCoinView == null) {
        break missingId;
      }

      id = R.id.amountView;
      TextView amountView = ViewBindings.findChildViewById(rootView, id);
      if (amountView == null) {
        break missingId;
      }

      id = R.id.createTimeView;
      TextView createTimeView = ViewBindings.findChildViewById(rootView, id);
      if (createTimeView == null) {
        break missingId;
      }

      id = R.id.createTimeView1;
      TextView createTimeView1 = ViewBindings.findChildViewById(rootView, id);
      if (createTimeView1 == null) {
        break missingId;
      }

      id = R.id.currencyTextView;
      TextView currencyTextView = ViewBindings.findChildViewById(rootView, id);
      if (currencyTextView == null) {
        break missingId;
      }

      id = R.id.currencyView;
      ConstraintLayout currencyView = ViewBindings.findChildViewById(rootView, id);
      if (currencyView == null) {
        break missingId;
      }

      id = R.id.defaultAddressStarView;
      AppCompatImageView defaultAddressStarView = ViewBindings.findChildViewById(rootView, id);
      if (defaultAddressStarView == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.refreshBtn;
      ImageButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.rowCreateTime;
      TableRow rowCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (rowCreateTime == null) {
        break missingId;
      }

      id = R.id.rowSequenceNumber;
      TableRow rowSequenceNumber = ViewBindings.findChildViewById(rootView, id);
      if (rowSequenceNumber == null) {
        break missingId;
      }

      id = R.id.rowWithdrawAddress;
      TableRow rowWithdrawAddress = ViewBindings.findChildViewById(rootView, id);
      if (rowWithdrawAddress == null) {
        break missingId;
      }

      id = R.id.sequenceNumberView;
      TextView sequenceNumberView = ViewBindings.findChildViewById(rootView, id);
      if (sequenceNumberView == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.warningImage;
      ImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.withdrawAddressCopyView;
      AppCompatImageView withdrawAddressCopyView = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAddressCopyView == null) {
        break missingId;
      }

      id = R.id.withdrawAddressQrCodeView;
      AppCompatImageView withdrawAddressQrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAddressQrCodeView == null) {
        break missingId;
      }

      id = R.id.withdrawAddressView;
      TextView withdrawAddressView = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAddressView == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a ConstraintLayout; a root of another type throws
      // ClassCastException even when every child was found.
      return new ItemWithdrawAddressBinding((ConstraintLayout) rootView, amountCoinView, amountView,
          createTimeView, createTimeView1, currencyTextView, currencyView, defaultAddressStarView,
          dividerLine, refreshBtn, rowCreateTime, rowSequenceNumber, rowWithdrawAddress,
          sequenceNumberView, tableLayout, warningImage, withdrawAddressCopyView,
          withdrawAddressQrCodeView, withdrawAddressView);
    }
    // getResourceName gives the full package:type/entry name, so the message names the id as it is
    // declared in resources.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null; a missing view is always reported through this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
