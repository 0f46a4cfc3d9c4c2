/*
 * Gives typed access to the views of the activity_rental layout. Both inflate overloads create the
 * view tree and pass it to bind. bind looks up each required id once beneath the root and throws
 * if any is absent; it can also wrap a tree inflated elsewhere. The resulting object only holds
 * those references and never changes them.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ActivityRentalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnRent;

  @NonNull
  public final LinearLayout carList;

  @NonNull
  public final LinearLayout packageList;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvCarHint;

  @NonNull
  public final TextView tvLoading;

  /**
   * Private, so every instance comes from bind, and each field refers to a view that was actually
   * found.
   */
  private ActivityRentalBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnRent, @NonNull LinearLayout carList, @NonNull LinearLayout packageList,
      @NonNull TextView tvBalance, @NonNull TextView tvCarHint, @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRent = btnRent;
    this.carList = carList;
    this.packageList = packageList;
    this.tvBalance = tvBalance;
    this.tvCarHint = tvCarHint;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRentalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRentalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root rather than
    // parent, which is what bind needs; parent only lends its layout params. When attachToParent
    // is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_rental, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRentalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Example: if btn_back and btn_rent are found but car_list is not, id holds R.id.car_list at
    // the break and the message names car_list.
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_rent;
      TextView btnRent = ViewBindings.findChildViewById(rootView, id);
      if (btnRent == null) {
        break missingId;
      }

      id = R.id.car_list;
      LinearLayout carList = ViewBindings.findChildViewById(rootView, id);
      if (carList == null) {
        break missingId;
      }

      id = R.id.package_list;
      LinearLayout packageList = ViewBindings.findChildViewById(rootView, id);
      if (packageList == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_car_hint;
      TextView tvCarHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCarHint == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException even after
      // every lookup succeeded.
      return new ActivityRentalBinding((LinearLayout) rootView, btnBack, btnRent, carList,
          packageList, tvBalance, tvCarHint, tvLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
