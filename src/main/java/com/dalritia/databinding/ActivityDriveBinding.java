package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;
import com.dalritia.view.VirtualJoystick;

/**
 * Typed handles to the drive layout's views. Each is found once in bind, so no field is null
 * after construction.
 */
public final class ActivityDriveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnBrake;

  @NonNull
  public final Button btnGas;

  @NonNull
  public final Button btnSpeedHigh;

  @NonNull
  public final Button btnSpeedLow;

  @NonNull
  public final Button btnSpeedMid;

  @NonNull
  public final VirtualJoystick joystickSteering;

  @NonNull
  public final TextView tvCarName;

  @NonNull
  public final TextView tvCmdFlash;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final WebView videoWebview;

  private ActivityDriveBinding(@NonNull FrameLayout rootView, @NonNull TextView btnBack,
      @NonNull Button btnBrake, @NonNull Button btnGas, @NonNull Button btnSpeedHigh,
      @NonNull Button btnSpeedLow, @NonNull Button btnSpeedMid,
      @NonNull VirtualJoystick joystickSteering, @NonNull TextView tvCarName,
      @NonNull TextView tvCmdFlash, @NonNull TextView tvCountdown, @NonNull WebView videoWebview) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBrake = btnBrake;
    this.btnGas = btnGas;
    this.btnSpeedHigh = btnSpeedHigh;
    this.btnSpeedLow = btnSpeedLow;
    this.btnSpeedMid = btnSpeedMid;
    this.joystickSteering = joystickSteering;
    this.tvCarName = tvCarName;
    this.tvCmdFlash = tvCmdFlash;
    this.tvCountdown = tvCountdown;
    this.videoWebview = videoWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than the parent. The parent, if
    // given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_drive, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriveBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_brake;
      Button btnBrake = ViewBindings.findChildViewById(rootView, id);
      if (btnBrake == null) {
        break missingId;
      }

      id = R.id.btn_gas;
      Button btnGas = ViewBindings.findChildViewById(rootView, id);
      if (btnGas == null) {
        break missingId;
      }

      id = R.id.btn_speed_high;
      Button btnSpeedHigh = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedHigh == null) {
        break missingId;
      }

      id = R.id.btn_speed_low;
      Button btnSpeedLow = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedLow == null) {
        break missingId;
      }

      id = R.id.btn_speed_mid;
      Button btnSpeedMid = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedMid == null) {
        break missingId;
      }

      id = R.id.joystick_steering;
      VirtualJoystick joystickSteering = ViewBindings.findChildViewById(rootView, id);
      if (joystickSteering == null) {
        break missingId;
      }

      id = R.id.tv_car_name;
      TextView tvCarName = ViewBindings.findChildViewById(rootView, id);
      if (tvCarName == null) {
        break missingId;
      }

      id = R.id.tv_cmd_flash;
      TextView tvCmdFlash = ViewBindings.findChildViewById(rootView, id);
      if (tvCmdFlash == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.video_webview;
      WebView videoWebview = ViewBindings.findChildViewById(rootView, id);
      if (videoWebview == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityDriveBinding((FrameLayout) rootView, btnBack, btnBrake, btnGas,
          btnSpeedHigh, btnSpeedLow, btnSpeedMid, joystickSteering, tvCarName, tvCmdFlash,
          tvCountdown, videoWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
