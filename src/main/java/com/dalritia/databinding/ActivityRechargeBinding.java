/*
 * Inflates or wraps the recharge layout and resolves eight required views, seven TextViews and one
 * EditText, beneath a LinearLayout root. Both inflate overloads end in bind. bind checks the ids
 * in declaration order and constructs the binding only when every one is found. Otherwise it
 * throws a NullPointerException that names the first absent id.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ActivityRechargeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAmount10;

  @NonNull
  public final TextView btnAmount100;

  @NonNull
  public final TextView btnAmount50;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnRedeem;

  /**
   * etCode is the only EditText here. If et_code is declared on a view that is not an EditText,
   * bind throws ClassCastException at its assignment.
   */
  @NonNull
  public final EditText etCode;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvRate;

  /**
   * Private, so instances come only from bind, with every reference already checked for null.
   */
  private ActivityRechargeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAmount10,
      @NonNull TextView btnAmount100, @NonNull TextView btnAmount50, @NonNull TextView btnBack,
      @NonNull TextView btnRedeem, @NonNull EditText etCode, @NonNull TextView tvBalance,
      @NonNull TextView tvRate) {
    this.rootView = rootView;
    this.btnAmount10 = btnAmount10;
    this.btnAmount100 = btnAmount100;
    this.btnAmount50 = btnAmount50;
    this.btnBack = btnBack;
    this.btnRedeem = btnRedeem;
    this.etCode = etCode;
    this.tvBalance = tvBalance;
    this.tvRate = tvRate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root, which bind needs. The
    // separate addView then requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recharge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRechargeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // The order is btn_amount_10, btn_amount_100, btn_amount_50, btn_back, btn_redeem, et_code,
    // tv_balance, tv_rate. For example, if btn_amount_50 and tv_rate are both absent, only
    // btn_amount_50 is reported.
    missingId: {
      id = R.id.btn_amount_10;
      TextView btnAmount10 = ViewBindings.findChildViewById(rootView, id);
      if (btnAmount10 == null) {
        break missingId;
      }

      id = R.id.btn_amount_100;
      TextView btnAmount100 = ViewBindings.findChildViewById(rootView, id);
      if (btnAmount100 == null) {
        break missingId;
      }

      id = R.id.btn_amount_50;
      TextView btnAmount50 = ViewBindings.findChildViewById(rootView, id);
      if (btnAmount50 == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_redeem;
      TextView btnRedeem = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeem == null) {
        break missingId;
      }

      id = R.id.et_code;
      // The generic lookup result is cast to EditText on assignment, so a view of the wrong type
      // fails here instead of returning null.
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_rate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      // All eight lookups have succeeded by this point. The root itself must be a LinearLayout or
      // this cast throws.
      return new ActivityRechargeBinding((LinearLayout) rootView, btnAmount10, btnAmount100,
          btnAmount50, btnBack, btnRedeem, etCode, tvBalance, tvRate);
    }
    // The message carries the resource name of the failing id, for example one ending in
    // ":id/et_code".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
