/*
 * Wraps the view tree of the activity_battery layout in typed fields: a back image, a recharge
 * button, a progress bar, a recycler view, three tab text views and a balance text view. Either
 * inflate overload builds the tree and passes it to bind, which resolves all eight views by ID in
 * a fixed order. Any missing view stops bind with a NullPointerException naming that view's
 * resource, so callers get either a full binding or an exception.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ActivityBatteryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnRecharge;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabConsume;

  @NonNull
  public final TextView tabRecharge;

  @NonNull
  public final TextView tvBalance;

  /**
   * Private, so instances come only from bind, which passes a view it has already found for each
   * argument.
   */
  private ActivityBatteryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnRecharge, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull TextView tabAll, @NonNull TextView tabConsume,
      @NonNull TextView tabRecharge, @NonNull TextView tvBalance) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRecharge = btnRecharge;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.tabAll = tabAll;
    this.tabConsume = tabConsume;
    this.tabRecharge = tabRecharge;
    this.tvBalance = tvBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null parent with no attaching: the root is returned detached and without layout
    // params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBatteryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    // Each step sets id before its lookup so the report below can name whichever view was not
    // found.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRecharge;
      Button btnRecharge = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabAll;
      TextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tabConsume;
      TextView tabConsume = ViewBindings.findChildViewById(rootView, id);
      if (tabConsume == null) {
        break missingId;
      }

      id = R.id.tabRecharge;
      TextView tabRecharge = ViewBindings.findChildViewById(rootView, id);
      if (tabRecharge == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root must itself be a LinearLayout or
      // this cast throws ClassCastException.
      return new ActivityBatteryBinding((LinearLayout) rootView, btnBack, btnRecharge, progressBar,
          recyclerView, tabAll, tabConsume, tabRecharge, tvBalance);
    }
    // id holds the first missing ID in lookup order, e.g. with tabAll and tvBalance both absent,
    // tabAll is reported because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
