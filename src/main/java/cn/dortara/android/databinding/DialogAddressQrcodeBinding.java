/*
 * Wraps the inflated dialog_address_qrcode layout and exposes its eleven child views as final
 * fields, so callers look each id up only once. Either inflate overload builds the view tree and
 * passes its root to bind. bind looks up each required id in a fixed order, then either builds the
 * binding or throws with the name of the first id it could not find. The constructor is private,
 * so bind is the only way to get an instance, and every field is set before any caller can read
 * it.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dortara.android.R;

public final class DialogAddressQrcodeBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed LinearLayoutCompat because bind casts the root view to that
   * type.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView addressKey;

  @NonNull
  public final TextView addressView;

  @NonNull
  public final TextView balanceKey;

  @NonNull
  public final TextView balanceView;

  @NonNull
  public final ImageView changeView;

  @NonNull
  public final AppCompatButton confirmBtn;

  @NonNull
  public final TextView currencyKey;

  @NonNull
  public final TextView currencyView;

  @NonNull
  public final AppCompatImageView qrCodeView;

  @NonNull
  public final TableRow rowBalance;

  @NonNull
  public final TableRow rowCurrency;

  /**
   * Only bind calls this, and only after all eleven lookups returned non-null, so none of the
   * stored fields is null.
   */
  private DialogAddressQrcodeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView addressKey, @NonNull TextView addressView, @NonNull TextView balanceKey,
      @NonNull TextView balanceView, @NonNull ImageView changeView,
      @NonNull AppCompatButton confirmBtn, @NonNull TextView currencyKey,
      @NonNull TextView currencyView, @NonNull AppCompatImageView qrCodeView,
      @NonNull TableRow rowBalance, @NonNull TableRow rowCurrency) {
    this.rootView = rootView;
    this.addressKey = addressKey;
    this.addressView = addressView;
    this.balanceKey = balanceKey;
    this.balanceView = balanceView;
    this.changeView = changeView;
    this.confirmBtn = confirmBtn;
    this.currencyKey = currencyKey;
    this.currencyView = currencyView;
    this.qrCodeView = qrCodeView;
    this.rowBalance = rowBalance;
    this.rowCurrency = rowCurrency;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddressQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere; the caller adds getRoot() where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddressQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true. With true, LayoutInflater would
    // return the parent instead of the inflated root, and bind would search and cast the wrong
    // view. Passing parent still lets the root take layout params suited to that parent.
    View root = inflater.inflate(R.layout.dialog_address_qrcode, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; if parent is null in that case, this throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddressQrcodeBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id for the error message.
    int id;
    // The order only decides which error is reported: if both addressKey and confirmBtn are
    // absent, id holds R.id.addressKey when the block is left, so that name is reported.
    missingId: {
      id = R.id.addressKey;
      TextView addressKey = ViewBindings.findChildViewById(rootView, id);
      if (addressKey == null) {
        break missingId;
      }

      id = R.id.addressView;
      TextView addressView = ViewBindings.findChildViewById(rootView, id);
      if (addressView == null) {
        break missingId;
      }

      id = R.id.balanceKey;
      TextView balanceKey = ViewBindings.findChildViewById(rootView, id);
      if (balanceKey == null) {
        break missingId;
      }

      id = R.id.balanceView;
      TextView balanceView = ViewBindings.findChildViewById(rootView, id);
      if (balanceView == null) {
        break missingId;
      }

      id = R.id.changeView;
      ImageView changeView = ViewBindings.findChildViewById(rootView, id);
      if (changeView == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.currencyKey;
      TextView currencyKey = ViewBindings.findChildViewById(rootView, id);
      if (currencyKey == null) {
        break missingId;
      }

      id = R.id.currencyView;
      TextView currencyView = ViewBindings.findChildViewById(rootView, id);
      if (currencyView == null) {
        break missingId;
      }

      id = R.id.qrCodeView;
      AppCompatImageView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.rowBalance;
      TableRow rowBalance = ViewBindings.findChildViewById(rootView, id);
      if (rowBalance == null) {
        break missingId;
      }

      id = R.id.rowCurrency;
      TableRow rowCurrency = ViewBindings.findChildViewById(rootView, id);
      if (rowCurrency == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded. A layout whose root is not a
      // LinearLayoutCompat fails here with ClassCastException, not with the missing-view message.
      return new DialogAddressQrcodeBinding((LinearLayoutCompat) rootView, addressKey, addressView,
          balanceKey, balanceView, changeView, confirmBtn, currencyKey, currencyView, qrCodeView,
          rowBalance, rowCurrency);
    }
    // Each step assigns id before searching, so id still holds the lookup that failed;
    // getResourceName turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
