/*
 * Binds a table layout that shows address, balance and currency entries, each as a key text and a
 * value text. It also holds a change image and the balance and currency rows themselves. bind
 * looks up nine children in a fixed order and constructs the binding only after all are found, so
 * every public field is non-null on a returned instance. The table itself is exposed twice,
 * through getRoot and through layoutAddressInfo.
 */
package com.dortara.android_base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortara.android_base.R;

public final class LayoutAddressInfoBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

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
  public final TextView currencyKey;

  @NonNull
  public final TextView currencyView;

  /**
   * Same object as the root, cast rather than looked up.
   */
  @NonNull
  public final TableLayout layoutAddressInfo;

  @NonNull
  public final TableRow rowBalance;

  @NonNull
  public final TableRow rowCurrency;

  private LayoutAddressInfoBinding(@NonNull TableLayout rootView, @NonNull TextView addressKey,
      @NonNull TextView addressView, @NonNull TextView balanceKey, @NonNull TextView balanceView,
      @NonNull ImageView changeView, @NonNull TextView currencyKey,
      @NonNull TextView currencyView, @NonNull TableLayout layoutAddressInfo,
      @NonNull TableRow rowBalance, @NonNull TableRow rowCurrency) {
    this.rootView = rootView;
    this.addressKey = addressKey;
    this.addressView = addressView;
    this.balanceKey = balanceKey;
    this.balanceView = balanceView;
    this.changeView = changeView;
    this.currencyKey = currencyKey;
    this.currencyView = currencyView;
    this.layoutAddressInfo = layoutAddressInfo;
    this.rowBalance = rowBalance;
    this.rowCurrency = rowCurrency;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddressInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddressInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. Attaching, when asked, happens after
    // inflation so inflate still returns the table root.
    View root = inflater.inflate(R.layout.layout_address_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAddressInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the same order as the constructor arguments. For example, if both
      // balanceView and rowCurrency were absent, the break at balanceView fires first and the
      // message names balanceView.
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

      // No lookup here, so id is untouched: a failure on the following rows still reports the
      // row's id, not the table's.
      TableLayout layoutAddressInfo = (TableLayout) rootView;

      // The two rows are looked up like the text views, so a layout without either row also fails
      // binding even though their children were found.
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

      return new LayoutAddressInfoBinding((TableLayout) rootView, addressKey, addressView,
          balanceKey, balanceView, changeView, currencyKey, currencyView, layoutAddressInfo,
          rowBalance, rowCurrency);
    }
    // Reached only through a break, when id still holds the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
