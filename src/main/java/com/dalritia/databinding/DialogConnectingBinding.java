/*
 * Gives typed access to the dialog_connecting layout: a ProgressBar and seven TextViews beneath a
 * LinearLayout root. inflate builds the tree and calls bind. bind finds the eight ids in order and
 * either returns a complete binding or throws, naming the first absent id.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class DialogConnectingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvBatteryVoltage;

  @NonNull
  public final TextView tvCarInfo;

  @NonNull
  public final TextView tvLatency;

  @NonNull
  public final TextView tvMqttInfo;

  @NonNull
  public final TextView tvSignalStrength;

  @NonNull
  public final TextView tvStepText;

  @NonNull
  public final TextView tvSuccessMessage;

  /**
   * Called only from bind once all eight lookups are non-null, so no field is ever null.
   */
  private DialogConnectingBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvBatteryVoltage,
      @NonNull TextView tvCarInfo, @NonNull TextView tvLatency, @NonNull TextView tvMqttInfo,
      @NonNull TextView tvSignalStrength, @NonNull TextView tvStepText,
      @NonNull TextView tvSuccessMessage) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvBatteryVoltage = tvBatteryVoltage;
    this.tvCarInfo = tvCarInfo;
    this.tvLatency = tvLatency;
    this.tvMqttInfo = tvMqttInfo;
    this.tvSignalStrength = tvSignalStrength;
    this.tvStepText = tvStepText;
    this.tvSuccessMessage = tvSuccessMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so root is always the layout's own root view; a non-null
    // parent only shapes its layout params. With attachToParent true, parent must not be null, as
    // addView is called on it.
    View root = inflater.inflate(R.layout.dialog_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConnectingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // id records the current lookup before it runs, which is what lets the code after the block
      // report the failing one.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvBatteryVoltage;
      // Example: with progressBar present and tvBatteryVoltage missing, the break here leaves id
      // as R.id.tvBatteryVoltage, and later ids such as tvLatency are not looked up at all.
      TextView tvBatteryVoltage = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryVoltage == null) {
        break missingId;
      }

      id = R.id.tvCarInfo;
      TextView tvCarInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCarInfo == null) {
        break missingId;
      }

      id = R.id.tvLatency;
      TextView tvLatency = ViewBindings.findChildViewById(rootView, id);
      if (tvLatency == null) {
        break missingId;
      }

      id = R.id.tvMqttInfo;
      TextView tvMqttInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMqttInfo == null) {
        break missingId;
      }

      id = R.id.tvSignalStrength;
      TextView tvSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalStrength == null) {
        break missingId;
      }

      id = R.id.tvStepText;
      TextView tvStepText = ViewBindings.findChildViewById(rootView, id);
      if (tvStepText == null) {
        break missingId;
      }

      id = R.id.tvSuccessMessage;
      TextView tvSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessMessage == null) {
        break missingId;
      }

      // The root cast succeeds only if the layout root is a LinearLayout; otherwise
      // ClassCastException is thrown even though every view was found.
      return new DialogConnectingBinding((LinearLayout) rootView, progressBar, tvBatteryVoltage,
          tvCarInfo, tvLatency, tvMqttInfo, tvSignalStrength, tvStepText, tvSuccessMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break; the thrown NullPointerException's message ends with the resource
    // name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
